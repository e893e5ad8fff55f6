/*
 * Drives the search feature through a running activity under Robolectric: an address search that
 * narrows city, street and building, a point search by category, and the history list. Each test
 * starts a fresh activity with start(false), opens the chooser with runSearch(null) and picks an
 * entry. It then types filters and chooses rows by their text. Finally it checks the map's centre
 * and zoom, the marker layers and what the app state recorded, calling idle() after each click
 * before reading results.
 */
package org.prirerel.mapyourtown;

import static org.junit.Assert.*;
import static org.prirerel.mapyourtown.Screen.*;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.map.layer.overlay.Marker;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.poi.PoiItem;
import app.poi.RouteItem;
import app.storage.ResourceLookup;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * Looks the view up by its id name through ResourceLookup; the generic findViewById casts the
	 * result to Button at this call, so a name that belongs to another view type fails with a
	 * ClassCastException.
	 */
	private static Button button(Dialog dialog, String id) throws Exception {
		return dialog.findViewById(ResourceLookup.viewId(id));
	}

	/**
	 * In these tests entry 0 of the chooser is the address search, and the returned dialog is the
	 * one whose city, street, building, reset, save and close buttons they press.
	 */
	private static Dialog openAddressSearch(MainActivity activity) {
		activity.runSearch(null);
		pick(0);
		return dialog();
	}

	@Test
	public void addressSearchGoesToTheBuildingAndRecordsIt() throws Exception {
		MainActivity activity = start(false);
		Dialog address = openAddressSearch(activity);
		button(address, "btnCity").performClick();
		idle();
		// Birchend is not among these unfiltered rows, yet it matches "b" below, so typing
		// searches more than the first list shows; its distance is written as .50 km, with no
		// leading zero.
		assertEquals(List.of("Hillford", "Riverton", "Ashby (Riverton, 2.35 km)"), rows());
		type("b");
		assertEquals(List.of("Birchend (Hillford, .50 km)"), rows());
		type("riv");
		choose("Riverton");
		assertTrue(button(address, "btnStreet").isEnabled());
		button(address, "btnStreet").performClick();
		idle();
		assertEquals(List.of("Main Street", "Market Street", "Mill Lane (Eastside)", "Station Road (Eastside)"), rows());
		choose("Main Street");
		button(address, "btnBuilding").performClick();
		idle();
		// Building numbers come in numeric order, so 10 follows 9 rather than sorting before 2 as
		// text would.
		assertEquals(List.of("1", "2", "9", "10"), rows());
		choose("9");
		button(address, "btnSave").performClick();
		idle();

		assertEquals(0.035, center(activity).latitude, 1e-9);
		assertEquals(0.043, center(activity).longitude, 1e-9);
		// Each level saves at its own zoom: a city at 12, a street at 17 and a building at 18,
		// while a chosen point goes to 19.
		assertEquals(18, activity.mapView.getModel().mapViewPosition.getZoomLevel());
		assertEquals(1, layers(activity, BalloonMarker.class).size());
		PoiItem recorded = (PoiItem) activity.appState.getHistory(activity).get(0);
		assertEquals("Main Street, 9", recorded.getAddress());
		assertEquals(1, recorded.getCategory());
	}

	@Test
	public void addressLevelsResetAndSaveAtTheirZoom() throws Exception {
		MainActivity activity = start(false);
		Dialog address = openAddressSearch(activity);
		Button city = button(address, "btnCity"), street = button(address, "btnStreet"), building = button(address, "btnBuilding");
		assertFalse(street.isEnabled());
		city.performClick();
		idle();
		int shown = ShadowDialog.getShownDialogs().size();
		city.performClick();
		idle();
		assertEquals("a second tap opens no second list", shown, ShadowDialog.getShownDialogs().size());
		choose("Riverton");
		street.performClick();
		idle();
		choose("Mill Lane (Eastside)");
		assertFalse("a street without buildings", building.isEnabled());
		button(address, "btnResetStreet").performClick();
		assertNull(activity.chosenStreet);
		// Clearing the street keeps the city, so saving is still offered and goes to the city at
		// zoom 12.
		assertEquals(View.VISIBLE, button(address, "btnSave").getVisibility());
		button(address, "btnSave").performClick();
		idle();
		assertEquals(12, activity.mapView.getModel().mapViewPosition.getZoomLevel());
		assertEquals(0.04, center(activity).latitude, 1e-9);

		address = openAddressSearch(activity);
		assertEquals("the city is kept", "Riverton", button(address, "btnCity").getText().toString());
		button(address, "btnStreet").performClick();
		idle();
		choose("Market Street");
		assertTrue(button(address, "btnBuilding").isEnabled());
		button(address, "btnSave").performClick();
		idle();
		assertEquals(17, activity.mapView.getModel().mapViewPosition.getZoomLevel());

		address = openAddressSearch(activity);
		button(address, "btnResetCity").performClick();
		assertNull(activity.chosenCity);
		assertNull(activity.chosenStreet);
		assertFalse(button(address, "btnStreet").isEnabled());
		// Without a city nothing can be saved; INVISIBLE hides the button but keeps its place in
		// the layout.
		assertEquals(View.INVISIBLE, button(address, "btnSave").getVisibility());
		button(address, "btnClose").performClick();
		assertFalse(address.isShowing());
	}

	@Test
	public void pointSearchListsTheNearestAndAddsItsMarkerToTheFavourites() throws Exception {
		MainActivity activity = start(false);
		activity.runSearch(null);
		pick(1);
		assertEquals("Food", alert().getListView().getAdapter().getItem(1));
		pick(1);
		// Picking entry 1 twice opens the point search and then its second category, Food, whose
		// rows include a bare "Restaurant" row among the named places.
		assertEquals(List.of("Rose (Cafe)", "Restaurant", "Hill Diner (Restaurant)"), rows());
		type("hi");
		assertEquals(List.of("Hill Diner (Restaurant)"), rows());
		// An empty filter brings back the full list, so Rose (Cafe) can be chosen.
		type("");
		choose("Rose (Cafe)");
		assertEquals(0.04003, center(activity).latitude, 1e-9);
		assertEquals(19, activity.mapView.getModel().mapViewPosition.getZoomLevel());
		PoiItem recorded = (PoiItem) activity.appState.getHistory(activity).get(0);
		assertEquals("Rose (Cafe)", recorded.getName());
		assertEquals(2, recorded.getCategory());

		Marker marker = layers(activity, Marker.class).get(0);
		// Tapping the result marker and confirming turns it into a favourite of the mapyourtown
		// map and takes the marker off the map.
		tap(marker);
		press(OK);
		RouteItem favorite = (RouteItem) activity.appState.getFavorites(activity, "mapyourtown").get(0);
		assertEquals("Rose (Cafe)", favorite.getDescription());
		assertEquals(0.04004, favorite.getLongitude(), 1e-9);
		assertFalse(layers(activity, Marker.class).contains(marker));
	}

	@Test
	public void historyListsFiltersGoesThereAndDeletes() throws Exception {
		MainActivity activity = start(false);
		activity.runSearch(null);
		pick(2);
		assertEquals("Nothing searched yet", message().toString());

		for (String name : new String[]{"Rose (Cafe)", "Corner (Bakery)"}) {
			PoiItem item = new PoiItem();
			item.setName(name);
			item.setLatitude(name.startsWith("Rose") ? 0.04003 : 0.041);
			item.setLongitude(0.041);
			item.setDate("2026-12-13 10:00:00");
			activity.appState.addHistory(activity, item);
		}
		activity.runSearch(null);
		pick(2);
		assertEquals(List.of("Corner (Bakery)", "Rose (Cafe)"), rows());
		type("ro");
		assertEquals(List.of("Rose (Cafe)"), rows());
		ListView list = list();
		// The listener is called directly with no row view, and position 0 counts within the
		// filtered list. Confirming therefore removes Rose (Cafe) and leaves Corner (Bakery) to be
		// chosen below.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		idle();
		press(OK);
		assertEquals(1, activity.appState.getHistory(activity).size());
		activity.runSearch(null);
		pick(2);
		choose("Corner (Bakery)");
		assertEquals(0.041, center(activity).latitude, 1e-9);
	}
}
