/*
 * Re-runs the building search for the chosen street on every edit of the dialog's search field and
 * shows the new matches. It refills the results list it shares with the item click listener, so
 * tapped positions map to the current rows, then sets a fresh adapter over that list.
 */
package org.prirerel.mapyourtown;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

import app.poi.AddressAdapter;
import app.poi.AddressItem;

class BuildingSearchWatcher implements TextWatcher {
	final BuildingSearchClickListener clickListener;
	final EditText searchField;
	final ArrayList<AddressItem> results;
	final ListView resultList;
	BuildingSearchWatcher(BuildingSearchClickListener clickListener, EditText searchField, ArrayList<AddressItem> results, ListView resultList) {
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
		// The search icon is removed at the first edit and stays off.
		searchField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		// The raw length of the field, spaces included, is stored on the activity.
		clickListener.picker.mainActivity.searchTextLength = searchField.getText().length();
		results.clear();
		// ByOneLetter is used at any text length, and the text is trimmed. chosenStreet must be
		// non-null.
		final ArrayList<AddressItem> items = MapDatabaseQueries.searchAddresses(clickListener.picker.mainActivity, clickListener.picker.mainActivity.getDataDirectory(), clickListener.picker.mainActivity.searchMap.detail, SearchLevel.House, SearchMode.ByOneLetter, clickListener.picker.mainActivity.chosenStreet.id, searchField.getText().toString().trim());
		// Entries are copied one by one so that results stays the same list object the item
		// listener holds.
		for(int n = 0; n < items.size(); n++) {
			final AddressItem item = items.get(n);
			results.add(item);
		}
		items.clear();
		resultList.setAdapter(new AddressAdapter(clickListener.picker.mainActivity, results));
	}
}
