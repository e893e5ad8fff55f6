// Stand-in for Google Mobile Ads (not served by any registry): a plain grey banner with the word
// "Advertisement" that loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A TextView here; the SDK's AdView is a ViewGroup.
 */
public class AdView extends TextView {
	private String adUnitId;
	private AdSize adSize;
	private AdRequest request;

	public AdView(Context context) {
		super(context);
		setText("Advertisement");
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(224, 224, 224));
		setTextColor(Color.rgb(66, 66, 66));
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
		setMinHeight(adSize.getHeightInPixels(getContext()));
	}

	/**
	 * Keeps the request; no ad is fetched.
	 */
	public void loadAd(AdRequest request) {
		this.request = request;
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
