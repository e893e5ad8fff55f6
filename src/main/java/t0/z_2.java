/*
 * Helpers for map sizing and for building single-entry maps from a pair or from a map's first
 * entry.
 */
package t0;

import java.util.Collections;
import java.util.Map;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

abstract class z_2 extends y_2 {
	public static int a(int size) {
		if (size >= 0) {
			// Sizes below 3 give size + 1, so 2 gives 3. Sizes below 2^30 give size / 0.75 + 1,
			// truncated, so that many entries fit under a 0.75 load factor: 12 gives 17. Larger
			// sizes give Integer.MAX_VALUE, and negative sizes come back unchanged.
			return size < 3 ? size + 1 : size < 1073741824 ? (int) ((float) size / 0.75F + 1.0F) : Integer.MAX_VALUE;
		} else {
			return size;
		}
	}

	public static final Map b(Pair pair) {
		Intrinsics.checkNotNullParameter(pair, "pair");
		Map singletonMap = Collections.singletonMap(pair.getFirst(), pair.getSecond());
		Intrinsics.checkNotNullExpressionValue(singletonMap, "singletonMap(pair.first, pair.second)");
		return singletonMap;
	}

	public static final Map c(Map map) {
		Intrinsics.checkNotNullParameter(map, "<this>");
		// Takes the first entry the map's iteration yields; an empty map makes next() throw
		// NoSuchElementException.
		Map.Entry entry = (Map.Entry) map.entrySet().iterator().next();
		Map result = Collections.singletonMap(entry.getKey(), entry.getValue());
		Intrinsics.checkNotNullExpressionValue(result, "with(entries.iterator().…ingletonMap(key, value) }");
		return result;
	}
}
