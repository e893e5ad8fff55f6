/*
 * Builds lists from arrays and varargs, reducing empty results to the shared list returned by d()
 * and one-element results to a singleton list.
 */
package t0;

import java.util.Collection;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

abstract class j_2 extends i_2 {
	public static final Collection c(Object[] array) {
		Intrinsics.checkNotNullParameter(array, "<this>");
		return new a_2(array, false);
	}

	public static final List d() {
		return t_2.a;
	}

	public static List e(Object... elements) {
		Intrinsics.checkNotNullParameter(elements, "elements");
		// Zero varargs give the shared d() list rather than a new empty list.
		return elements.length > 0 ? e_2.a(elements) : d();
	}

	public static List f(List list) {
		Intrinsics.checkNotNullParameter(list, "<this>");
		// Only sizes 0 and 1 are replaced; two or more elements return the same list object, not a
		// copy.
		switch (list.size()) {
			case 0:
				return d();
			case 1:
				return h_2.b(list.get(0));
			default:
				return list;
		}
	}

	public static void g() {
		throw new ArithmeticException("Index overflow has happened.");
	}

}
