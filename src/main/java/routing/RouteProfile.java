package routing;

/**
 * How a route is travelled, with the GraphHopper vehicle that computes it.
 */
public enum RouteProfile {
	CAR("car"), BIKE("bike"), FOOT("foot");

	/**
	 * The lower-case vehicle name, kept apart from the constant's own name.
	 */
	public final String vehicle;

	RouteProfile(String vehicle) {
		this.vehicle = vehicle;
	}
}
