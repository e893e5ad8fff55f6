/*
 * Robolectric tests that drive MainActivity and QuickPrefsActivity through their controls: the
 * zoom buttons, the favourites list in the drawer, settings applied on return, the storage
 * chooser, the about dialog, the remove-ads entry and the rate prompt. The statically imported
 * Screen helpers start the activity, open drawer entries by position and read or press the dialog
 * that is showing. PoiDatabase is one instance per application, so a test can set its fields
 * before an activity starts and read them afterwards. offline removes the active network, so the
 * connectivity check reports no connection.
 */
package org.prirerel.mapyourtown;

import static org.junit.Assert.*;
import static org.prirerel.mapyourtown.Screen.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.graphics.Filter;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.layer.overlay.Marker;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import app.poi.RouteItem;
import app.storage.ResourceLookup;
import poi.PoiDatabase;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {

	private static void offline() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With a null active network, NetworkUtil.isOnline returns false.
		shadowOf(manager).setActiveNetworkInfo(null);
	}

	private static boolean banner(MainActivity activity) throws Exception {
		// The banner is expected as the last child of the main layout.
		ViewGroup main = (ViewGroup) view(activity, "mainLayout");
		return main.getChildAt(main.getChildCount() - 1) instanceof AdView;
	}

	@Test
	public void zoomButtonsZoomAndStopAtTheLimits() throws Exception {
		MainActivity activity = start(false);
		ImageView zoomIn = (ImageView) view(activity, "zoomin"), zoomOut = (ImageView) view(activity, "zoomout");
		zoomIn.performClick();
		// Zooming completes asynchronously, so the test waits for the level. One step in from the
		// starting level 17 gives 18.
		waitFor(() -> activity.mapView.getModel().mapViewPosition.getZoomLevel() == 18);
		assertEquals(18, activity.mapView.getModel().mapViewPosition.getZoomLevel());
		zoomOut.performClick();
		waitFor(() -> activity.mapView.getModel().mapViewPosition.getZoomLevel() == 17);
		assertEquals(17, activity.mapView.getModel().mapViewPosition.getZoomLevel());
		// Level 19 is the top: zoom in is disabled and shows its pressed drawable, while zoom out
		// stays enabled.
		activity.mapView.getModel().mapViewPosition.setZoomLevel((byte) 19);
		assertFalse(zoomIn.isEnabled());
		assertTrue(zoomOut.isEnabled());
		assertEquals(ResourceLookup.drawableId("zoom_plus_pressed_translucent"), shadowOf(zoomIn.getDrawable()).getCreatedFromResId());
		// The requested level 3 is raised to 6, the lowest allowed. Zoom out is then disabled and
		// zoom in goes back to its normal drawable.
		activity.mapView.getModel().mapViewPosition.setZoomLevel((byte) 3);
		assertEquals(6, activity.mapView.getModel().mapViewPosition.getZoomLevel());
		assertFalse(zoomOut.isEnabled());
		assertTrue(zoomIn.isEnabled());
		assertEquals(ResourceLookup.drawableId("zoom_plus_translucent"), shadowOf(zoomIn.getDrawable()).getCreatedFromResId());
	}

	private static void addFavorite(MainActivity activity, String description, double latitude) {
		RouteItem item = new RouteItem();
		item.setDescription(description);
		item.setLatitude(latitude);
		item.setLongitude(0.05);
		item.setCode("2026-12-13 10:00:00");
		item.setRank(2);
		// The map name mapyourtown is the same one the test later reads favourites back by.
		activity.appState.addFavorite(activity, item, "mapyourtown");
	}

	@Test
	public void favouritesListFiltersGoesThereAndDeletes() throws Exception {
		MainActivity activity = start(false);
		drawer(activity, 0);
		// With no favourites, the drawer entry shows a hint message instead of a list.
		assertEquals("No favourites yet. Long press on the map to add one.", message().toString());
		addFavorite(activity, "Home", 0.051);
		addFavorite(activity, "Work", 0.052);
		// Markers are rebuilt from the database, one per favourite, so two favourites give two
		// markers.
		activity.reloadFavoriteMarkers();
		assertEquals(2, layers(activity, Marker.class).size());
		drawer(activity, 0);
		assertEquals(List.of("Home", "Work"), rows());
		// "wo" matches "Work" despite the capital letter, so the filter ignores case.
		type("wo");
		assertEquals(List.of("Work"), rows());
		ListView list = list();
		// A long press on the first filtered row, Work, asks before deleting; OK removes both the
		// row and its marker.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		idle();
		press(OK);
		assertEquals(1, activity.appState.getFavorites(activity, "mapyourtown").size());
		assertEquals(1, layers(activity, Marker.class).size());
		drawer(activity, 0);
		choose("Home");
		// Choosing a favourite centres the map on its position at zoom 19.
		assertEquals(new LatLong(0.051, 0.05), center(activity));
		assertEquals(19, activity.mapView.getModel().mapViewPosition.getZoomLevel());
	}

	@Test
	public void settingsTakeEffectOnReturn() throws Exception {
		// The location permission is granted up front so that the follow-position setting can act
		// on a simulated fix.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// SampleTown.lay puts the sample map files in place before the activity starts.
		SampleTown.lay(RuntimeEnvironment.getApplication(), false);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		addFavorite(activity, "Home", 0.051);
		drawer(activity, 3);
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(QuickPrefsActivity.class.getName(), settings.getComponent().getClassName());
		QuickPrefsActivity prefs = Robolectric.buildActivity(QuickPrefsActivity.class, settings).setup().get();
		// Every listed preference key must be present on the settings screen.
		for (String key : new String[]{"is_showzoombuttons", "is_keepscreenon", "is_NightMode", "settextmapsize_vector", "is_center_position",
				"is_showfavorites", "measure_unit", "dont_warning_routingmessage", "storage"}) {
			assertNotNull(key, prefs.findPreference(key));
		}
		PreferenceManager.getDefaultSharedPreferences(prefs).edit().putBoolean("is_showzoombuttons", false).putBoolean("is_keepscreenon", false)
				.putBoolean("is_NightMode", true).putString("settextmapsize_vector", "1.5").putBoolean("is_center_position", true)
				.putBoolean("is_showfavorites", false).commit();
		// Going through pause, stop, restart, start and resume, as when coming back from settings,
		// makes the activity apply the changed preferences.
		controller.pause().stop().restart().start().resume();
		idle();

		assertEquals(View.INVISIBLE, view(activity, "zoomin").getVisibility());
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Night mode sets an inverting colour filter on the map.
		assertEquals(Filter.INVERT, activity.mapView.getModel().displayModel.getFilter());
		// The stored text "1.5" becomes the renderer's text scale of 1.5.
		assertEquals(1.5f, activity.tileRendererLayer.getTextScale(), 0);
		assertTrue("no favourite markers", layers(activity, Marker.class).isEmpty());
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(0.061);
		location.setLongitude(0.062);
		// With centring on, a new position fix moves the map centre to that position.
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		idle();
		assertEquals("the map follows the position", new LatLong(0.061, 0.062), center(activity));
	}

	@Test
	public void storageListChoosesWhereTheMapFilesAreRead() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// As on a device, the app's files folder lies on the main volume.
		String files = RuntimeEnvironment.getApplication().getExternalFilesDir(null).getAbsolutePath();
		// Cutting the path at /Android/data/ gives the root of the main volume.
		ShadowEnvironment.setExternalStorageDirectory(java.nio.file.Paths.get(files.substring(0, files.indexOf("/Android/data/"))));
		String volume = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
		// Fifty of the 100 blocks are free, so the volume has statistics and shows in the list.
		ShadowStatFs.registerStats(volume, 100, 50, 50);
		MainActivity activity = start(false);
		QuickPrefsActivity prefs = Robolectric.buildActivity(QuickPrefsActivity.class).setup().get();
		prefs.showStorageList(prefs.findPreference("storage"));
		StickyListHeadersListView list = (StickyListHeadersListView) shadowOf(prefs.storageDialog).getView();
		View row = list.getAdapter().getView(0, null, list.getWrappedList());
		// The default map folder is the external files folder on this volume, so its row starts
		// checked.
		assertTrue("the current storage is checked", ((CheckBox) row.findViewById(ResourceLookup.viewId("storage_listview_chk"))).isChecked());
		list.getWrappedList().performItemClick(row, 0, 0);
		// Clicking the row saves the volume root as the map folder, and the running activity takes
		// its data directory from that folder.
		assertEquals(volume, PoiDatabase.getInstance(prefs).storageDir);
		assertEquals(new java.io.File(volume), activity.getDataDirectory());
		// A map laid into the new folder must be found by an activity started afterwards.
		SampleTown.lay(activity, false);
		assertTrue(new java.io.File(volume, "mapyourtown.map").exists());
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		// detail is the map's base name: the text of the app id after its last dot.
		assertEquals("mapyourtown", again.currentMap.detail);
	}

	@Test
	public void aboutShowsTheVersionAndItsLinksOnlyOnline() throws Exception {
		MainActivity activity = start(false);
		drawer(activity, 4);
		Dialog about = dialog();
		assertEquals("1.0", ((TextView) about.findViewById(ResourceLookup.viewId("appVersion_Text2"))).getText().toString());
		about.findViewById(ResourceLookup.viewId("btnRate")).performClick();
		// Rate opens the store page for the app id.
		assertEquals("market://details?id=org.prirerel.mapyourtown", shadowOf(activity).getNextStartedActivity().getDataString());
		about.findViewById(ResourceLookup.viewId("btnEmail")).performClick();
		// Email goes through a chooser, and the wrapped intent carries the mail address in its
		// data.
		Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("support@mail.example", mail.getData().getSchemeSpecificPart());
		about.findViewById(ResourceLookup.viewId("btnPrivacyPolicy")).performClick();
		idle();
		// The privacy policy opens in an alert that holds a WebView.
		assertTrue(shadowOf(alert()).getView() instanceof WebView);
		about.findViewById(ResourceLookup.viewId("btnExit")).performClick();
		assertFalse(about.isShowing());

		offline();
		drawer(activity, 4);
		// Offline, the three buttons that need a network are disabled.
		for (String button : new String[]{"btnRate", "btnEmail", "btnPrivacyPolicy"}) {
			assertFalse(button, dialog().findViewById(ResourceLookup.viewId(button)).isEnabled());
		}
	}

	@Test
	public void removeAdsStaysUnpaidWithoutAStore() throws Exception {
		MainActivity activity = start(false);
		drawer(activity, 5);
		assertFalse(activity.appState.purchased);
		assertTrue(banner(activity));
		// Unpaid, the drawer has six entries, including remove ads, and a banner is shown.
		assertEquals(6, ((ListView) view(activity, "list_slidermenu")).getAdapter().getCount());

		activity.appState.purchased = true;
		// savePurchase stores the flag, so a new activity reads it, drops one drawer entry and
		// shows no banner.
		activity.appState.savePurchase(activity);
		MainActivity paid = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(5, ((ListView) view(paid, "list_slidermenu")).getAdapter().getCount());
		assertFalse(banner(paid));
	}

	@Test
	public void ratePromptOnTheFourthStartOnline() throws Exception {
		// This is the same instance every activity will get, so counters set here are the ones
		// each start reads.
		PoiDatabase appState = PoiDatabase.getInstance(RuntimeEnvironment.getApplication());
		// Starting from 2, the first start here is the third and shows no prompt; the next is the
		// fourth and prompts.
		appState.launchCount = 2;
		MainActivity third = start(false);
		assertNull("three starts: no prompt", alert());
		third.finish();

		start(false);
		assertEquals("Do you like Map your town?", message().toString());
		// No sets declined and opens a chooser for a feedback mail.
		press(NO);
		assertTrue(appState.declined);
		Intent feedback = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("feedback@mail.example", feedback.getData().getSchemeSpecificPart());

		// Clearing declined lets the next start prompt again.
		appState.declined = false;
		start(false);
		press(OK);
		assertEquals("Please rate Map your town in the store.", message().toString());
		// OTHER, the later choice, closes without setting rated, so the next start asks again.
		press(OTHER);
		assertFalse("later asks again", appState.rated);
		start(false);
		press(OK);
		// The first OK answers the question and the second agrees to rate, which sets rated and
		// opens the store page.
		press(OK);
		assertTrue(appState.rated);
		assertEquals("market://details?id=org.prirerel.mapyourtown", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

		appState.rated = false;
		offline();
		start(false);
		// With rated cleared but no network, the question must not be showing.
		assertFalse("offline: no prompt", message() != null && message().toString().startsWith("Do you like") && alert().isShowing());
	}
}
