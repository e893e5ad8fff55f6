/*
 * Writes messages built with String.format to the Android verbose log, but only while
 * DebugConfig.enabled is true.
 */
package app.storage;

import android.util.Log;

public abstract class DebugLogger {
	public static void logDebug(final String format, final Object... args) {
		if (DebugConfig.enabled)
			Log.v("TownOfflineMap", String.format(format, args));
	}
}
