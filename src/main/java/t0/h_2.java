/*
 * Public facade whose static methods each forward unchanged to a package-private helper in i_2,
 * j_2, k_2, o_2 or r_2, so callers outside t0 can reach them.
 */
package t0;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public abstract class h_2 extends r_2 {

    public static List b(Object element) {
        return i_2.b(element);
    }

    public static List e(Object... elements) {
        return j_2.e(elements);
    }

    public static List f(List list) {
        return j_2.f(list);
    }

    /**
     * Never returns normally, because j_2.g always throws ArithmeticException.
     */
    public static void g() {
        j_2.g();
    }

    public static int h(Iterable iterable, int defaultSize) {
        return k_2.h(iterable, defaultSize);
    }

    public static boolean i(Collection collection, Iterable elements) {
        return o_2.i(collection, elements);
    }

    /**
     * Copies an iterable into a list the way r_2.k does: an empty input gives j_2.d(), one element
     * gives a singleton list, and more elements give a new ArrayList.
     */
    public static List k(Iterable iterable) {
        return r_2.k(iterable);
    }

    public static Set n(Iterable iterable) {
        return r_2.n(iterable);
    }

    public static List o(Iterable iterable, Iterable other) {
        return r_2.o(iterable, other);
    }

}
