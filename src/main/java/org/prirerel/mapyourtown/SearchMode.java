package org.prirerel.mapyourtown;

/**
 * How the address search matches: every word, the first letter, or the first rows unfiltered.
 */
public enum SearchMode {
	All, ByOneLetter, First50
}
