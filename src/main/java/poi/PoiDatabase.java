/*
 * Keeps the app's persistent state in two places. An SQLite file holds a favourites table, scoped
 * by map name, and a history table. A private preferences file holds the purchase flag, the rate
 * prompt counters and the map folder. getInstance hands out one shared instance bound to the
 * application context, and its constructor loads the preference values into public fields. Callers
 * change those fields directly and then persist them with savePreferences or savePurchase.
 * Favourites and history are read into fresh RouteItem and PoiItem lists and inserted one row at a
 * time, with each generated row id written back onto its item.
 */
package poi;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.poi.PoiItem;
import app.poi.RouteItem;

/**
 * The app's own data: the favourites of each map and the search history in an SQLite file, and
 * the purchase, the rate prompt's counters and the folder of the map files in the shared
 * preferences. One instance per application.
 */
public class PoiDatabase extends SQLiteOpenHelper {
	private static final String PREFERENCES = "PoiDatabase";
	/**
	 * The shared instance. It is rebuilt only when a different application context asks for it,
	 * and a rebuild rereads the preferences.
	 */
	private static PoiDatabase instance;

	private final Context context;
	/**
	 * Written only by savePurchase. savePreferences leaves it alone, so saving the rate counters
	 * can never reset a purchase.
	 */
	public boolean purchased;
	public int launchCount;
	public boolean rated;
	public boolean declined;
	/**
	 * The folder the map files are read from.
	 */
	public String storageDir;

	private PoiDatabase(Context context) {
		super(context, "poi.db", null, 1);
		this.context = context;
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		purchased = preferences.getBoolean("purchased", false);
		launchCount = preferences.getInt("launchCount", 0);
		rated = preferences.getBoolean("rated", false);
		declined = preferences.getBoolean("declined", false);
		File filesDir = context.getExternalFilesDir(null);
		// Without a saved choice the folder is the app's external files folder, or the internal
		// files folder when getExternalFilesDir returns null because no external storage is
		// available.
		storageDir = preferences.getString("storageDir", filesDir != null ? filesDir.getAbsolutePath() : context.getFilesDir().getAbsolutePath());
	}

	public static synchronized PoiDatabase getInstance(Context context) {
		// The application context is stored so that the long-lived singleton does not hold on to
		// whichever activity first asked for it.
		Context application = context.getApplicationContext();
		// A different application context gets a fresh instance, which reads the preferences
		// again.
		if (instance == null || instance.context != application) {
			instance = new PoiDatabase(application);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Because of autoincrement, SQLite never reuses an id, so ordering by id gives insertion
		// order. The map column ties each favourite to one map file.
		db.execSQL("create table favorites (id integer primary key autoincrement, map text, description text, latitude real, longitude real, code text, rank integer)");
		db.execSQL("create table history (id integer primary key autoincrement, name text, address text, latitude real, longitude real, date text, category integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void savePreferences(Context context) {
		// commit writes synchronously, so the values are stored before this returns.
		this.context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
				.putInt("launchCount", launchCount)
				.putBoolean("rated", rated)
				.putBoolean("declined", declined)
				.putString("storageDir", storageDir)
				.commit();
	}

	public void savePurchase(Context context) {
		this.context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean("purchased", purchased).commit();
	}

	/**
	 * The favourites of one map, oldest first.
	 */
	public List getFavorites(Context context, String map) {
		List favorites = new ArrayList();
		// Ordering by id gives the oldest favourite first.
		Cursor cursor = getReadableDatabase().query("favorites", null, "map = ?", new String[]{map}, null, null, "id");
		while (cursor.moveToNext()) {
			RouteItem item = new RouteItem();
			item.setId(cursor.getLong(cursor.getColumnIndex("id")));
			// The title column is not stored; the map name the rows were selected by fills it.
			item.setTitle(map);
			item.setDescription(cursor.getString(cursor.getColumnIndex("description")));
			item.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
			item.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
			item.setCode(cursor.getString(cursor.getColumnIndex("code")));
			item.setRank(cursor.getInt(cursor.getColumnIndex("rank")));
			favorites.add(item);
		}
		cursor.close();
		return favorites;
	}

	public void addFavorite(Context context, RouteItem item, String map) {
		ContentValues values = new ContentValues();
		values.put("map", map);
		values.put("description", item.getDescription());
		values.put("latitude", item.getLatitude());
		values.put("longitude", item.getLongitude());
		values.put("code", item.getCode());
		values.put("rank", item.getRank());
		// The new row id goes back onto the item, so that a later removeFavorite or updateFavorite
		// can find this row.
		item.setId(getWritableDatabase().insert("favorites", null, values));
	}

	/**
	 * Replaces the old favourite by the new one.
	 */
	public void updateFavorite(Context context, RouteItem item, RouteItem old, String map) {
		// The delete comes first and the insert second, so the replacement gets a new, larger id
		// and moves to the end of the id-ordered list. When old has no row for this map, the
		// delete removes nothing and the call simply adds.
		removeFavorite(context, old, map);
		addFavorite(context, item, map);
	}

	public void removeFavorite(Context context, RouteItem item, String map) {
		// Both id and map must match, so an item from another map deletes nothing here.
		getWritableDatabase().delete("favorites", "id = ? and map = ?", new String[]{String.valueOf(item.getId()), map});
	}

	/**
	 * Records a search result in the history.
	 */
	public void addHistory(Context context, PoiItem item) {
		ContentValues values = new ContentValues();
		values.put("name", item.getName());
		values.put("address", item.getAddress());
		values.put("latitude", item.latitude());
		values.put("longitude", item.longitude());
		values.put("date", item.getDate());
		values.put("category", item.getCategory());
		// The generated id is stored on the item so that removeHistory can later delete this row.
		item.setId(getWritableDatabase().insert("history", null, values));
	}

	/**
	 * The history, newest first.
	 */
	public List getHistory(Context context) {
		List history = new ArrayList();
		// id desc puts the most recently added entry first.
		Cursor cursor = getReadableDatabase().query("history", null, null, null, null, null, "id desc");
		while (cursor.moveToNext()) {
			PoiItem item = new PoiItem();
			item.setId(cursor.getLong(cursor.getColumnIndex("id")));
			item.setName(cursor.getString(cursor.getColumnIndex("name")));
			item.setAddress(cursor.getString(cursor.getColumnIndex("address")));
			item.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
			item.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
			item.setDate(cursor.getString(cursor.getColumnIndex("date")));
			item.setCategory(cursor.getInt(cursor.getColumnIndex("category")));
			history.add(item);
		}
		cursor.close();
		return history;
	}

	public void removeHistory(Context context, PoiItem item) {
		// History rows are matched by id alone; unlike favourites, they have no map scope.
		getWritableDatabase().delete("history", "id = ?", new String[]{String.valueOf(item.getId())});
	}
}
