/*
 * Adds an iterable to a collection: a collection source goes through one addAll call, any other
 * iterable is added element by element.
 */
package t0;

import java.util.Collection;

import kotlin.jvm.internal.Intrinsics;

abstract class o_2 extends l_2 {
	/**
	 * Adds every element; true when the collection changed.
	 */
	public static boolean i(Collection collection, Iterable elements) {
		Intrinsics.checkNotNullParameter(collection, "<this>");
		Intrinsics.checkNotNullParameter(elements, "elements");
		if (elements instanceof Collection) {
			return collection.addAll((Collection) elements);
		}
		// changed becomes true on the first add that changes the collection, so adds refused, for
		// example duplicates in a set, do not count.
		boolean changed = false;
		for (Object element : elements) {
			if (collection.add(element)) {
				changed = true;
			}
		}
		return changed;
	}
}
