/*
 * Turns a non-null array into a list through g_2.a, rejecting a null array and checking that the
 * returned list is non-null.
 */
package t0;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

abstract class e_2 extends d_2 {
	public static final List a(Object[] array) {
		Intrinsics.checkNotNullParameter(array, "<this>");
		List list = g_2.a(array);
		Intrinsics.checkNotNullExpressionValue(list, "asList(this)");
		return list;
	}
}
