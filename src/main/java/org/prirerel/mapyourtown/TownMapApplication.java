package org.prirerel.mapyourtown;

import android.app.Application;
import android.content.Context;

/**
 * The application: gives the helper packages the context and the package they look resources up
 * in.
 */
public class TownMapApplication extends Application {
	/**
	 * Set in onCreate and null before it runs, so the getters below must not be called earlier.
	 */
	private static Context appContext;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static String getAppPackageName() {
		return appContext.getPackageName();
	}

	/**
	 * The package; the text after its last dot is the base name of the map files.
	 */
	public static String getAppId() {
		// Fixed text, whereas getAppPackageName reads the package of the running install.
		return "org.prirerel.mapyourtown";
	}

	/**
	 * This build is the free edition.
	 */
	public static boolean isPremium() {
		return false;
	}
}
