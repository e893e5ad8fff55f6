/*
 * Static helpers that the tests import and call directly. Each action ends by idling the main
 * looper, so dialogs, toasts and layer changes the app posts are in place before the next
 * assertion. Dialog helpers always act on the latest dialog Robolectric recorded, so a test must
 * open the dialog it means just before using them.
 */
package org.prirerel.mapyourtown;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.overlay.Marker;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.storage.ResourceLookup;

/**
 * Drives the app's screen as a user does: starts it on the sample town, presses its dialogs'
 * entries and buttons, and taps its markers.
 */
final class Screen {

	static MainActivity start(boolean withGraph) throws Exception {
		// The files must exist before setup() creates the activity.
		SampleTown.lay(RuntimeEnvironment.getApplication(), withGraph);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return activity;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the app's background work (graph loading, routing, map animations). */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Runs at most 200 rounds, each sleeping 25 ms so background threads run and then
		// advancing the looper clock 25 ms. That gives about 5 s, after which it returns without
		// failing.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
		}
	}

	static View view(MainActivity activity, String name) throws Exception {
		// Ids are looked up by resource name at run time.
		return activity.findViewById(ResourceLookup.viewId(name));
	}

	/** Presses an entry of the navigation drawer. */
	static void drawer(MainActivity activity, int entry) throws Exception {
		ListView list = (ListView) view(activity, "list_slidermenu");
		// No row view is passed, and the entry serves as both position and id.
		list.performItemClick(null, entry, entry);
		idle();
	}

	static AlertDialog alert() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Presses an entry of the latest dialog's list. */
	static void pick(int index) {
		ListView list = alert().getListView();
		// A real row view from the adapter is passed, so click listeners that read the clicked
		// view get one.
		list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
		idle();
	}

	static void press(int button) {
		alert().getButton(button).performClick();
		idle();
	}

	static CharSequence message() {
		return shadowOf(alert()).getMessage();
	}

	/** The views of the latest alert's own content, in order, of the given class. */
	static <T extends View> List<T> views(Class<T> type) {
		List<T> found = new ArrayList<>();
		collect(shadowOf(alert()).getView(), type, found);
		return found;
	}

	/**
	 * Walks depth-first with a parent before its children, so indexes into the result follow
	 * layout order.
	 */
	static <T extends View> void collect(View view, Class<T> type, List<T> found) {
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), type, found);
			}
		}
	}

	/** The list of the latest alert's own content. */
	static ListView list() {
		return views(ListView.class).get(0);
	}

	static List<String> rows() {
		ListView list = list();
		List<String> rows = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row's text is read from android.R.id.text1, so the list's row layout must carry
			// that id.
			rows.add(((TextView) adapter.getView(i, null, list).findViewById(android.R.id.text1)).getText().toString());
		}
		return rows;
	}

	static void choose(String row) {
		int index = rows().indexOf(row);
		// On a miss, the failure message lists the rows that were there.
		assertTrue(row + " in " + rows(), index >= 0);
		ListView list = list();
		list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
		idle();
	}

	static void type(String text) {
		views(EditText.class).get(0).setText(text);
		idle();
	}

	static <T extends Layer> List<T> layers(MainActivity activity, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Layer layer : activity.mapView.getLayerManager().getLayers()) {
			if (type.isInstance(layer)) {
				found.add(type.cast(layer));
			}
		}
		return found;
	}

	static boolean tap(Marker marker) {
		Point at = new Point(100, 100);
		// The layer point and the tap point differ by exactly the marker's offsets, so the tap
		// lands on the drawn marker image.
		boolean handled = marker.onTap(marker.getLatLong(), at, new Point(100 + marker.getHorizontalOffset(), 100 + marker.getVerticalOffset()));
		idle();
		return handled;
	}

	static LatLong center(MainActivity activity) {
		return activity.mapView.getModel().mapViewPosition.getCenter();
	}

	static void longPress(MainActivity activity, double latitude, double longitude) {
		// Long presses go straight to the tile layer with zero screen points, so only the
		// coordinates matter.
		activity.tileRendererLayer.onLongPress(new LatLong(latitude, longitude), new Point(0, 0), new Point(0, 0));
		idle();
	}

	/**
	 * Short names for the alert buttons that press takes.
	 */
	static final int OK = DialogInterface.BUTTON_POSITIVE;
	static final int NO = DialogInterface.BUTTON_NEGATIVE;
	static final int OTHER = DialogInterface.BUTTON_NEUTRAL;
}
