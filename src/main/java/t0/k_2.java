package t0;

import java.util.Collection;

import kotlin.jvm.internal.Intrinsics;

abstract class k_2 extends j_2 {
	/**
	 * The size of a collection, or the default for any other iterable.
	 */
	public static int h(Iterable iterable, int defaultSize) {
		Intrinsics.checkNotNullParameter(iterable, "<this>");
		// A plain Iterable is not walked; it is reported with the default size.
		return iterable instanceof Collection ? ((Collection) iterable).size() : defaultSize;
	}
}
