/*
 * Singleton context with no elements: get finds nothing, fold returns its initial value unchanged,
 * plus returns the other context and minusKey returns itself.
 */
package kotlin.coroutines.context;

import kotlin.jvm.functions.Function2;

import java.io.Serializable;

/**
 * An empty coroutine context.
 */
public final class EmptyCoroutineContext implements CoroutineContext, Serializable {
    private static final long serialVersionUID = 0L;
    public static final EmptyCoroutineContext instance = new EmptyCoroutineContext();

    private EmptyCoroutineContext() {
        super();
    }

    /**
     * Deserialization returns the shared instance, so identity-based equality still holds for
     * deserialized copies.
     */
    private final Object readResolve() {
        return instance;
    }

    @Override
    public CoroutineContext.ContextElement get(CoroutineContext.ContextKey key) {
        return null;
    }

    @Override
    public Object fold(Object initial, Function2 operation) {
        return initial;
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        return context;
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.ContextKey key) {
        return this;
    }

    @Override
    public int hashCode() {
        // equals is not overridden, so the constant hash pairs with identity equality.
        return 0;
    }

    @Override
    public String toString() {
        return "EmptyCoroutineContext";
    }
}
