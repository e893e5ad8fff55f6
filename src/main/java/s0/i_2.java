package s0;

/**
 * A pair of two values.
 */
public final class i_2 {
	private final Object first;
	private final Object second;

	public i_2(Object first, Object second) {
		this.first = first;
		this.second = second;
	}

	public final Object c() {
		return first;
	}

	public final Object d() {
		return second;
	}
}
