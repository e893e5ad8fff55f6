/*
 * Wraps one element, which may be null, in the immutable single-element set from
 * Collections.singleton, after checking that the result is non-null.
 */
package t0;

import java.util.Collections;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

abstract class d0_2 {
	public static final Set a(Object element) {
		Set<Object> singleton = Collections.singleton(element);
		Intrinsics.checkNotNullExpressionValue(singleton, "singleton(element)");
		return singleton;
	}

}
