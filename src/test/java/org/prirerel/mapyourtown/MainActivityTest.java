package org.prirerel.mapyourtown;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	static View view(MainActivity activity, String name) throws Exception {
		return activity.findViewById(app.storage.ResourceLookup.viewId(name));
	}

	static MainActivity start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void startShowsTheTownMapWithZoomDrawerAndBanner() throws Exception {
		SampleTown.lay(RuntimeEnvironment.getApplication(), false);
		MainActivity activity = start();
		TileRendererLayer tiles = null;
		for (Layer layer : activity.mapView.getLayerManager().getLayers()) {
			if (layer instanceof TileRendererLayer) {
				tiles = (TileRendererLayer) layer;
			}
		}
		assertNotNull(tiles);
		assertEquals("mapyourtown", activity.currentMap.detail);
		LatLong center = activity.mapView.getModel().mapViewPosition.getCenter();
		assertTrue(tiles.getMapDataStore().boundingBox().contains(center));
		assertEquals(0.04, center.latitude, 1e-6);
		assertEquals(6, ((ListView) view(activity, "list_slidermenu")).getAdapter().getCount());
		assertEquals(View.VISIBLE, view(activity, "zoomin").getVisibility());
		assertEquals(View.VISIBLE, view(activity, "zoomout").getVisibility());
		boolean banner = false;
		ViewGroupWalker: for (int i = 0; i < ((android.view.ViewGroup) view(activity, "mainLayout")).getChildCount(); i++) {
			if (((android.view.ViewGroup) view(activity, "mainLayout")).getChildAt(i) instanceof AdView) {
				banner = true;
			}
		}
		assertTrue(banner);
	}

	@Test
	public void startWithoutMapFilesShowsNoMap() throws Exception {
		MainActivity activity = start();
		assertNull(activity.currentMap);
		assertNull(activity.tileRendererLayer);
		assertTrue(activity.mapView.getLayerManager().getLayers().size() == 0);
	}
}
