/*
 * Builds fresh fixtures from paths relative to the working directory. The map is copied over any
 * old one, and the search database is rebuilt by running a SQL script statement by statement. The
 * routing graph is imported once into a shared build folder, then copied into the app directory
 * each time it is asked for.
 */
package org.prirerel.mapyourtown;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.graphhopper.GraphHopper;
import com.graphhopper.reader.osm.GraphHopperOSM;
import com.graphhopper.routing.util.EncodingManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import poi.PoiDatabase;

/**
 * Lays the sample town into the app's data directory as a user copies the map files: the map,
 * the search database made from town/mapyourtown.sql and, if asked, the routing graph imported
 * from town/town.osm.
 */
public final class SampleTown {
	/**
	 * This cache is shared by every test in the JVM. Its properties file marks a finished import.
	 */
	private static final Path GRAPH = Paths.get("target/sample-graph");

	public static File lay(Context context, boolean withGraph) throws IOException {
		File dir = new File(PoiDatabase.getInstance(context).storageDir);
		dir.mkdirs();
		Files.copy(Paths.get("../shared/sample/town.map"), new File(dir, "mapyourtown.map").toPath(), StandardCopyOption.REPLACE_EXISTING);
		File smdb = new File(dir, "mapyourtown.smdb");
		// Deleting first makes the script run on an empty database instead of adding its rows a
		// second time.
		smdb.delete();
		SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(smdb, null);
		String script = new String(Files.readAllBytes(Paths.get("src/test/resources/town/mapyourtown.sql")), StandardCharsets.UTF_8);
		// Whole-line "--" comments are stripped, then the text is split on semicolons. So no
		// statement may hold a semicolon of its own, and blank pieces are skipped.
		for (String statement : script.replaceAll("(?m)^--.*$", "").split(";")) {
			if (!statement.trim().isEmpty()) {
				database.execSQL(statement);
			}
		}
		database.close();
		if (withGraph) {
			copyGraph(new File(dir, "graph").toPath());
		}
		return dir;
	}

	/**
	 * Being synchronized keeps two callers from importing into GRAPH at once. The import has CH
	 * off and encodes car, bike and foot.
	 */
	private static synchronized void copyGraph(Path target) throws IOException {
		if (!Files.exists(GRAPH.resolve("properties"))) {
			GraphHopper hopper = new GraphHopperOSM().forMobile();
			hopper.setDataReaderFile("src/test/resources/town/town.osm");
			hopper.setGraphHopperLocation(GRAPH.toString());
			hopper.setEncodingManager(new EncodingManager("car,bike,foot"));
			hopper.setCHEnabled(false);
			hopper.importOrLoad();
			hopper.close();
		}
		Files.createDirectories(target);
		// Files.list does not descend into subfolders, so only files directly in GRAPH are copied.
		try (Stream<Path> files = Files.list(GRAPH)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Files.copy(file, target.resolve(file.getFileName()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}
}
