// Stand-in for the chart library's chart view (not served by any registry): draws the pie of the
// series values, each slice in the colour of its series renderer, on the renderer's background.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class GraphicalView extends View {
	private final m1.a_2 series;
	private final n1.b_2 renderer;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GraphicalView(Context context, m1.a_2 series, n1.b_2 renderer) {
		super(context);
		this.series = series;
		this.renderer = renderer;
	}

	/**
	 * Slices only; AChartEngine's view also draws enabled labels and legend.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(renderer.background);
		float size = Math.min(getWidth(), getHeight());
		RectF oval = new RectF((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
		double total = 0;
		for (double value : series.values) {
			total += value;
		}
		float start = -90;
		for (int i = 0; i < series.values.size() && total > 0; i++) {
			float sweep = (float) (series.values.get(i) / total * 360);
			paint.setColor(renderer.renderers.get(i % renderer.renderers.size()).color);
			canvas.drawArc(oval, start, sweep, true, paint);
			start += sweep;
		}
	}
}
