/*
 * Converts iterables into lists and sets and zips two iterables into pairs. k and n use a
 * Collection's size to choose an empty result, a one-element result or a full copy. Any other
 * iterable is first drained through j into a new ArrayList or LinkedHashSet and then normalized. l
 * and m always return a new mutable ArrayList.
 */
package t0;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kotlin.TuplesKt;
import kotlin.jvm.internal.Intrinsics;

abstract class r_2 extends q_2 {

	public static final Collection j(Iterable iterable, Collection destination) {
		Intrinsics.checkNotNullParameter(iterable, "<this>");
		Intrinsics.checkNotNullParameter(destination, "destination");
		// Appends elements in iteration order and returns destination itself, so callers can cast
		// it back to the collection type they passed in.
		Iterator<Object> iterator = iterable.iterator();
		while (iterator.hasNext()) {
			Object element = iterator.next();
			destination.add(element);
		}
		return destination;
	}

	public static List k(Iterable iterable) {
		Intrinsics.checkNotNullParameter(iterable, "<this>");
		if (iterable instanceof Collection) {
			switch (((Collection) iterable).size()) {
				case 0:
					return j_2.d();
				case 1:
					// The single element is read by get(0) for a List and by the iterator for any
					// other collection.
					return h_2.b(iterable instanceof List ? ((List) iterable).get(0) : iterable.iterator().next());
				default:
					return m((Collection) iterable);
			}
		}
		return h_2.f(l(iterable));
	}

	public static final List l(Iterable iterable) {
		Intrinsics.checkNotNullParameter(iterable, "<this>");
		if (iterable instanceof Collection) {
			return m((Collection) iterable);
		}
		return (List) j(iterable, new ArrayList<>());
	}

	public static final List m(Collection collection) {
		Intrinsics.checkNotNullParameter(collection, "<this>");
		return new ArrayList<Object>(collection);
	}

	public static Set n(Iterable iterable) {
		Intrinsics.checkNotNullParameter(iterable, "<this>");
		if (iterable instanceof Collection) {
			switch (((Collection) iterable).size()) {
				case 0:
					return e0_2.b();
				case 1:
					return d0_2.a(iterable instanceof List ? ((List) iterable).get(0) : iterable.iterator().next());
				default:
					// LinkedHashSet keeps first-seen order and drops duplicates; its initial
					// capacity comes from x_2.a, so 12 elements start at a capacity of 17.
					return (Set) j(iterable, new LinkedHashSet<Object>(x_2.a(((Collection) iterable).size())));
			}
		}
		return e0_2.c((Set) j(iterable, new LinkedHashSet<Object>()));
	}

	public static List o(Iterable iterable, Iterable other) {
		Intrinsics.checkNotNullParameter(iterable, "<this>");
		Intrinsics.checkNotNullParameter(other, "other");
		Iterator first = iterable.iterator();
		Iterator second = other.iterator();
		// Pairing stops at the shorter input, so [1,2,3] with [a,b] gives [(1,a),(2,b)]. The
		// initial capacity is the smaller of the two h_2.h values, each given 10 as its default.
		List list = new ArrayList<>(Math.min(h_2.h(iterable, 10), h_2.h(other, 10)));
		while (first.hasNext() && second.hasNext()) {
			list.add(TuplesKt.to(first.next(), second.next()));
		}
		return list;
	}
}
