/*
 * Refreshes the city results of the city dialog on each text change. It runs the address query
 * again and rebuilds the adapter over the same shared list that the item click listener reads
 * from.
 */
package org.prirerel.mapyourtown;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

import app.poi.AddressAdapter;
import app.poi.AddressItem;

/**
 * Re-queries the cities on every keystroke: by the first letter below two characters, by every
 * word from two on.
 */
class HouseSearchWatcher implements TextWatcher {
	final HouseSearchClickListener clickListener;
	final EditText searchField;
	final ArrayList<AddressItem> results;
	final ListView resultList;
	HouseSearchWatcher(HouseSearchClickListener clickListener, EditText searchField, ArrayList<AddressItem> results, ListView resultList) {
		this.clickListener = clickListener;
		this.searchField = searchField;
		this.results = results;
		this.resultList = resultList;
	}
	@Override
	public void afterTextChanged(Editable s) {}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Removes the search icon as soon as the text changes.
		searchField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		MainActivity mainActivity = clickListener.picker.mainActivity;
		// Stores the raw length, including spaces, in the activity.
		mainActivity.searchTextLength = searchField.getText().length();
		results.clear();
		String text = searchField.getText().toString().trim();
		// The mode comes from the untrimmed length, but the query uses the trimmed text, so " a"
		// selects All and searches for "a".
		SearchMode mode = searchField.getText().toString().length() >= 2 ? SearchMode.All : SearchMode.ByOneLetter;
		results.addAll(MapDatabaseQueries.searchAddresses(mainActivity, mainActivity.getDataDirectory(), mainActivity.searchMap.detail, SearchLevel.City, mode, 0, text));
		// A new adapter is set on every change instead of notifying the old one.
		resultList.setAdapter(new AddressAdapter(mainActivity, results));
	}
}
