/*
 * A map marker for the balloon placed on a saved building: a tap on its bitmap removes it from the
 * first layer manager's layers, which it reaches through the save listener that created it.
 */
package org.prirerel.mapyourtown;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.layer.overlay.Marker;

class BalloonMarker extends Marker {
	final SaveLocationListener saveListener;
	BalloonMarker(SaveLocationListener saveListener, LatLong latLong, Bitmap bitmap, int horizontalOffset, int verticalOffset) {
		super(latLong, bitmap, horizontalOffset, verticalOffset);
		this.saveListener = saveListener;
	}
	@Override
	public boolean onLongPress(LatLong tapLatLong, Point layerXY, Point tapXY) {
		// A long press inside the bitmap is reported as handled, and a long press elsewhere is
		// left to other layers.
		if (contains(layerXY, tapXY)) {
			return true;
		}
		return false;
	}
	@Override
	public boolean onTap(LatLong tapLatLong, Point layerXY, Point tapXY) {
		if (contains(layerXY, tapXY)) {
			saveListener.picker.mainActivity.layerManagers.get(0).getLayers().remove(BalloonMarker.this);
		}
		return false;
	}
}
