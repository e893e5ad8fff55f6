/*
 * Checks, requests and interprets the fine and coarse location permissions through the platform's
 * runtime permission calls. A caller asks with requestLocationPermission, then passes the arrays
 * the platform hands back for that request code to checkResults. hasLocationPermission answers
 * without asking the user.
 */
package poi;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The location permission: whether it is held, asking for it, and reading the answer.
 */
public abstract class PermissionUtil {
	/**
	 * Both are requested in one call, so whichever one the user grants is enough for the checks
	 * below.
	 */
	private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

	public static final class Result {
		private final boolean granted;

		Result(boolean granted) {
			this.granted = granted;
		}

		public boolean isGranted() {
			return granted;
		}
	}

	public static boolean hasLocationPermission(Context context) {
		// Either permission is accepted; coarse alone still counts as holding location.
		return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	public static void requestLocationPermission(Activity activity, int requestCode) {
		activity.requestPermissions(LOCATION, requestCode);
	}

	/**
	 * Granted when any of the asked permissions was granted.
	 */
	public static Result checkResults(String[] permissions, int[] grantResults) {
		// The names in permissions are not matched; one granted entry anywhere gives true, and an
		// empty result array gives false.
		for (int result : grantResults) {
			if (result == PackageManager.PERMISSION_GRANTED) {
				return new Result(true);
			}
		}
		return new Result(false);
	}
}
