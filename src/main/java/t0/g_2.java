package t0;

import java.util.Arrays;
import java.util.List;

abstract class g_2 {
	/**
	 * A fixed-size list backed by the array.
	 */
	public static List a(Object[] array) {
		// Writes go through to the array both ways; add and remove throw
		// UnsupportedOperationException.
		return Arrays.asList(array);
	}
}
