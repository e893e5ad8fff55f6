/*
 * Holds one global, writable switch for debug logging, turned on when the class loads.
 */
package app.storage;

public abstract class DebugConfig {
	public static boolean enabled;

	static {
		enabled = true;
	}
}
