/*
 * Robolectric tests for the storage list and a set of small utilities: volumes and their
 * availability, the typeface cache, the debug logger, view string lookup, free-space queries, dp
 * conversion and random strings. setUp mounts emulated external storage and registers fake disk
 * statistics for its root, and the storage tests read those statistics back.
 */
package app.storage;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;



import java.io.File;

import org.achartengine.GraphicalView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import ui.text.TypefaceCache;
import ui.text.ViewStringHelper;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
	private Context context;
	private String mainPath;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		mainPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
		// The volume has 100 blocks in total, with 30 free and 30 available. The used-bytes check
		// below shows a block size of 4096 bytes.
		ShadowStatFs.registerStats(mainPath, 100, 30, 30);
	}

	@Test
	public void storageListShowsAVolumePerRowWithItsPieAndChecksTheQueriedOne() throws Exception {
		// The queried path lies under the main volume, so that volume's row must be the checked
		// one.
		StorageListAdapter adapter = new StorageListAdapter(context, mainPath + "Android/data/files");
		assertEquals(1, adapter.getCount());
		StorageVolume volume = adapter.getEntry(0);
		assertEquals(mainPath, volume.path);
		// 100 − 30 = 70 used blocks, times 4096 bytes.
		assertEquals(70 * 4096L, volume.usedBytes);

		FrameLayout parent = new FrameLayout(context);
		View row = adapter.getView(0, null, parent);
		TextView total = row.findViewById(ResourceLookup.viewId("storage_listview_text_total_memory"));
		TextView free = row.findViewById(ResourceLookup.viewId("storage_listview_text_free_memory"));
		assertEquals("Total memory " + volume.totalText, total.getText().toString());
		assertEquals("Free memory " + volume.freeText, free.getText().toString());
		LinearLayout chart = row.findViewById(ResourceLookup.viewId("storage_listview_chart"));
		assertTrue(chart.getChildAt(0) instanceof GraphicalView);
		assertTrue(((CheckBox) row.findViewById(ResourceLookup.viewId("storage_listview_chk"))).isChecked());

		View header = adapter.getHeaderView(0, null, parent);
		assertEquals("Internal storage", ((TextView) header.findViewById(ResourceLookup.viewId("text1"))).getText().toString());
		// The header id is the hash of the header text.
		assertEquals("Internal storage".hashCode(), adapter.getHeaderId(0));

		// A path that lies on no listed volume leaves the row unchecked.
		View other = new StorageListAdapter(context, "/elsewhere").getView(0, null, parent);
		assertFalse(((CheckBox) other.findViewById(ResourceLookup.viewId("storage_listview_chk"))).isChecked());

		// The free blocks change to 80, so a new adapter's volume gets a different free text.
		ShadowStatFs.registerStats(mainPath, 100, 80, 80);
		StorageListAdapter elsewhere = new StorageListAdapter(context, "/elsewhere");
		// Passed back as the recycled view, the old row must be reused and refilled: the free text
		// changes, the chart is replaced rather than added to (still one child), and the checkbox
		// is cleared.
		assertSame("a recycled row shows its new volume", row, elsewhere.getView(0, row, parent));
		assertEquals("Free memory " + elsewhere.getEntry(0).freeText, free.getText().toString());
		assertNotEquals(volume.freeText, elsewhere.getEntry(0).freeText);
		assertEquals(1, chart.getChildCount());
		assertFalse(((CheckBox) row.findViewById(ResourceLookup.viewId("storage_listview_chk"))).isChecked());
	}

	@Test
	public void unmountedStorageListsNoMainVolume() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// With external storage removed, the finder lists no volumes. The instance initializer
		// supplies the context before getVolumes is called.
		assertEquals(0, new StorageVolumeFinder() {{
			setContext(context);
		}}.getVolumes().size());
	}

	@Test
	public void volumeOfAMissingPathIsUnavailable() {
		// The path does not exist, so after binding a context the volume is unavailable and its
		// free text is "?".
		StorageVolume volume = new StorageVolume("card", "/no/such/card/", "", "");
		volume.bindContext(context);
		assertFalse(volume.available);
		assertEquals("?", volume.freeText);
		assertTrue(new StorageVolume("data", "/data", "", "").checkAvailable());
	}

	@Test
	public void typefaceOfTheIconFontIsLoadedOnce() throws Exception {
		int fontRes = ResourceLookup.stringId("font_icons");
		Typeface typeface = TypefaceCache.getTypeface(context, fontRes);
		assertNotNull(typeface);
		// Getting the same instance on the second call shows the typeface is cached per resource.
		assertSame(typeface, TypefaceCache.getTypeface(context, fontRes));
	}

	@Test
	public void debugLoggerFormatsOnlyWhileEnabled() {
		DebugLogger.logDebug("%s: %s", "MainActivity.onCreate", "Creating IAB helper");
		ShadowLog.LogItem item = ShadowLog.getLogsForTag("TownOfflineMap").get(0);
		assertEquals("MainActivity.onCreate: Creating IAB helper", item.msg);
		// While logging is disabled the message is never formatted, so "%d" with a string argument
		// does not throw and no second log line appears. The finally block restores the flag for
		// the other tests.
		DebugConfig.enabled = false;
		try {
			DebugLogger.logDebug("%d", "not a number");
			assertEquals(1, ShadowLog.getLogsForTag("TownOfflineMap").size());
		} finally {
			DebugConfig.enabled = true;
		}
	}

	@Test
	public void stringOfAViewOnlyWithContextAndView() throws Exception {
		int res = ResourceLookup.stringId("storage_card");
		// A null context or a null view gives null instead of a string.
		assertEquals("SD card", ViewStringHelper.getStringOrNull(context, new View(context), res));
		assertNull(ViewStringHelper.getStringOrNull(null, new View(context), res));
		assertNull(ViewStringHelper.getStringOrNull(context, null, res));
	}

	@Test
	public void availableBytesOnlyForADirectory() throws Exception {
		// A missing path and a plain file both give −1; only a directory gets its statistics read.
		assertEquals(-1, StorageUtils.availableBytes(new File("/no/such/dir")));
		File file = File.createTempFile("storage", ".txt");
		assertEquals(-1, StorageUtils.availableBytes(file));
		// With 10 blocks, 5 free and 4 available, the result counts available blocks: 4 × 4096
		// bytes.
		ShadowStatFs.registerStats(file.getParentFile(), 10, 5, 4);
		assertEquals(4 * 4096L, StorageUtils.availableBytes(file.getParentFile()));
	}

	@Test
	@Config(qualifiers = "xxhdpi")
	public void dpToPixelsScalesByDensity() {
		// xxhdpi has a density of 3, so 10 dp becomes 30 px.
		assertEquals(30f, DensityUtils.dpToPixels(10, context), 0.001f);
	}

	@Test
	public void randomStringsUseDigitsAndLowerCaseLetters() {
		String text = new RandomStringGenerator(36).nextString();
		// The 36 characters are drawn from digits and lower-case letters. A second generator
		// produces a different string, and a length of 0 is rejected.
		assertTrue(text.matches("[0-9a-z]{36}"));
		assertNotEquals(text, new RandomStringGenerator(36).nextString());
		try {
			new RandomStringGenerator(0);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
