package s0;

public abstract class m_2 {
	/**
	 * Makes a pair of the two values.
	 */
	public static i_2 a(Object first, Object second) {
		return new i_2(first, second);
	}
}
