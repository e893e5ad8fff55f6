/*
 * Static array helpers in a chain of abstract classes: they filter out nulls, take the only
 * element, or copy an array into a list.
 */
package t0;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import kotlin.jvm.internal.Intrinsics;

abstract class f_2 extends e_2 {

	/**
	 * The elements that are not null, in order.
	 */
	public static List c(Object[] array) {
		Intrinsics.checkNotNullParameter(array, "<this>");
		List result = new ArrayList();
		for (Object element : array) {
			if (element != null) {
				result.add(element);
			}
		}
		return result;
	}

	public static char f(char[] chars) {
		Intrinsics.checkNotNullParameter(chars, "<this>");
		switch (chars.length) {
			case 0:
				throw new NoSuchElementException("Array is empty.");
			case 1:
				return chars[0];
			default:
				throw new IllegalArgumentException("Array has more than one element.");
		}
	}

	/**
	 * Unlike f, this returns null instead of throwing for any length other than one; an array
	 * whose single element is null also gives null.
	 */
	public static Object g(Object[] array) {
		Intrinsics.checkNotNullParameter(array, "<this>");
		return array.length == 1 ? array[0] : null;
	}

	public static List h(Object[] array) {
		Intrinsics.checkNotNullParameter(array, "<this>");
		// Zero and one element go through j_2.d and h_2.b; two or more elements are copied into a
		// new ArrayList built from j_2.c's list.
		switch (array.length) {
			case 0:
				return j_2.d();
			case 1:
				return h_2.b(array[0]);
			default:
				return new ArrayList(j_2.c(array));
		}
	}
}
