/*
 * Runs MapDatabaseQueries against the sample town database, laid out fresh before each test. It
 * covers city, street and house searches, the largest city, points of interest by area and by
 * type, localised type names, map listing and distance. A helper turns result lists into their
 * names, so orders and labels compare as plain lists. Every expected value comes from the sample
 * script and map, so changing that data means changing these assertions.
 */
package org.prirerel.mapyourtown;

import static org.junit.Assert.*;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.poi.AddressItem;
import app.poi.PlaceType;

@RunWith(RobolectricTestRunner.class)
public class MapDatabaseQueriesTest {
	private static final String MAP = "mapyourtown";
	private Context context;
	private File dir;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// Laying the town again before each test recreates the .smdb, so the database deleted in
		// mapsAreListedOnlyBesideTheirDatabase is back for the next test.
		dir = SampleTown.lay(context, false);
	}

	/**
	 * The query methods hand back raw lists, and each element is cast to AddressItem, so a list
	 * holding another item type fails with ClassCastException.
	 */
	private List<String> names(List items) {
		List<String> names = new ArrayList<>();
		for (Object item : items) {
			names.add(((AddressItem) item).name);
		}
		return names;
	}

	/**
	 * Every search uses the same directory and map. id names the entry the level searches under,
	 * as Riverton's id 1 for its streets, and is 0 for cities.
	 */
	private List search(SearchLevel level, SearchMode mode, long id, String text) {
		return MapDatabaseQueries.searchAddresses(context, dir, MAP, level, mode, id, text);
	}

	@Test
	public void citiesListTownsBeforeVillagesWithTheirNearestTown() {
		// Towns come first, then villages labelled with their nearest town and its distance in km,
		// written without a leading zero, as ".50 km". First50 with empty text lists everything,
		// and ByOneLetter matches on the first letter.
		assertEquals(List.of("Hillford", "Riverton", "Ashby (Riverton, 2.35 km)"), names(search(SearchLevel.City, SearchMode.First50, 0, "")));
		assertEquals(List.of("Birchend (Hillford, .50 km)"), names(search(SearchLevel.City, SearchMode.ByOneLetter, 0, "b")));
		// All matches regardless of case: "rIV" finds Riverton.
		List riverton = search(SearchLevel.City, SearchMode.All, 0, "rIV");
		assertEquals(List.of("Riverton"), names(riverton));
		assertEquals(1, ((AddressItem) riverton.get(0)).id);
		assertTrue("an empty text finds nothing", search(SearchLevel.City, SearchMode.All, 0, "").isEmpty());
	}

	@Test
	public void streetsOfOneCityWithTheirCityPart() {
		List streets = search(SearchLevel.Street, SearchMode.First50, 1, "");
		assertEquals(List.of("Main Street", "Market Street", "Mill Lane", "Station Road"), names(streets));
		// Index 2 is Mill Lane, whose detail holds its city part.
		assertEquals("Eastside", ((AddressItem) streets.get(2)).detail);
		assertEquals(List.of("Main Street", "Market Street", "Mill Lane"), names(search(SearchLevel.Street, SearchMode.ByOneLetter, 1, "m")));
		assertEquals(List.of("Market Street"), names(search(SearchLevel.Street, SearchMode.All, 1, "mar")));
		// "street" matches the second word of both names.
		assertEquals("a later word matches too", List.of("Main Street", "Market Street"), names(search(SearchLevel.Street, SearchMode.All, 1, "street")));
		// Another city id gives only that city's streets.
		assertEquals(List.of("High Street"), names(search(SearchLevel.Street, SearchMode.First50, 2, "")));
	}

	@Test
	public void buildingsInNumericOrder() {
		// Numbers sort numerically, so "10" follows "9". ByOneLetter "1" keeps both 1 and 10.
		assertEquals(List.of("1", "2", "9", "10"), names(search(SearchLevel.House, SearchMode.First50, 1, "")));
		assertEquals(List.of("1", "10"), names(search(SearchLevel.House, SearchMode.ByOneLetter, 1, "1")));
		assertTrue(MapDatabaseQueries.hasBuildings(dir, MAP, 1));
		assertFalse(MapDatabaseQueries.hasBuildings(dir, MAP, 3));
	}

	@Test
	public void largestCityHasTheMostStreets() {
		List cities = MapDatabaseQueries.loadLargestCity(dir, MAP);
		assertEquals(List.of("Riverton"), names(cities));
		assertEquals(0.04, ((AddressItem) cities.get(0)).latitude, 1e-9);
	}

	@Test
	public void pointsOfInterestWithTheirTypeAndDistance() {
		// The origin is 0.04, 0.04, then the map and language, then four bounds 0.0001 either side
		// of the origin. That box holds only the cafe at 0.04003, 0.04004, the point MapTest
		// long-presses.
		List near = MapDatabaseQueries.loadPoisInArea(dir, 0.04, 0.04, MAP, "en", 0.0401, 0.0399, 0.0401, 0.0399);
		assertEquals(List.of("Rose (Cafe)"), names(near));
		// The stored distance is the same distanceMeters value measured from the origin.
		assertEquals(MapDatabaseQueries.distanceMeters(0.04, 0.04, 0.04003, 0.04004), ((AddressItem) near.get(0)).distance, 1e-9);
		assertEquals("Cafe", ((AddressItem) near.get(0)).detail);

		// Type 1 with all bounds zero still yields every food place, including one over 4 km away.
		// A place with no name is listed by its German type alone.
		List food = MapDatabaseQueries.loadPoisByType(dir, 0.04, 0.04, MAP, "de", 1, 0, 0, 0, 0);
		List<String> foodNames = names(food);
		assertEquals(3, foodNames.size());
		assertTrue(foodNames.containsAll(List.of("Rose (Café)", "Gaststätte", "Hill Diner (Gaststätte)")));
		assertTrue(((AddressItem) food.get(foodNames.indexOf("Hill Diner (Gaststätte)"))).distance > 4000);
	}

	@Test
	public void typesInTheirOrderFallingBackToEnglish() {
		List<String> german = new ArrayList<>();
		for (Object type : MapDatabaseQueries.loadTypes(dir, MAP, "de")) {
			german.add(((PlaceType) type).name);
		}
		// Types keep their stored order, not their id order: Shops has id 2 yet comes first.
		assertEquals(List.of("Geschäfte", "Essen"), german);
		PlaceType first = (PlaceType) MapDatabaseQueries.loadTypes(dir, MAP, "fr").get(0);
		// "fr" has no names of its own, so the English name and the icon name come back.
		assertEquals("Shops", first.name);
		assertEquals("shop", first.iconName);
		assertEquals(2, first.id);
	}

	@Test
	public void mapsAreListedOnlyBesideTheirDatabase() throws Exception {
		List maps = MapDatabaseQueries.listMaps(dir, TownMapApplication.getAppId());
		assertEquals(1, maps.size());
		assertEquals("mapyourtown", ((AddressItem) maps.get(0)).detail);
		// Once the .smdb is deleted, the map is no longer listed even though its .map file stays.
		assertTrue(new File(dir, "mapyourtown.smdb").delete());
		assertTrue(MapDatabaseQueries.listMaps(dir, TownMapApplication.getAppId()).isEmpty());
	}

	@Test
	public void distanceAndAMissingDatabase() {
		// 0.01 degree of latitude at the equator is expected as 1112.2 m, within 0.1 m.
		assertEquals(1112.2, MapDatabaseQueries.distanceMeters(0, 0, 0.01, 0), 0.1);
		assertEquals(0, MapDatabaseQueries.distanceMeters(0.04, 0.04, 0.04, 0.04), 0);
		File nowhere = new File(dir, "missing");
		// A missing directory gives empty results or false rather than an exception.
		assertTrue(MapDatabaseQueries.searchAddresses(context, nowhere, MAP, SearchLevel.City, SearchMode.First50, 0, "").isEmpty());
		assertTrue(MapDatabaseQueries.loadTypes(nowhere, MAP, "en").isEmpty());
		assertFalse(MapDatabaseQueries.hasBuildings(nowhere, MAP, 1));
	}
}
