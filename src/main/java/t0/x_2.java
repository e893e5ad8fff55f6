/*
 * Public facade that forwards unchanged to z_2.a for sizing and to the map helpers of a0_2.
 */
package t0;

import java.util.Map;

public abstract class x_2 extends c0_2 {
	public static int a(int expectedSize) {
		return z_2.a(expectedSize);
	}

	public static Map d() {
		return a0_2.d();
	}

	public static Map g(Iterable iterable) {
		return a0_2.g(iterable);
	}

	public static Map i(Map map) {
		return a0_2.i(map);
	}
}
