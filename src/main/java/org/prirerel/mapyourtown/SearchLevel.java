package org.prirerel.mapyourtown;

/**
 * The level of the address search.
 */
public enum SearchLevel {
	/**
	 * Passed to searchAddresses; the city search uses City.
	 */
	City, Street, House
}
