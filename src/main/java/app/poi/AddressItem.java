package app.poi;

/**
 * A row of a search: a city, street, building, point of interest or map. detail holds the
 * nearest town of a village, the city part of a street, the type of a point, or a map's base name.
 */
public class AddressItem {
	public long id;
	/**
	 * Shown as the row text by AddressAdapter and SearchPoiAdapter.
	 */
	public String name;
	public String detail;
	public double latitude;
	public double longitude;
	/**
	 * Meters from the position the search started at.
	 */
	public double distance;
}
