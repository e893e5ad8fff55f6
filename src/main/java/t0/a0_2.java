package t0;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

abstract class a0_2 extends z_2 {

	/**
	 * A shared immutable map; put on it throws UnsupportedOperationException.
	 */
	public static Map d() {
		return Collections.emptyMap();
	}

	/**
	 * Builds a map of the pairs in order; a later pair with the same first value wins.
	 */
	public static Map g(Iterable iterable) {
		Intrinsics.checkNotNullParameter(iterable, "<this>");
		// Only a Collection's size is known in advance; other iterables are collected first and
		// then reduced by i.
		if (iterable instanceof Collection) {
			switch (((Collection) iterable).size()) {
				case 0:
					return d();
				case 1:
					// A List is read by index; other collections are read through their iterator.
					return z_2.b((Pair) (iterable instanceof List ? ((List) iterable).get(0) : iterable.iterator().next()));
				default:
					return h(iterable, new LinkedHashMap<>(z_2.a(((Collection) iterable).size())));
			}
		}
		return i(h(iterable, new LinkedHashMap<>()));
	}

	public static final Map h(Iterable iterable, Map destination) {
		Iterator iterator = iterable.iterator();
		while (iterator.hasNext()) {
			Pair pair = (Pair) iterator.next();
			// In a LinkedHashMap a repeated key keeps its first position but takes the later
			// value: (a,1),(b,2),(a,3) gives {a=3, b=2}.
			destination.put(pair.getFirst(), pair.getSecond());
		}
		return destination;
	}

	/**
	 * Read-only form of a map: the empty map, a one-entry map, or the map as it is.
	 */
	public static Map i(Map map) {
		Intrinsics.checkNotNullParameter(map, "<this>");
		// With two or more entries the same map is returned, so it stays as mutable as the
		// caller's map.
		switch (map.size()) {
			case 0:
				return d();
			case 1:
				return z_2.c(map);
			default:
				return map;
		}
	}
}
