// Stand-in for the chart library the storage list draws with (not served by any registry):
// only the members the app calls, drawing a plain pie chart.
package org.achartengine;

import android.content.Context;

public abstract class a_2 {
	/**
	 * A view that draws the series as a pie with the renderer's colours.
	 */
	public static GraphicalView b(Context context, m1.a_2 series, n1.b_2 renderer) {
		return new GraphicalView(context, series, renderer);
	}
}
