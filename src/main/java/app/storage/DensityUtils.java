/*
 * Converts density-independent pixels to screen pixels by scaling with the display's dpi over the
 * 160 dpi baseline, so 10 dp at 480 dpi gives 30 px.
 */
package app.storage;

import android.content.Context;
import android.util.DisplayMetrics;

public abstract class DensityUtils {

	public static float dpToPixels(float dp, Context context) {
		DisplayMetrics metrics = context.getResources()
									   .getDisplayMetrics();
		int screenDensity = metrics.densityDpi;
		float standardDensity = 160F;
		// screenDensity is an int but standardDensity is a float, so the ratio is not truncated:
		// 420 dpi gives 2.625, not 2.
		float px = dp * (screenDensity / (standardDensity));
		return px;
	}
}
