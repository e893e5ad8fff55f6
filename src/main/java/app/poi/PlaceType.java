package app.poi;

/**
 * A type of points of interest, from the Types table.
 */
public class PlaceType {
	/**
	 * Passed to searchNearbyPois when this type is picked.
	 */
	public int id;
	/**
	 * The text of the type's row in the menu.
	 */
	public String name;
	public String iconName;
}
