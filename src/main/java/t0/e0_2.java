package t0;

import java.util.Collections;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

abstract class e0_2 extends d0_2 {

	/**
	 * A shared immutable set; add throws UnsupportedOperationException.
	 */
	public static Set b() {
		return Collections.emptySet();
	}

	/**
	 * Read-only form of a set: the empty set, a one-element set, or the set as it is.
	 */
	public static Set c(Set set) {
		Intrinsics.checkNotNullParameter(set, "<this>");
		switch (set.size()) {
			case 0:
				return b();
			case 1:
				// A set has no index, so its only element is read through the iterator.
				return d0_2.a(set.iterator().next());
			default:
				return set;
		}
	}
}
