/*
 * Public entry point that re-exposes four static helpers of f_2 under the same names, each
 * forwarding its argument unchanged.
 */
package t0;

import java.util.List;

public abstract class b_2 extends f_2 {

	public static List c(Object[] array) {
		return f_2.c(array);
	}

	public static char f(char[] chars) {
		return f_2.f(chars);
	}

	public static Object g(Object[] array) {
		return f_2.g(array);
	}

	public static List h(Object[] array) {
		return f_2.h(array);
	}

}
