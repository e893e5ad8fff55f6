package t0;

import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

/**
 * A read-only collection view of an array.
 */
final class a_2 extends AbstractCollection {
	/**
	 * Held, not copied: later writes to the array show through size and iteration.
	 */
	private final Object[] values;
	private final boolean isVarargs;

	a_2(Object[] values, boolean isVarargs) {
		Intrinsics.checkNotNullParameter(values, "values");
		this.values = values;
		this.isVarargs = isVarargs;
	}

	@Override
	public int size() {
		return values.length;
	}

	@Override
	public Iterator iterator() {
		// Iterates the live array; remove on this iterator and add on the collection both throw
		// UnsupportedOperationException.
		return Arrays.asList(values).iterator();
	}

	/**
	 * A varargs array of exactly Object[] is handed out as it is; any other is copied.
	 */
	@Override
	public Object[] toArray() {
		return i_2.a(values, isVarargs);
	}
}
