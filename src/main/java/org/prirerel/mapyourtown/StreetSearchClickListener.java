/*
 * Builds and shows the street search dialog, a search field above a list first filled with the
 * chosen city's streets. One results list is shared by the adapter, the item click listener and
 * the text watcher. The shown dialog is stored in streetDialog so the item listener can close it.
 */
package org.prirerel.mapyourtown;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

import app.poi.AddressAdapter;
import app.poi.AddressItem;
import app.storage.ResourceLookup;
import app.storage.ResourceLookup.ResourceNotFoundException;

/**
 * Opens the street search for the chosen city. streetDialogOpen prevents a second dialog from opening on
 * repeat clicks.
 */
class StreetSearchClickListener implements View.OnClickListener {
	final AddressPicker picker;
	final Button buildingButton, streetButton, actionButton;
	StreetSearchClickListener(AddressPicker picker, Button buildingButton, Button streetButton, Button actionButton) {
		this.picker = picker;
		this.buildingButton = buildingButton;
		this.streetButton = streetButton;
		this.actionButton = actionButton;
	}
	@Override
	public void onClick(View view) {
		if (picker.mainActivity.streetDialogOpen) {
			return;
		}
		// The building choice is dropped as soon as the dialog opens, even if the user then
		// cancels without picking a street.
		picker.mainActivity.chosenBuilding = null;
		try {
			buildingButton.setText(ResourceLookup.stringId("choose_building"));
		} catch (ResourceNotFoundException e) {
			e.printStackTrace();
		}
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(picker.mainActivity);
		dialogBuilder.setOnCancelListener(new StreetDialogCancelListener(StreetSearchClickListener.this));
		// The flag is set before show, and the cancel, negative-button and item listeners clear
		// it.
		picker.mainActivity.streetDialogOpen = true;
		final EditText editText = new EditText(picker.mainActivity);
		// If the style attribute is missing, 0 is passed and the ListView gets no default style
		// attribute.
		int style = 0;
		try {
			style = ResourceLookup.attrId("customListViewStyle");
		} catch (ResourceNotFoundException e) {
			e.printStackTrace();
		}
		final ListView resultList = new ListView(picker.mainActivity, null, style);
		try {
			editText.setHint(picker.mainActivity.getResources().getString(ResourceLookup.stringId("search_street_hint")));
			editText.setCompoundDrawablesWithIntrinsicBounds(ResourceLookup.drawableId("discoverseed_larg1"), 0, 0, 0);
		} catch (ResourceNotFoundException e) {
			e.printStackTrace();
		}
		// Initial list: up to First50 streets of chosenCity with an empty filter. chosenCity
		// must be set.
		final ArrayList<AddressItem> results = MapDatabaseQueries.searchAddresses(picker.mainActivity, picker.mainActivity.getDataDirectory(), picker.mainActivity.searchMap.detail, SearchLevel.Street, SearchMode.First50, picker.mainActivity.chosenCity.id, "");
		// A street whose detail is not empty and differs from the city name gets the detail added
		// to its name in place. For example, "Main St" with detail "Old Town" is shown as "Main St
		// (Old Town)".
		for(int n = 0; n < results.size(); n++) {
			final AddressItem item = results.get(n);
			if (!item.detail.equals(picker.mainActivity.chosenCity.name) && item.detail.length() > 0) {
				item.name += " (" + item.detail + ")";
			}
		}
		final LinearLayout linear = new LinearLayout(picker.mainActivity);
		linear.setOrientation(LinearLayout.VERTICAL);
		linear.addView(editText);
		linear.addView(resultList);
		dialogBuilder.setView(linear);
		resultList.setAdapter(new AddressAdapter(picker.mainActivity, results));
		resultList.setOnItemClickListener(new StreetItemClickListener(StreetSearchClickListener.this, results));
		editText.addTextChangedListener(new StreetSearchWatcher(StreetSearchClickListener.this, editText, results, resultList));
		// If the cancel string is missing, the negative button gets a null label.
		String txtCancel = null;
		try {
			txtCancel = picker.mainActivity.getResources().getString(ResourceLookup.stringId("cancel"));
		} catch (ResourceNotFoundException e) {
			e.printStackTrace();
		}
		dialogBuilder.setNegativeButton(txtCancel, new StreetDialogDismissListener(StreetSearchClickListener.this));
		picker.mainActivity.streetDialog = dialogBuilder.show();
	}
}
