package kotlin.coroutines.context;

import kotlin.jvm.functions.Function1;

/**
 * A skeletal implementation of a key that refers to a base key
 * and casts elements with the given safe-cast function.
 */
public abstract class AbstractContextKey implements CoroutineContext.ContextKey {

    private final Function1 safeCast;
    private final CoroutineContext.ContextKey topKey;

    public AbstractContextKey(CoroutineContext.ContextKey baseKey, Function1 safeCast) {
        this.safeCast = safeCast;
        // Collapses key chains to one root. If C is based on B and B on A, then C.topKey is A.
        this.topKey = (baseKey instanceof AbstractContextKey) ? ((AbstractContextKey) baseKey).topKey : baseKey;
    }

    /**
     * Returns `true` when the key is this key or its top-most base key.
     */
    public final boolean matchesKey(CoroutineContext.ContextKey key) {
        // Matches by reference only, either this key or the shared root key.
        return key == this || topKey == key;
    }

    /**
     * Casts [element] to this key type using the safe-cast function.
     */
    public final CoroutineContext.ContextElement tryCast(CoroutineContext.ContextElement element) {
        return (CoroutineContext.ContextElement)safeCast.invoke(element);
    }
}
