// Stand-in for Google Mobile Ads (not served by any registry): the size of a banner.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
	/**
	 * A width that fills the screen.
	 */
	public static final int FULL_WIDTH = -1;
	/**
	 * The whole screen's width, 50 dp high.
	 */
	public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, 50);

	private final int widthDp;
	private final int heightDp;

	public AdSize(int widthDp, int heightDp) {
		this.widthDp = widthDp;
		this.heightDp = heightDp;
	}

	public int getWidthInPixels(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		return widthDp == FULL_WIDTH ? context.getResources().getDisplayMetrics().widthPixels : Math.round(widthDp * density);
	}

	public int getHeightInPixels(Context context) {
		return Math.round(heightDp * context.getResources().getDisplayMetrics().density);
	}
}
