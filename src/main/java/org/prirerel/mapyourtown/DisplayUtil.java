/*
 * Static helpers for the map. One renders an Android view into a mapsforge bitmap for use as a
 * marker, and another builds a mapsforge paint from a colour, stroke width and style.
 */
package org.prirerel.mapyourtown;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Style;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;

/**
 * Turns views into the bitmaps of map markers and makes the paints of map lines.
 */
public abstract class DisplayUtil {

	public static void setBackground(View view, Drawable background) {
		view.setBackground(background);
	}

	/**
	 * Draws the view at its own size; null when it has no size.
	 */
	public static Bitmap toBitmap(Context context, View view) {
		// UNSPECIFIED with zero lets the view report its natural size, with no limit from a
		// parent.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int width = view.getMeasuredWidth();
		int height = view.getMeasuredHeight();
		if (width <= 0 || height <= 0) {
			return null;
		}
		// The view must be laid out before draw, or it would render with no size.
		view.layout(0, 0, width, height);
		// ARGB_8888 keeps the alpha channel, so transparent parts of the view stay transparent on
		// the map.
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return AndroidGraphicFactory.convertToBitmap(new BitmapDrawable(context.getResources(), bitmap));
	}

	public static Paint createPaint(int color, int strokeWidth, Style style) {
		Paint paint = AndroidGraphicFactory.INSTANCE.createPaint();
		paint.setColor(color);
		// The width is passed as an int, so strokes can only be whole numbers.
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(style);
		return paint;
	}
}
