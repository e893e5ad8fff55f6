/*
 * Re-runs the street search for the chosen city on every edit of the dialog's search field. Short
 * input uses the one-letter mode and longer input uses the full mode. The matches refill the
 * results list shared with the item click listener, and then a fresh adapter is set over it.
 */
package org.prirerel.mapyourtown;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

import app.poi.AddressAdapter;
import app.poi.AddressItem;

class StreetSearchWatcher implements TextWatcher {
	final StreetSearchClickListener clickListener;
	final EditText searchField;
	final ArrayList<AddressItem> results;
	final ListView resultList;
	StreetSearchWatcher(StreetSearchClickListener clickListener, EditText searchField, ArrayList<AddressItem> results, ListView resultList) {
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
		clickListener.picker.mainActivity.searchTextLength = searchField.getText().length();
		results.clear();
		ArrayList<AddressItem> items;
		// The check uses the untrimmed length. "a" takes the one-letter mode and "ab" the full
		// mode, and " a" also takes the full mode, with the query "a".
		if (searchField.getText().toString().length() >= 2) {
			// chosenCity must be set, because its id scopes the street query.
			items = MapDatabaseQueries.searchAddresses(clickListener.picker.mainActivity, clickListener.picker.mainActivity.getDataDirectory(), clickListener.picker.mainActivity.searchMap.detail, SearchLevel.Street, SearchMode.All, clickListener.picker.mainActivity.chosenCity.id, searchField.getText().toString().trim());
		} else {
			items = MapDatabaseQueries.searchAddresses(clickListener.picker.mainActivity, clickListener.picker.mainActivity.getDataDirectory(), clickListener.picker.mainActivity.searchMap.detail, SearchLevel.Street, SearchMode.ByOneLetter, clickListener.picker.mainActivity.chosenCity.id, searchField.getText().toString().trim());
		}
		for(int n = 0; n < items.size(); n++) {
			final AddressItem item = items.get(n);
			results.add(item);
		}
		items.clear();
		// Street names get the same detail suffix as in the initial list, so "Main St" with detail
		// "Old Town" becomes "Main St (Old Town)" when the detail is not the city name.
		for(AddressItem i : results) {
			if (!i.detail.equals(clickListener.picker.mainActivity.chosenCity.name) && i.detail.length() > 0) {
				i.name += " (" + i.detail + ")";
			}
		}
		resultList.setAdapter(new AddressAdapter(clickListener.picker.mainActivity, results));
	}
}
