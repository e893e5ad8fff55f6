/*
 * Opens a per-map SQLite file (the map name plus ".smdb" in a given folder), runs one query, turns
 * the rows into AddressItem or PlaceType lists, and closes the database before returning. Each
 * method that reads a database opens and closes its own connection, so calls share no state and
 * need no order. Address search runs in three steps: searchAddresses picks the SQL by mode and
 * level, readAddresses maps the cursor rows, and the list is then sorted by sortCities or by name.
 * POI and type queries pick a localized name column through hasColumn, falling back to "en", and
 * POI rows get a great-circle distance from distanceMeters. Open and query errors are caught, and
 * the method returns what it has so far, often an empty list or false.
 */
package org.prirerel.mapyourtown;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import app.poi.AddressItem;
import app.poi.PlaceType;
import app.storage.ResourceLookup;

/**
 * Declared abstract and holding only static methods, so it is used without an instance.
 */
public abstract class MapDatabaseQueries {


    /**
     * Returns AddressItem rows for one level of the city, street and house hierarchy: selectedId
     * is the city id for Street searches, the street id for House searches, and is not read for
     * City. If the database cannot be opened, the empty list comes back at once; a later exception
     * closes the database and returns the list as it stood.
     */
    public static ArrayList searchAddresses(Context context, File databasePath, String mapFileName, SearchLevel searchLevel, SearchMode searchMode, long selectedId, String searchText) {

        ArrayList addressList = new ArrayList();
        SQLiteDatabase database = null;
        try {
            database = SQLiteDatabase.openDatabase(databasePath + File.separator + mapFileName + ".smdb", null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
         } catch (Exception e) {
            return addressList;
        }

        try {
            /* verify, if database supports nearest cities for villages and hamlets */
            boolean citiesVH = hasColumn(database, "city", "nearestcity");
            Cursor cursor = null;
            String sql = "";
            String[] selectionArgs = null;

            switch (searchMode) {
                case All:
                    switch (searchLevel) {
                        case City:
                            if (citiesVH) {
                                // With the nearest-city columns, villages and hamlets are included
                                // and the result is capped at 200 rows; the SQL order does not
                                // matter because sortCities reorders the list afterwards.
                                sql = "select id, name,name as Additionally,longitude,latitude,city_type,nearestcity,nearestcitydistance from city where (name LIKE ? OR Additionally LIKE ?) and city_type in ('town','city','village','hamlet')  LIMIT 200";
                            } else {
                                sql = "select id, name,name as Additionally,longitude,latitude,city_type from city where city_type in ('town','city') and (name LIKE ? OR Additionally LIKE ?) order by name  ASC";
                            }
                            // Capitalises only the first character and lowercases the rest, e.g.
                            // "nEW york" becomes "New york". The first letter is taken after
                            // trimming. An empty or blank searchText throws here, the catch closes
                            // the database and an empty list is returned.
                            searchText=searchText.trim().substring(0,1).toUpperCase()+ searchText.trim().substring(1).toLowerCase();
                            // The first pattern finds the text at the start of a later word and
                            // the second at the start of the name. For example, "york" becomes
                            // "York", so "% York%" matches "New York" and "York%" matches
                            // "Yorkshire". Additionally is only an alias of name, so both patterns
                            // test the same column.
                            selectionArgs = new String[]{"% " + searchText + "%", searchText + "%"};
                            break;
                        case Street:
                            // selectedId is the city id here and is concatenated into the SQL as a
                            // number; only searchText goes through placeholders.
                            sql = "select id, name,citypart,name as Additionally,longitude,latitude from street where city=" + selectedId + " and (name LIKE ? OR Additionally LIKE ?) LIMIT 200";
                            // Same normalisation and the same two patterns as in the City case.
                            searchText=searchText.trim().substring(0,1).toUpperCase()+ searchText.trim().substring(1).toLowerCase();
                            selectionArgs = new String[]{"% " + searchText + "%", searchText + "%"};
                            break;
                    }
                    break;
                case ByOneLetter:
                    switch (searchLevel) {
                        case City:
                            if (citiesVH) {
                                sql = "select id, name,name as Additionally,longitude,latitude,city_type,nearestcity,nearestcitydistance from city where name LIKE ? and city_type in ('town','city','village','hamlet')  LIMIT 200";
                            } else {
                                sql = "select id, name,name as Additionally,longitude,latitude,city_type from city where city_type in ('town','city') and (name LIKE ? OR Additionally LIKE ?) order by name  ASC LIMIT 200";
                            }
                            // Single-letter browsing matches names that start with the upper-cased
                            // text, e.g. "b" gives the pattern "B%".
                            selectionArgs = new String[]{searchText.toUpperCase() + "%"};
                            break;
                        case Street:
                            sql = "select id, name,citypart,name as Additionally,longitude,latitude from street where city=" + selectedId + " and name LIKE ?    LIMIT 200";
                            selectionArgs = new String[]{searchText.toUpperCase() + "%"};
                            break;
                        case House:
                            // CAST orders house numbers numerically, so "2" comes before "10", and
                            // "10a" sorts as 10 because SQLite casts the leading digits.
                            sql = "select * from building where street =" + selectedId + " and name LIKE ? order by CAST(name AS INTEGER)  ASC";
                            selectionArgs = new String[]{searchText.toUpperCase() + "%"};
                            break;
                    }
                    break;
                case First50:
                    switch (searchLevel) {
                        case City:
                            if (citiesVH) {
                                // The initial list holds the settlements with the most streets: up
                                // to 3500 city ids ranked by street count, keeping only the four
                                // settlement types.
                                sql = "select * from city where ID in (select city from street group by city order by count(city) desc LIMIT 3500) and city_type in ('town','city','village','hamlet')";
                            } else {
                                // Without the nearest-city columns, only towns and cities are
                                // listed, alphabetically, up to 2500 rows.
                                sql = "select * from city where city_type in ('town','city') order by name  ASC LIMIT 2500";
                            }
                            selectionArgs = new String[0];
                            break;
                        case Street:
                            // Every street of the selected city, up to 800, with no text filter.
                            sql = "select * from street where city =" + selectedId + "  LIMIT 800";
                            selectionArgs = new String[0];
                            break;
                        case House:
                            sql = "select * from building where street =" + selectedId + " order by CAST(name AS INTEGER)";
                            selectionArgs = new String[0];
                            break;
                    }
                    break;
            }

            cursor = database.rawQuery(sql, selectionArgs);

            // readAddresses also closes the cursor.
            addressList = readAddresses(context, cursor, databasePath, mapFileName, searchLevel);

            // Cities are grouped by their detail text and then by name. Streets are sorted by name
            // alone. House rows keep the numeric order from the SQL.
            if (searchLevel == SearchLevel.City) {
                sortCities(addressList);
            }
            if (searchLevel == SearchLevel.Street) {
                Collections.sort(addressList, new Comparator<AddressItem>() {
                    @Override
                    public int compare(AddressItem o1, AddressItem o2) {
                        return o1.name.compareTo(o2.name);
                    }
                });
            }
            // Closed here only on success; the catch below closes it on any failure after opening.
            database.close();
        } catch (Exception e) {
            if (database != null) database.close();
        }

        return addressList;
    }


    /**
     * Returns the city with the most street rows as a list of at most one item (LIMIT 1), holding
     * its id, name and coordinates. An unopenable file or a query error gives an empty list.
     */
    public static ArrayList loadLargestCity( File databasePath, String mapFileName) {

        ArrayList cityList = new ArrayList();
        SQLiteDatabase database = null;
        try {
            database = SQLiteDatabase.openDatabase(databasePath + File.separator + mapFileName + ".smdb", null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (Exception e) {
            return cityList;
        }

        try {
            // The format string has no placeholders, so the SQL is used as written.
            String sql = String.format("select * from city where id in  (select city  from street group by city order by count(city) desc LIMIT 1)");

            Cursor cursor = database.rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {

                    double longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
                    double latitude  = cursor.getDouble(cursor.getColumnIndex("latitude"));

                    AddressItem address = new AddressItem();
                    address.id = cursor.getLong(cursor.getColumnIndex("id"));
                    address.name = cursor.getString(cursor.getColumnIndex("name"));
                    address.longitude = longitude;
                    address.latitude = latitude;
                    cityList.add(address);
                }
                cursor.close();
            }

            database.close();
        } catch (Exception e) {
            if (database != null) database.close();
        }
        return cityList;
    }


    /**
     * Loads the POIs whose coordinates fall inside the box from lowLatitude to upLatitude and from
     * lowLongitude to upLongitude, with both ends included by BETWEEN. Each item is tagged with a
     * localized type name and its distance in meters from the device position.
     */
    public static ArrayList loadPoisInArea(File databasePath, double devicelatitude, double devicelongitude,
                                           String mapFileName, String language, double upLatitude, double lowLatitude, double upLongitude, double lowLongitude) {

        ArrayList poiList = new ArrayList();
        SQLiteDatabase database;
        try {
            database = SQLiteDatabase.openDatabase(databasePath + File.separator + mapFileName + ".smdb", null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (Exception e) {
            return poiList;
        }

        try {
            // The bounds are concatenated as numbers, and %s is left for the type-name column
            // chosen below. The box comes from intersecting the ids inside the latitude band with
            // those inside the longitude band. The join keeps only POIs whose typeid and subtype
            // both match a poitype row.
            String sql = "select  p.*, t.%s as TypeName from Poi as p, poitype as t where p.id in  (   select id from poi where latitude between " + lowLatitude + " and " + upLatitude + "  intersect   select id from poi where longitude between " + lowLongitude + " and " + upLongitude + " ) and t.typeid=p.typeid and p.subtype = t.tagvalue";

            String formattedSql;
            // Uses the poitype column named after the language code when it exists, otherwise the
            // "en" column.
            if (hasColumn(database, "poitype", language)) {
                formattedSql = String.format(sql, language);
            } else {
                formattedSql = String.format(sql, "en");
            }
            Cursor cursor = database.rawQuery(formattedSql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {

                    double longitude = cursor.getDouble(cursor.getColumnIndex("Longitude"));
                    double latitude = cursor.getDouble(cursor.getColumnIndex("Latitude"));

                    AddressItem address = new AddressItem();
                    // distanceMeters takes latitude first, so both points are passed as latitude,
                    // longitude pairs.
                    address.distance = distanceMeters(devicelatitude, devicelongitude, latitude, longitude);
                    // Unnamed POIs show only the type name, while named ones show both; e.g. name
                    // "Central" and type "Park" give "Central (Park)". detail always gets the type
                    // name.
                    if (cursor.getString(cursor.getColumnIndex("name")).length() == 0) {
                        address.name = cursor.getString(cursor.getColumnIndex("TypeName")).toString();
                        address.detail = cursor.getString(cursor.getColumnIndex("TypeName")).toString();
                    } else {
                        address.name = cursor.getString(cursor.getColumnIndex("name")).toString() + " (" + cursor.getString(cursor.getColumnIndex("TypeName")).toString() + ")";
                        address.detail = cursor.getString(cursor.getColumnIndex("TypeName")).toString();
                    }
                    address.longitude = longitude;
                    address.latitude = latitude;
                    poiList.add(address);
                }
                cursor.close();
            }

            database.close();

        } catch (Exception e) {
            if (database != null) database.close();
        }

        return poiList;
    }

    /**
     * Works like loadPoisInArea but selects every POI of the given type id, with no coordinate
     * filter in the SQL. The id is formatted into the SQL as a number.
     */
    public static ArrayList loadPoisByType(File databasePath, double devicelatitude, double devicelongitude, String mapFileName,
                                     String language, int id, double upLatitude, double lowLatitude, double upLongitude, double lowLongitude) {

        ArrayList poiList = new ArrayList();
        SQLiteDatabase database;
        try {
            database = SQLiteDatabase.openDatabase(databasePath + File.separator+ mapFileName + ".smdb", null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (Exception e) {
            return poiList;
        }

        try {
            String sql;
            if (hasColumn(database, "poitype", language)) {
                // The two branches differ only in the type-name column that is selected.
                sql = String.format("select  p.*, t.%s as TypeName from Poi as p, poitype as t where p.typeid=%s and t.typeid=p.typeid and p.subtype = t.tagvalue", language, id);
            } else {
                sql = String.format("select  p.*, t.%s as TypeName from Poi as p, poitype as t where p.typeid=%s and t.typeid=p.typeid and p.subtype = t.tagvalue", "en", id);

            }

            Cursor cursor = database.rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {

                    double longitude = cursor.getDouble(cursor.getColumnIndex("Longitude"));
                    double latitude = cursor.getDouble(cursor.getColumnIndex("Latitude"));

                    AddressItem address = new AddressItem();

                    address.distance = distanceMeters(devicelatitude, devicelongitude, latitude, longitude);

                    if (cursor.getString(cursor.getColumnIndex("name")).length() == 0) {
                        address.name = cursor.getString(cursor.getColumnIndex("TypeName")).toString();
                        address.detail = cursor.getString(cursor.getColumnIndex("TypeName")).toString();
                    } else {
                        address.name = cursor.getString(cursor.getColumnIndex("name")).toString() + " (" + cursor.getString(cursor.getColumnIndex("TypeName")).toString() + ")";
                        address.detail = cursor.getString(cursor.getColumnIndex("TypeName")).toString();
                    }
                    address.longitude = longitude;
                    address.latitude = latitude;
                    poiList.add(address);
                }
                cursor.close();
            }



            database.close();

        } catch (Exception e) {
            if (database != null) database.close();
        }

        return poiList;
    }

    /**
     * The rows follow the ordershow column.
     */
    public static ArrayList loadTypes(File databasePath, String mapFileName, String language) {

        // Builds one PlaceType per row of Types, holding the localized name (or the "en"
        // fallback), the icon name and the id. Any open or query failure stops the loop, and the
        // list returns as it stood.
        ArrayList poiTypeList = new ArrayList();
        SQLiteDatabase database = null;
        try {
            database = SQLiteDatabase.openDatabase(databasePath + File.separator + mapFileName + ".smdb", null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            String sql;
            Cursor cursor;
            // Picks the Types column named after the language when present, otherwise "en".
            if (hasColumn(database, "Types", language)) {
                sql = "SELECT %s as TypeName, nameicon as NameIcon, id as ID FROM  Types ORDER BY ordershow ASC";
                cursor = database.rawQuery(String.format(sql, language), new String[]{});
            } else {
                sql = "SELECT %s as TypeName, nameicon as NameIcon, id as ID FROM  Types ORDER BY ordershow ASC";
                cursor = database.rawQuery(String.format(sql, "en"), new String[]{});
            }

            if (cursor != null) {
                while (cursor.moveToNext()) {

                    PlaceType ti = new PlaceType();

                    ti.name = cursor.getString(cursor.getColumnIndex("TypeName")).toString();

                    ti.iconName = cursor.getString(cursor.getColumnIndex("NameIcon")).toString();

                    ti.id = cursor.getInt(cursor.getColumnIndex("ID"));


                    poiTypeList.add(ti);
                }
                cursor.close();
            }
            database.close();
        } catch (Exception e) {
            if (database != null) database.close();
        }

        return poiTypeList;
    }

    /**
     * Counts the building rows of the street. The result is true only when at least one exists,
     * and false on any open or query failure.
     */
    public static boolean hasBuildings(File databasePath, String mapFileName, long streetId) {
        boolean result = false;
        SQLiteDatabase database = null;
        try {
            database = SQLiteDatabase.openDatabase(databasePath + File.separator +mapFileName + ".smdb", null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            Cursor cursor = database.rawQuery("select count(*) as cnt from building where street=" + streetId, new String[]{});
            if (cursor.moveToFirst()) {
                if (cursor.getInt(cursor.getColumnIndex("cnt")) > 0) {
                    result = true;
                }
            }
            cursor.close();
            database.close();

        } catch (Exception e) {
            if (database != null) database.close();
        }
        return result;
    }


    /**
     * Maps each cursor row to an AddressItem holding the name, the coordinates and, when an id
     * column exists, the id, then closes the cursor. detail starts empty and can be replaced by
     * the nearest-city name at City level, or by citypart when that column is present.
     */
    private static ArrayList readAddresses(Context context, Cursor cursor, File databasePath, String mapFileName, SearchLevel searchLevel) {

        ArrayList addressList = new ArrayList();

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    double longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
                    double latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));

                    AddressItem address = new AddressItem();
                    if(cursor.getColumnIndex("id")!=-1)
                        address.id = cursor.getLong(cursor.getColumnIndex("id"));
                    address.name = cursor.getString(cursor.getColumnIndex("name"));
                    address.detail = "";
                    // Only rows from queries that include nearestcity, at City level, for villages
                    // and hamlets with a non-null nearestcity, get the nearest-city suffix.
                    if (cursor.getColumnIndex("nearestcity") > -1) {
                        if (searchLevel == SearchLevel.City) {
                            if (cursor.getString(cursor.getColumnIndex("city_type")).equals("village") || cursor.getString(cursor.getColumnIndex("city_type")).equals("hamlet")) {
                                if (!cursor.isNull(cursor.getColumnIndex("nearestcity"))) {
                                    address.detail = cursor.getString(cursor.getColumnIndex("nearestcity"));
                                    // nearestcitydistance is read as meters and scaled to
                                    // kilometers. With the "#.00" pattern, 2500 gives "2.50" and
                                    // 500 gives ".50", because the pattern needs no integer digit.
                                    double distance=cursor.getDouble(cursor.getColumnIndex("nearestcitydistance"));
                                    distance=distance*0.001;
                                    NumberFormat formatter = new DecimalFormat("#.00");

                                    String value = null;
                                    try {
                                        // The unit text comes from a string resource; if the
                                        // lookup fails, the stack trace is printed and value stays
                                        // null.
                                        value = context.getString(ResourceLookup.stringId("kilometer_value"));
                                    } catch (ResourceLookup.ResourceNotFoundException e) {
                                        e.printStackTrace();
                                    }

                                    // For example, a hamlet "Ash" 2500 m from "Hill" is named "Ash
                                    // (Hill, 2.50 " plus the resource's unit text and ")". detail
                                    // holds "Hill".
                                    address.name += " (" + cursor.getString(cursor.getColumnIndex("nearestcity"))+", "+formatter.format(distance)+" "+value+")";
                                }
                            }
                        }
                    }
                    address.latitude = latitude;
                    address.longitude = longitude;

                    // citypart replaces detail when the column is present, as in the street
                    // queries, so street items carry their city part.
                    if(cursor.getColumnIndex("citypart")>-1)
                        address.detail = cursor.getString(cursor.getColumnIndex("citypart"));

                    addressList.add(address);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return addressList;
    }

    /**
     * Reads the column names of tableName from a query that returns no rows (LIMIT 0) and reports
     * whether columnName is among them. Any error, such as a missing table, gives false, which
     * sends callers to their fallback SQL.
     */
    private static boolean hasColumn(SQLiteDatabase database, String tableName, String columnName) {
        boolean result = false;
        try {
            Cursor cursor = database.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            if (cursor != null) {
                int index = cursor.getColumnIndex(columnName);
                result = index != -1;
                cursor.close();
            }
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * Builds one AddressItem from the text after the last '.' in fileName, or from the whole
     * string if there is no dot. It adds that same item once for each ".map" file in the directory
     * whose base name equals that text ignoring case and that has a ".smdb" file of the same base
     * name beside it. For example, fileName "app.berlin" gives the name "berlin", which
     * "Berlin.map" with "Berlin.smdb" matches.
     */
    public static ArrayList listMaps(File directory, String fileName) {

        ArrayList mapList = new ArrayList();

        String dis = fileName.substring(fileName.lastIndexOf(".") + 1);
        AddressItem mapitem = new AddressItem();
        mapitem.name = dis;
        mapitem.detail = dis.toLowerCase();
        String dMapName;
        int pos;

        File[] files = directory.listFiles();
        for (File file : files) {
            if (file.isFile() && file.getPath().endsWith(".map")) {
                dMapName = file.getName();
                // pos > 0 excludes names that begin with their only dot, such as ".map", which get
                // an empty base name instead.
                pos = dMapName.lastIndexOf(".");
                if (pos > 0) {
                    dMapName = dMapName.substring(0, pos);
                } else {
                    dMapName = "";
                }
                // Scans the same listing a second time for the database file that matches the base
                // name.
                for (File file3 : files) {
                    if (file3.isFile()) {
                        if (file3.getName().equals(dMapName + ".smdb")) {
                            if (dMapName.toLowerCase().equals(mapitem.detail)) {
                                mapList.add(mapitem);
                            }
                        }
                    }
                }
            }
        }

        // Sorts the list by name with String.compareTo.
        Collections.sort(mapList, new Comparator<AddressItem>() {
            @Override
            public int compare(AddressItem o1, AddressItem o2) {
                return o1.name.compareTo(o2.name);
            }
        });

        return mapList;
    }


    /**
     * Gives the great-circle distance in meters between two points in degrees, with latitude
     * before longitude. For example, points one degree of latitude apart on one meridian give dlat
     * of about 0.017453 and q of about 0.0087265, and 1.27456E07 times asin(0.0087265) is about
     * 111,226 m.
     */
    public static double distanceMeters(double lat1, double lon1, double lat2, double lon2) {
        double dlat = toRadians(lat2 - lat1);
        double dlng = toRadians(lon2 - lon1);
        double q = Math.sin(dlat / 2.0);
        double qq = Math.sin(dlng / 2.0);
        // e weights the longitude term by the cosine of both latitudes, which shrinks east-west
        // distances away from the equator.
        double e = Math.cos(toRadians(lat1)) * Math.cos(toRadians(lat2));

        // haversine formula; 1.27456E07 is the Earth's diameter in meters
        return 1.27456E07 * Math.asin(Math.sqrt((q*q)+(e*qq*qq)));
    }

    /**
     * Orders items by detail, then by name, with String.compareTo, so the comparison is
     * case-sensitive. Items with an empty detail, such as towns, cities and places without a
     * nearest city, sort before the rest. Villages and hamlets then group under the names of their
     * nearest cities.
     */
    private static void sortCities(ArrayList list) {

        Collections.sort(list, new Comparator<AddressItem>() {
            @Override
            public int compare(AddressItem o1, AddressItem o2) {
                String cat1=o1.detail;
                String cat2=o2.detail;
                int result=cat1.compareTo(cat2);
                if(result==0)
                {
                    cat1=o1.name;
                    cat2=o2.name;
                    result=cat1.compareTo(cat2);
                }
                return result;
            }}
        );
    }

    /**
     * Converts degrees to radians, e.g. 180 gives π and 90 gives π/2.
     */
    private static double toRadians(double degrees) {
        return degrees / 180.0 * Math.PI;
    }

}
