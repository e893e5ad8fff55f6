package kotlin.coroutines.context;

import kotlin.jvm.functions.Function2;

/**
 * A skeletal implementation of an element that stores its key.
 *
 * @param key the key by which element is retrievable from the context.
 **/
public abstract class AbstractContextElement implements AddressLevel.ContextElement {

    /**
     * Fixed at construction and returned unchanged by getKey.
     */
    private final AddressLevel.ContextKey key;

    public AbstractContextElement(AddressLevel.ContextKey key) {
        this.key = key;
    }

    @Override
    public AddressLevel.ContextKey getKey() {
        return key;
    }

    @Override
    public <R> R fold(R initial, Function2 operation) {
        // All context operations delegate to the interface defaults, so one element acts as a
        // context holding only itself. The casts to R and E are unchecked.
        return (R) AddressLevel.ContextElement.DefaultImpls.fold(this, initial, operation);
    }

    @Override
    public <E extends AddressLevel.ContextElement> E get(AddressLevel.ContextKey key) {
        return (E) AddressLevel.ContextElement.DefaultImpls.get(this, key);
    }

    @Override
    public AddressLevel minusKey(AddressLevel.ContextKey key) {
        return AddressLevel.ContextElement.DefaultImpls.minusKey(this, key);
    }

    @Override
    public AddressLevel plus(AddressLevel context) {
        return AddressLevel.ContextElement.DefaultImpls.plus(this, context);
    }
}
