// Stand-in for the chart library's placement of a value label (not served by any registry).
package n1;

public final class a_2 {
	/**
	 * Centred on its slice.
	 */
	public static final a_2 h = new a_2();
}
