/*
 * Checks the point database through its shared instance. Favourites are kept apart by map name,
 * then updated and removed. History reads back newest first and can be removed item by item.
 * Preferences and the purchase flag are saved and then read back by a second instance.
 */
package poi;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.ContextWrapper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.poi.PoiItem;
import app.poi.RouteItem;

@RunWith(RobolectricTestRunner.class)
public class PoiDatabaseTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Only description, latitude and rank vary; longitude and code are the same for every
	 * favourite built here.
	 */
	private static RouteItem favorite(String description, double latitude, int rank) {
		RouteItem item = new RouteItem();
		item.setDescription(description);
		item.setLatitude(latitude);
		item.setLongitude(0.04);
		item.setCode("2026-12-13 10:00:00");
		item.setRank(rank);
		return item;
	}

	@Test
	public void favouritesAreKeptPerMapUpdatedAndRemoved() {
		PoiDatabase database = PoiDatabase.getInstance(context);
		assertSame(database, PoiDatabase.getInstance(context));
		database.addFavorite(context, favorite("Home", 0.041, 3), "mapyourtown");
		database.addFavorite(context, favorite("Work", 0.042, 1), "mapyourtown");
		// This favourite belongs to another map name, so the counts below show each map's list
		// kept apart.
		database.addFavorite(context, favorite("Elsewhere", 0.01, 1), "othertown");
		List favorites = database.getFavorites(context, "mapyourtown");
		assertEquals(2, favorites.size());
		RouteItem home = (RouteItem) favorites.get(0);
		assertEquals("Home", home.getDescription());
		assertEquals(3, home.getRank());
		assertEquals(0.041, home.getLatitude(), 0);

		// The update takes the new values and the stored item. Afterwards the edited entry reads
		// back second, so [Home, Work] becomes [Work, Home, garden].
		database.updateFavorite(context, favorite("Home, garden", 0.041, 5), home, "mapyourtown");
		favorites = database.getFavorites(context, "mapyourtown");
		assertEquals(2, favorites.size());
		RouteItem updated = (RouteItem) favorites.get(1);
		assertEquals("Home, garden", updated.getDescription());
		assertEquals(5, updated.getRank());

		// favorites.get(0) is now Work; removing it under the wrong map name must leave both
		// entries.
		database.removeFavorite(context, (RouteItem) favorites.get(0), "othertown");
		assertEquals("another map's removal leaves it", 2, database.getFavorites(context, "mapyourtown").size());
		database.removeFavorite(context, (RouteItem) favorites.get(0), "mapyourtown");
		assertEquals(1, database.getFavorites(context, "mapyourtown").size());
		assertEquals(1, database.getFavorites(context, "othertown").size());
	}

	@Test
	public void historyIsNewestFirstAndRemovable() {
		PoiDatabase database = PoiDatabase.getInstance(context);
		for (String name : new String[]{"Rose (Cafe)", "Main Street"}) {
			PoiItem item = new PoiItem();
			item.setName(name);
			item.setLatitude(0.04);
			item.setLongitude(0.04);
			item.setCategory(2);
			// The items are added in this order, so Main Street, added last, is expected first.
			database.addHistory(context, item);
		}
		List history = database.getHistory(context);
		assertEquals("Main Street", ((PoiItem) history.get(0)).getName());
		assertEquals(2, ((PoiItem) history.get(1)).getCategory());
		database.removeHistory(context, (PoiItem) history.get(0));
		history = database.getHistory(context);
		assertEquals(1, history.size());
		assertEquals("Rose (Cafe)", ((PoiItem) history.get(0)).getName());
	}

	@Test
	public void preferencesAreReadBackByANewInstance() {
		PoiDatabase database = PoiDatabase.getInstance(context);
		assertFalse(database.purchased);
		assertEquals(context.getExternalFilesDir(null).getAbsolutePath(), database.storageDir);
		database.launchCount = 4;
		database.declined = true;
		database.storageDir = "/storage/card";
		// Preferences and the purchase flag are saved by separate calls, and the second instance
		// is checked for both.
		database.savePreferences(context);
		database.purchased = true;
		database.savePurchase(context);

		// A wrapper whose application context is itself is not the context the first instance was
		// made for. The test expects a new instance here, and the values asserted on it are the
		// ones saved above.
		PoiDatabase again = PoiDatabase.getInstance(new ContextWrapper(context) {
			@Override
			public Context getApplicationContext() {
				return this;
			}
		});
		assertNotSame(database, again);
		assertEquals(4, again.launchCount);
		assertTrue(again.declined);
		// rated was never set, so it keeps its default.
		assertFalse(again.rated);
		assertEquals("/storage/card", again.storageDir);
		assertTrue(again.purchased);
	}
}
