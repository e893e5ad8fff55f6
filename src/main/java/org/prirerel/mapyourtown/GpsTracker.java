/*
 * A mapsforge layer that tracks the device position. setRunning subscribes to the GPS and network
 * providers and to the GNSS status callback, and stops them again. Each new location is stored
 * and, while following is on, recentres the map if it lies inside the map file. It then redraws
 * the marker bitmap at that point and notifies the listener. Satellite counts and the fix state
 * come from the GNSS callback, and updatesEnabled controls whether the listener's GPS details are
 * refreshed.
 */
package org.prirerel.mapyourtown;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Canvas;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.core.util.MercatorProjection;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.model.MapViewPosition;
import org.mapsforge.map.reader.MapFile;

/**
 * The map layer of the device position: follows the GPS and network providers of the
 * LocationManager and the satellite status, draws the position bitmap there, and tells the
 * listener.
 */
@SuppressLint("MissingPermission")
public class GpsTracker extends Layer implements LocationListener {

	/**
	 * Told of the position, the providers and the satellites.
	 */
	public interface Listener {
		void onGpsStarted();

		void updateGpsInfo();

		void onFixChanged(boolean fixOn);

		void onLocationChanged(Location location);

		void onProviderDisabled(String provider);

		void onProviderEnabled(String provider);
	}

	private final Listener listener;
	private final LocationManager locationManager;
	private final MapViewPosition mapViewPosition;
	private final Bitmap bitmap;
	private final MapFile mapFile;
	private float minDistance;
	private long minTime;
	private boolean running;
	private boolean followPosition;
	private boolean updatesEnabled;
	private boolean fixOn;
	private Location location;
	private int satsTotal;
	private int satsUsed;

	/**
	 * Counts the satellites on each status report and reports fix changes only when they happen.
	 */
	private final GnssStatus.Callback gnssCallback = new GnssStatus.Callback() {
		@Override
		public void onStarted() {
			listener.onGpsStarted();
		}

		@Override
		public void onSatelliteStatusChanged(GnssStatus status) {
			satsTotal = status.getSatelliteCount();
			int used = 0;
			// A satellite is counted as used when usedInFix says it took part in the current fix.
			for (int i = 0; i < satsTotal; i++) {
				if (status.usedInFix(i)) {
					used++;
				}
			}
			satsUsed = used;
			// Fires only on a change, for example when the used count goes from 0 to 4 and fixOn
			// turns true.
			if (fixOn != used > 0) {
				fixOn = used > 0;
				listener.onFixChanged(fixOn);
			}
			if (updatesEnabled) {
				listener.updateGpsInfo();
			}
		}
	};

	public GpsTracker(Context context, MapViewPosition mapViewPosition, Bitmap bitmap, MapFile mapFile) {
		// The context must implement Listener, or this cast throws ClassCastException.
		this.listener = (Listener) context;
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.mapViewPosition = mapViewPosition;
		this.bitmap = bitmap;
		this.mapFile = mapFile;
	}

	/**
	 * Both values are read only when setRunning starts the updates, so a change takes effect at
	 * the next start.
	 */
	public void setMinDistance(float minDistance) {
		this.minDistance = minDistance;
	}

	public void setMinTime(long minTime) {
		this.minTime = minTime;
	}

	/**
	 * Starts or stops the location updates of the enabled providers.
	 */
	public void setRunning(boolean running) {
		// Repeated calls with the same state do nothing, so the updates and the callback are never
		// registered twice.
		if (running == this.running) {
			return;
		}
		this.running = running;
		if (running) {
			for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
				// Providers the device lacks are skipped.
				if (locationManager.getProvider(provider) != null) {
					locationManager.requestLocationUpdates(provider, minTime, minDistance, this);
				}
			}
			locationManager.registerGnssStatusCallback(gnssCallback);
		} else {
			// A single removeUpdates call drops the subscriptions of both providers, since this
			// object is their only listener.
			locationManager.removeUpdates(this);
			locationManager.unregisterGnssStatusCallback(gnssCallback);
		}
	}

	public void stop() {
		setRunning(false);
	}

	public boolean isGpsEnabled() {
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public boolean isNetworkEnabled() {
		return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	public Location getGpsLocation() {
		return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	}

	public Location getNetworkLocation() {
		return locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * While on, the map centres on each new position inside the map.
	 */
	public void setFollowPosition(boolean followPosition) {
		this.followPosition = followPosition;
	}

	/**
	 * While on, the listener's GPS information is refreshed with each change.
	 */
	public void setUpdatesEnabled(boolean updatesEnabled) {
		this.updatesEnabled = updatesEnabled;
	}

	public double getLatitude() {
		// Returns 0 until the first location arrives.
		return location != null ? location.getLatitude() : 0;
	}

	public double getLongitude() {
		return location != null ? location.getLongitude() : 0;
	}

	/**
	 * The speed in km/h.
	 */
	public int getSpeed() {
		// Converts metres per second to km/h, so 10 m/s becomes 36.
		return location != null ? Math.round(location.getSpeed() * 3.6f) : 0;
	}

	/**
	 * The accuracy of the position and the provider that gave it.
	 */
	public String getQuality() {
		// For example "±12 m (gps)", or "-" when there is no location yet.
		return location != null ? "\u00b1" + Math.round(location.getAccuracy()) + " m (" + location.getProvider() + ")" : "-";
	}

	public int getSatsTotal() {
		return satsTotal;
	}

	public int getSatsUsed() {
		return satsUsed;
	}

	@Override
	public LatLong getPosition() {
		// Returns null when there is no location yet, and draw relies on the same check.
		return location != null ? new LatLong(location.getLatitude(), location.getLongitude()) : null;
	}

	@Override
	public void draw(BoundingBox boundingBox, byte zoomLevel, Canvas canvas, Point topLeftPoint) {
		if (location == null || bitmap == null) {
			return;
		}
		// Projects the location to world pixels at this zoom, subtracts the tile origin, then
		// shifts by half the bitmap size so the bitmap is centred on the point.
		long mapSize = MercatorProjection.getMapSize(zoomLevel, displayModel.getTileSize());
		// The halving is integer division, so odd widths lose half a pixel.
		double x = MercatorProjection.longitudeToPixelX(location.getLongitude(), mapSize) - topLeftPoint.x - bitmap.getWidth() / 2;
		double y = MercatorProjection.latitudeToPixelY(location.getLatitude(), mapSize) - topLeftPoint.y - bitmap.getHeight() / 2;
		canvas.drawBitmap(bitmap, (int) x, (int) y);
	}

	@Override
	public void onLocationChanged(Location location) {
		this.location = location;
		LatLong position = getPosition();
		// Recentres only inside the map file's bounding box, so the view never moves off the
		// loaded map.
		if (followPosition && mapFile.boundingBox().contains(position)) {
			mapViewPosition.setCenter(position);
		}
		// Redraws before notifying the listener, so the marker moves even if the listener does
		// nothing.
		requestRedraw();
		listener.onLocationChanged(location);
		if (updatesEnabled) {
			listener.updateGpsInfo();
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		listener.onProviderDisabled(provider);
	}

	@Override
	public void onProviderEnabled(String provider) {
		listener.onProviderEnabled(provider);
	}

	/**
	 * Intentionally empty, because provider status is followed through the GNSS callback instead.
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
