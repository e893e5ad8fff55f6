package t0;

import java.util.List;

abstract class e_2 extends d_2 {
	/**
	 * Returns g_2.a's list for the array after the argument checks.
	 */
	public static final List a(Object[] array) {
		b1.h_2.e(array, "<this>");
		List list = g_2.a(array);
		b1.h_2.d(list, "asList(this)");
		return list;
	}
}
