/*
 * Starts the app on the sample town under Robolectric with native graphics and lets it run for
 * about two seconds while drawing the window into a bitmap. It then prints the map file, centre,
 * zoom, layers, drawer titles and ad banner text, and writes the last frame as a PNG. It asserts
 * nothing; its results are the printout and the picture.
 */
package org.prirerel.mapyourtown;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.map.layer.Layer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import drawer.NavDrawerItem;

/**
 * The start command (see README): starts the app on the sample town, prints what the screen
 * shows and saves a picture of it as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTown {

	@Test
	public void start() throws Exception {
		File dir = SampleTown.lay(RuntimeEnvironment.getApplication(), true);
		// setup() takes the activity through create, start and resume until it is visible, so the
		// decor view is laid out and has a size for the bitmap.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The map is drawn by its own threads, each frame handed to the screen when it is drawn.
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		// The loop runs forty rounds of 50 ms. Each real sleep gives the map's threads time to
		// render, and idling the main looper for the same span runs the tasks they post. Each draw
		// paints over the same bitmap, so only the final frame is kept.
		for (int i = 0; i < 40; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			screen.draw(new Canvas(bitmap));
		}
		System.out.println("Map files in " + dir);
		System.out.println("Map: " + activity.currentMap.detail + ".map, centre " + activity.mapView.getModel().mapViewPosition.getCenter()
				+ ", zoom " + activity.mapView.getModel().mapViewPosition.getZoomLevel());
		for (Layer layer : activity.mapView.getLayerManager().getLayers()) {
			System.out.println("Layer: " + layer.getClass().getName());
		}
		ListAdapter drawer = ((ListView) Screen.view(activity, "list_slidermenu")).getAdapter();
		for (int i = 0; i < drawer.getCount(); i++) {
			System.out.println("Drawer: " + ((NavDrawerItem) drawer.getItem(i)).title);
		}
		ViewGroup main = (ViewGroup) Screen.view(activity, "mainLayout");
		for (int i = 0; i < main.getChildCount(); i++) {
			// Only direct children of mainLayout are checked for a banner.
			if (main.getChildAt(i) instanceof AdView) {
				System.out.println("Ad banner: " + ((AdView) main.getChildAt(i)).getText());
			}
		}
		// The relative path resolves against the working directory of the test run.
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + png.getAbsolutePath() + " (" + screen.getWidth() + "x" + screen.getHeight() + ")");
	}
}
