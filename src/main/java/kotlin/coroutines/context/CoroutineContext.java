package kotlin.coroutines.context;

import kotlin.jvm.functions.Function2;

/**
 * A coroutine context: an indexed set of elements, each reachable by its key.
 */
public interface CoroutineContext {

    /**
     * The element with the given key, or null.
     */
    <E extends ContextElement> E get(ContextKey key);

    /**
     * Accumulates the elements from left to right, starting with initial.
     */
    <R> R fold(R initial, Function2 operation);

    /**
     * This context with the elements of context added; an element of context replaces one of
     * this context that has the same key.
     */
    CoroutineContext plus(CoroutineContext context);

    /**
     * This context without the element of the given key.
     */
    CoroutineContext minusKey(ContextKey key);

    /**
     * The key of an element of a context.
     */
    interface ContextKey {
    }

    /**
     * An element of a context; an element is a context holding only itself.
     */
    interface ContextElement extends CoroutineContext {

        /**
         * get compares plain keys by identity, so one key object must stand for one kind of
         * element.
         */
        ContextKey getKey();

        final class DefaultImpls {

            private DefaultImpls() {
            }

            /**
             * A single element folds in one step: operation(initial, element).
             */
            public static Object fold(ContextElement element, Object initial, Function2 operation) {
                return operation.invoke(initial, element);
            }

            /**
             * A polymorphic key decides with matchesKey and tryCast; any other key must be the
             * same object as the element's key.
             */
            public static ContextElement get(ContextElement element, ContextKey key) {
                if (key instanceof AbstractContextKey) {
                    AbstractContextKey polymorphicKey = (AbstractContextKey) key;
                    return polymorphicKey.matchesKey(element.getKey()) ? polymorphicKey.tryCast(element) : null;
                }
                return element.getKey() == key ? element : null;
            }

            /**
             * Removing the element's own key leaves the empty context; any other key leaves the
             * element as it is.
             */
            public static CoroutineContext minusKey(ContextElement element, ContextKey key) {
                return get(element, key) != null ? EmptyCoroutineContext.instance : element;
            }

            /**
             * Adds right's elements one at a time onto left. Each is first removed from what has
             * been built so far and then put last, so a key appears once and the added element
             * wins: (A, B) plus B' gives (A, B'). Adding the empty context returns left itself.
             */
            public static CoroutineContext plus(CoroutineContext left, CoroutineContext right) {
                if (right == EmptyCoroutineContext.instance) {
                    return left;
                }
                return (CoroutineContext) right.fold(left, new Function2() {
                    @Override
                    public Object invoke(Object accumulated, Object element) {
                        ContextElement added = (ContextElement) element;
                        CoroutineContext rest = ((CoroutineContext) accumulated).minusKey(added.getKey());
                        // A lone element stands on its own rather than being wrapped with the
                        // empty context.
                        return rest == EmptyCoroutineContext.instance ? added : new Combined(rest, added);
                    }
                });
            }

            /**
             * A context of more than one element: the left context and the element added last.
             */
            private static final class Combined implements CoroutineContext {
                private final CoroutineContext left;
                private final ContextElement element;

                Combined(CoroutineContext left, ContextElement element) {
                    this.left = left;
                    this.element = element;
                }

                @Override
                public <E extends ContextElement> E get(ContextKey key) {
                    E found = element.get(key);
                    return found != null ? found : left.<E>get(key);
                }

                @Override
                public <R> R fold(R initial, Function2 operation) {
                    // Left is folded first, so elements come in the order they were added.
                    return (R) operation.invoke(left.fold(initial, operation), element);
                }

                @Override
                public CoroutineContext plus(CoroutineContext context) {
                    return DefaultImpls.plus(this, context);
                }

                @Override
                public CoroutineContext minusKey(ContextKey key) {
                    // This element has the key, so dropping it leaves the left context as it is.
                    if (element.get(key) != null) {
                        return left;
                    }
                    CoroutineContext newLeft = left.minusKey(key);
                    // Returning this when nothing was removed lets callers, this check included,
                    // detect a no-op by identity.
                    if (newLeft == left) {
                        return this;
                    }
                    // If the left side is gone, the element is returned unwrapped.
                    return newLeft == EmptyCoroutineContext.instance ? element : new Combined(newLeft, element);
                }
            }
        }
    }
}
