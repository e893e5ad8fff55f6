package t0;

import java.util.Collections;
import java.util.List;

/**
 * Holds the shared empty list.
 */
abstract class t_2 {
	/**
	 * Immutable and shared; adding to it throws UnsupportedOperationException.
	 */
	static final List a = Collections.emptyList();
}
