/*
 * Drives MainActivity through the Screen helpers on the sample town, as a user would. Long presses
 * add favourites, and a routing graph gives a walking route with instruction markers. Favourite
 * markers are edited, shared and deleted, and the measure tool draws a line. Coordinates typed in
 * the drawer move the map, and fixes fed to the shadow location manager drive the my-place button
 * and the GPS info dialog. Many steps pick dialog views and entries by index, so reordering a
 * layout or list breaks these tests.
 */
package org.prirerel.mapyourtown;

import static org.junit.Assert.*;
import static org.prirerel.mapyourtown.Screen.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.layer.overlay.Polyline;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import app.poi.RouteItem;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

	/**
	 * Reads back the favourites stored for the mapyourtown map, which the assertions then compare
	 * with what the dialogs set.
	 */
	private static List favorites(MainActivity activity) {
		return activity.appState.getFavorites(activity, "mapyourtown");
	}

	/** Picks a colour in the colour picker the colour icon opens: 1 blue to 8 yellow. */
	private static void chooseColour(ImageView colourIcon, int colour) {
		colourIcon.performClick();
		idle();
		List<ImageView> colours = new ArrayList<>();
		// Every ImageView in the picker is collected in layout order, and colour - 1 indexes into
		// them. So 1 picks the first and 8 the eighth, as long as no other image comes before the
		// colours.
		collect(dialog().getWindow().getDecorView(), ImageView.class, colours);
		colours.get(colour - 1).performClick();
		idle();
	}

	private static boolean routingReady(MainActivity activity) {
		try {
			// The private flag is read by reflection. If the field is gone, the AssertionError
			// fails the test on the first poll instead of letting waitFor run out silently.
			Field field = MainActivity.class.getDeclaredField("routingReady");
			field.setAccessible(true);
			return field.getBoolean(activity);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void longPressAddsAFavouriteWithANearbyNameInTheChosenColour() throws Exception {
		MainActivity activity = start(false);
		int markers = layers(activity, Marker.class).size();
		// This point is the cafe's position, so the dialog's second EditText arrives filled with
		// its name.
		longPress(activity, 0.04003, 0.04004);
		assertEquals("Rose (Cafe)", views(EditText.class).get(1).getText().toString());
		// The dialog's first ImageView is the colour icon, and the chosen colour 3 is stored as
		// the favourite's rank.
		chooseColour(views(ImageView.class).get(0), 3);
		press(OK);
		RouteItem favorite = (RouteItem) favorites(activity).get(0);
		assertEquals("Rose (Cafe)", favorite.getDescription());
		assertEquals(3, favorite.getRank());
		assertEquals(markers + 1, layers(activity, Marker.class).size());

		longPress(activity, 0.06, 0.06);
		// Nothing lies near 0.06, 0.06, so the name is left empty. The description then falls back
		// to the coordinates with three decimals and no leading zero.
		assertEquals("nothing near: no name offered", "", views(EditText.class).get(1).getText().toString());
		press(OK);
		assertEquals("the coordinates stand for the name", ".060, .060", ((RouteItem) favorites(activity).get(1)).getDescription());
	}

	@Test
	public void routeIsComputedDrawnAndExplained() throws Exception {
		MainActivity activity = start(true);
		// The graph is copied by start(true) and loaded in the background, so routing entries only
		// work once routingReady turns true.
		waitFor(() -> routingReady(activity));
		longPress(activity, 0.0351, 0.0352);
		assertEquals("Route from here", alert().getListView().getAdapter().getItem(0));
		pick(0);
		assertTrue(layers(activity, Marker.class).contains(activity.startMarker));
		longPress(activity, 0.0449, 0.0448);
		assertEquals("Route to here", alert().getListView().getAdapter().getItem(0));
		pick(0);
		// After the end point is chosen, a further list appears, and its third entry leaves
		// routingMode at FOOT.
		pick(2);
		waitFor(() -> activity.routeLine != null);
		assertEquals(routing.RouteProfile.FOOT, activity.routingMode);
		// This route is expected to give two polylines and three instruction markers. Its length,
		// shown in a toast, starts at 2.1.
		assertEquals(2, layers(activity, Polyline.class).size());
		assertEquals(3, activity.instructionMarkers.size());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Route length: 2.1"));
		assertTrue(message().toString().startsWith("The route is computed offline"));
		// Ticking the message dialog's checkbox and pressing OK must write false under
		// dont_warning_routingmessage. The default true in the read proves the key was written.
		views(CheckBox.class).get(0).setChecked(true);
		press(OK);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("dont_warning_routingmessage", true));

		// Tapping an instruction marker adds balloonMarker to the layers.
		tap((Marker) activity.instructionMarkers.get(1));
		assertTrue(layers(activity, Marker.class).contains(activity.balloonMarker));

		// With the start far off at 0.01, 0.01 and the first entry of the final list, no route is
		// found. The start and end markers are then both removed.
		longPress(activity, 0.01, 0.01);
		pick(0);
		longPress(activity, 0.0449, 0.0448);
		pick(0);
		pick(0);
		// waitFor returns quietly when time runs out, hence the assertion after it.
		waitFor(() -> "The route cannot be built".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("The route cannot be built", ShadowToast.getTextOfLatestToast());
		assertFalse(layers(activity, Marker.class).contains(activity.startMarker));
		assertFalse(layers(activity, Marker.class).contains(activity.endMarker));
	}

	@Test
	public void favouriteMarkerIsEditedSharedAndDeleted() throws Exception {
		MainActivity activity = start(false);
		longPress(activity, 0.05, 0.05);
		press(OK);
		// The new favourite's marker is the last layer added.
		Marker marker = layers(activity, Marker.class).get(layers(activity, Marker.class).size() - 1);
		tap(marker);
		views(EditText.class).get(1).setText("Home");
		chooseColour(views(ImageView.class).get(0), 5);
		press(OK);
		RouteItem favorite = (RouteItem) favorites(activity).get(0);
		assertEquals("Home", favorite.getDescription());
		assertEquals(5, favorite.getRank());

		marker = layers(activity, Marker.class).get(layers(activity, Marker.class).size() - 1);
		tap(marker);
		// The neutral button shares: the app starts a chooser whose EXTRA_INTENT is a send intent
		// carrying the name and coordinates.
		press(OTHER);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Home. Coordinates:0.05,0.05"));

		int markers = layers(activity, Marker.class).size();
		tap(marker);
		// The negative button deletes: one fewer marker and no favourites left.
		press(NO);
		assertEquals(markers - 1, layers(activity, Marker.class).size());
		assertTrue(favorites(activity).isEmpty());
	}

	@Test
	public void measureDrawsTheLineAndItsDistanceUntilCleared() throws Exception {
		MainActivity activity = start(false);
		// ActivateMeasure toggles. The first call hides the measure icon and shows the clear
		// button, and the second call clears the line.
		activity.ActivateMeasure(null);
		assertEquals(View.GONE, view(activity, "imageMeasure").getVisibility());
		assertEquals(View.VISIBLE, view(activity, "imageButtonMeasureClear").getVisibility());
		LatLong[] points = {new LatLong(0.04, 0.04), new LatLong(0.05, 0.04), new LatLong(0.05, 0.05)};
		for (LatLong point : points) {
			// Taps go straight to the tile layer with zero screen points, and each one adds a
			// point.
			activity.tileRendererLayer.onTap(point, new Point(0, 0), new Point(0, 0));
		}
		assertEquals(3, activity.measureLine.getLatLongs().size());
		// Both legs, 0.04 to 0.05 in latitude and then in longitude at latitude 0.05, are about
		// 1112 m near the equator. So the total is expected as twice the first leg, within 1 m.
		assertEquals(2 * MapDatabaseQueries.distanceMeters(0.04, 0.04, 0.05, 0.04), activity.measureDistance, 1);
		assertTrue(layers(activity, Marker.class).containsAll(List.of(activity.measureStartMarker, activity.measureLabelMarker)));

		activity.ActivateMeasure(null);
		assertTrue(layers(activity, Polyline.class).isEmpty());
		assertNull(activity.measureLabelMarker);
		assertEquals(View.VISIBLE, view(activity, "imageMeasure").getVisibility());
		activity.tileRendererLayer.onTap(points[0], new Point(0, 0), new Point(0, 0));
		assertNull("taps do not measure once cleared", activity.measurePoints);
	}

	/**
	 * Drawer entry 1 opens the coordinates dialog, with latitude in its first EditText and
	 * longitude in its second.
	 */
	private static void coordinates(MainActivity activity, String latitude, String longitude) throws Exception {
		drawer(activity, 1);
		List<EditText> fields = views(EditText.class);
		fields.get(0).setText(latitude);
		fields.get(1).setText(longitude);
		press(OK);
	}

	@Test
	public void coordinatesCentreTheMapOrSayWhyNot() throws Exception {
		MainActivity activity = start(false);
		int markers = layers(activity, Marker.class).size();
		coordinates(activity, "0.05", "0.06");
		assertEquals(new LatLong(0.05, 0.06), center(activity));
		// Valid coordinates zoom to 19 and add one marker at the point.
		assertEquals(19, activity.mapView.getModel().mapViewPosition.getZoomLevel());
		assertEquals(markers + 1, layers(activity, Marker.class).size());

		// 0.5, 0.5 lies outside the map and "north" does not parse. Each gives its own toast and
		// neither moves the centre, as the final check shows.
		coordinates(activity, "0.5", "0.5");
		assertEquals("Your position is outside the map", ShadowToast.getTextOfLatestToast());
		coordinates(activity, "north", "0.5");
		assertEquals("Incorrect coordinates!", ShadowToast.getTextOfLatestToast());
		assertEquals(new LatLong(0.05, 0.06), center(activity));
	}

	private static ShadowLocationManager locations() {
		return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
	}

	/**
	 * Speed 10 m/s is shown as 36 km/h. The time is now, so the fix counts as current.
	 */
	private static Location location(double latitude, double longitude, float accuracy) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(accuracy);
		location.setSpeed(10);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	@Test
	public void myPlaceCentresOnThePositionAndGpsInfoShowsIt() throws Exception {
		// The permission is granted before the activity starts, and the info button stays hidden
		// until a fix arrives.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		MainActivity activity = start(false);
		assertEquals(View.INVISIBLE, view(activity, "imageButtonInfo").getVisibility());
		locations().simulateLocation(location(0.041, 0.042, 10));
		idle();
		activity.ActivateMyPlace(null);
		assertEquals(new LatLong(0.041, 0.042), center(activity));
		// My place centres on the fix at zoom 18.
		assertEquals(18, activity.mapView.getModel().mapViewPosition.getZoomLevel());

		// Drawer entry 2 opens the GPS info dialog. Of the two satellites, only the first has its
		// used-in-fix flag set, so the dialog shows 2 in total and 1 used.
		drawer(activity, 2);
		locations().simulateGnssStatus(new GnssStatus.Builder()
				.addSatellite(GnssStatus.CONSTELLATION_GPS, 1, 30, 45, 90, true, true, true, false, 0, false, 0)
				.addSatellite(GnssStatus.CONSTELLATION_GPS, 2, 20, 30, 180, true, true, false, false, 0, false, 0).build());
		locations().simulateLocation(location(0.0415, 0.042, 10));
		idle();
		Dialog info = dialog();
		assertEquals("0.041500", ((TextView) info.findViewById(app.storage.ResourceLookup.viewId("latitudeText"))).getText().toString());
		assertEquals("36 km/h", ((TextView) info.findViewById(app.storage.ResourceLookup.viewId("speedText"))).getText().toString());
		assertEquals("\u00b110 m (gps)", ((TextView) info.findViewById(app.storage.ResourceLookup.viewId("qualityText"))).getText().toString());
		assertEquals("2", ((TextView) info.findViewById(app.storage.ResourceLookup.viewId("satsTotalText"))).getText().toString());
		assertEquals("1", ((TextView) info.findViewById(app.storage.ResourceLookup.viewId("satsUsedText"))).getText().toString());

		// A fix accurate to 10 m shows the info button, which shares a link with the fix's
		// coordinates. A 200 m fix hides it again.
		assertEquals("an accurate fix shows the info button", View.VISIBLE, view(activity, "imageButtonInfo").getVisibility());
		view(activity, "imageButtonInfo").performClick();
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://www.openstreetmap.org/?mlat=0.0415&mlon=0.042"));
		locations().simulateLocation(location(0.0415, 0.042, 200));
		idle();
		assertEquals(View.INVISIBLE, view(activity, "imageButtonInfo").getVisibility());
	}

	@Test
	public void myPlaceAsksForWhatItLacks() throws Exception {
		MainActivity activity = start(false);
		// With no permission granted, the dialog's OK asks for fine location.
		activity.ActivateMyPlace(null);
		assertTrue(message().toString().startsWith("Your position is not known."));
		press(OK);
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// With the permission but both providers off, OK opens the location source settings.
		locations().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		locations().setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		activity.ActivateMyPlace(null);
		assertEquals("Turn on GPS or network location in the settings.", message().toString());
		press(OK);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

		locations().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// A fresh activity with GPS back on but no fix yet only shows a toast.
		MainActivity located = start(false);
		located.ActivateMyPlace(null);
		assertEquals("Position not yet known", ShadowToast.getTextOfLatestToast());
		// The fix at 0.5, 0.5 lies outside the map, so my place offers a list whose second entry
		// recentres on the largest town at 0.04, 0.04.
		locations().simulateLocation(location(0.5, 0.5, 10));
		idle();
		located.mapView.getModel().mapViewPosition.setCenter(new LatLong(0.07, 0.07));
		located.ActivateMyPlace(null);
		assertEquals("Go to the map area", alert().getListView().getAdapter().getItem(1));
		pick(1);
		assertEquals("back to the largest town", new LatLong(0.04, 0.04), center(located));
	}
}
