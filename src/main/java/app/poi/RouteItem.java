package app.poi;

/**
 * A favourite place of a map: title is the map's base name, description the user's comment, code
 * the time it was saved and rank its marker colour (1 to 8).
 */
public class RouteItem {
	private long id;
	private String title;
	private String description;
	private double latitude;
	private double longitude;
	private String code;
	private int rank;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Read through getLatitude and getLongitude, unlike PoiItem's latitude() and longitude().
	 */
	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getRank() {
		return rank;
	}

	/**
	 * Any int is kept; the marker range 1 to 8 is not checked here.
	 */
	public void setRank(int rank) {
		this.rank = rank;
	}
}
