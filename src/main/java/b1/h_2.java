package b1;

/**
 * Null and equality checks used by the collection helpers.
 */
public abstract class h_2 {

	public static boolean a(Object first, Object second) {
		return first == null ? second == null : first.equals(second);
	}

	/**
	 * Throws NullPointerException naming the expression when its value is null.
	 */
	public static void d(Object value, String expression) {
		if (value == null) {
			throw new NullPointerException(expression + " must not be null");
		}
	}

	/**
	 * Throws NullPointerException naming the parameter when its argument is null.
	 */
	public static void e(Object value, String parameter) {
		if (value == null) {
			throw new NullPointerException("Parameter specified as non-null is null: parameter " + parameter);
		}
	}
}
