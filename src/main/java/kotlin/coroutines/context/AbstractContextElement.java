/*
 * Gives a context element a fixed key and delegates fold, get, minusKey and plus to the
 * interface's DefaultImpls helpers, passing this element as the receiver. Subclasses only supply
 * the key through the constructor.
 */
package kotlin.coroutines.context;

import kotlin.jvm.functions.Function2;

/**
 * A skeletal implementation of an element that stores its key.
 *
 * @param key the key by which element is retrievable from the context.
 **/
public abstract class AbstractContextElement implements CoroutineContext.ContextElement {

    private final CoroutineContext.ContextKey key;

    public AbstractContextElement(CoroutineContext.ContextKey key) {
        this.key = key;
    }

    @Override
    public CoroutineContext.ContextKey getKey() {
        return key;
    }

    @Override
    public <R> R fold(R initial, Function2 operation) {
        // Unchecked cast; a wrong R only shows as a ClassCastException where the caller uses the
        // result.
        return (R) CoroutineContext.ContextElement.DefaultImpls.fold(this, initial, operation);
    }

    @Override
    public <E extends CoroutineContext.ContextElement> E get(CoroutineContext.ContextKey key) {
        // Unchecked cast; a wrong E fails at the caller's assignment, not here.
        return (E) CoroutineContext.ContextElement.DefaultImpls.get(this, key);
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.ContextKey key) {
        return CoroutineContext.ContextElement.DefaultImpls.minusKey(this, key);
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        return CoroutineContext.ContextElement.DefaultImpls.plus(this, context);
    }
}
