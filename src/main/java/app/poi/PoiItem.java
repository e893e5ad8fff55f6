/*
 * A mutable search-history entry with plain getters and setters. The coordinate accessors are
 * named latitude() and longitude(), not getLatitude() and getLongitude(), so callers must use
 * those names.
 */
package app.poi;

/**
 * An entry of the search history: category 1 an address, 2 a point of interest.
 */
public class PoiItem {
	private long id;
	private String name;
	private String address;
	private double latitude;
	private double longitude;
	/**
	 * The date is kept as text, and this class does no parsing or format check on it.
	 */
	private String date;
	private int category;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double latitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double longitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}
}
