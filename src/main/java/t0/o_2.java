package t0;

import java.util.Collection;

abstract class o_2 extends l_2 {
	/**
	 * Adds every element; true when the collection changed.
	 */
	public static boolean i(Collection collection, Iterable elements) {
		b1.h_2.e(collection, "<this>");
		b1.h_2.e(elements, "elements");
		if (elements instanceof Collection) {
			return collection.addAll((Collection) elements);
		}
		boolean changed = false;
		for (Object element : elements) {
			if (collection.add(element)) {
				changed = true;
			}
		}
		return changed;
	}
}
