/*
 * Checks what MainActivity shows right after start under Robolectric. With the sample town laid
 * out, it shows the town map, a six-entry drawer, both zoom buttons and a banner ad. Without
 * laying the town first, no map or layers are loaded and a toast is shown.
 */
package org.prirerel.mapyourtown;

import static org.junit.Assert.*;
import static org.prirerel.mapyourtown.Screen.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startShowsTheTownMapWithZoomDrawerAndBanner() throws Exception {
		// start(false) copies the map and search database before the activity is built, but no
		// routing graph, so the map comes from the fresh files.
		MainActivity activity = start(false);
		TileRendererLayer tiles = layers(activity, TileRendererLayer.class).get(0);
		assertEquals("mapyourtown", activity.currentMap.detail);
		LatLong center = center(activity);
		// The centre must lie inside the map file's bounding box. Latitude 0.04 is where
		// MapDatabaseQueriesTest finds Riverton, the largest town.
		assertTrue(tiles.getMapDataStore().boundingBox().contains(center));
		assertEquals(0.04, center.latitude, 1e-6);
		assertEquals(6, ((ListView) view(activity, "list_slidermenu")).getAdapter().getCount());
		assertEquals(View.VISIBLE, view(activity, "zoomin").getVisibility());
		assertEquals(View.VISIBLE, view(activity, "zoomout").getVisibility());
		ViewGroup main = (ViewGroup) view(activity, "mainLayout");
		// The banner is expected as the last child of the main layout.
		assertTrue(main.getChildAt(main.getChildCount() - 1) instanceof AdView);
	}

	@Test
	public void startWithoutMapFilesShowsNoMap() throws Exception {
		// The sample town is not laid out here, and the controller is kept so the lifecycle can be
		// wound down at the end.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		assertNull(activity.currentMap);
		assertNull(activity.tileRendererLayer);
		assertEquals(0, activity.mapView.getLayerManager().getLayers().size());
		assertNotNull("the app says so", ShadowToast.getLatestToast());
		controller.pause().stop().destroy();
	}
}
