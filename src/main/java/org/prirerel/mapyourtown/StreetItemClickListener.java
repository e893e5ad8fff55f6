/*
 * Applies a row picked in the street search dialog: it closes the dialog, stores the street,
 * labels the street button and shows the save button. Whether the street has buildings in the
 * search map decides if the building search is enabled.
 */
package org.prirerel.mapyourtown;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import app.poi.AddressItem;
import app.storage.ResourceLookup;
import app.storage.ResourceLookup.ResourceNotFoundException;

class StreetItemClickListener implements AdapterView.OnItemClickListener {
	final StreetSearchClickListener clickListener;
	final ArrayList<AddressItem> results;
	StreetItemClickListener(StreetSearchClickListener clickListener, ArrayList<AddressItem> results) {
		this.clickListener = clickListener;
		this.results = results;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		clickListener.picker.mainActivity.streetDialogOpen = false;
		// The dialog is reached through streetDialog, which the street search click listener set
		// when it opened it.
		clickListener.picker.mainActivity.streetDialog.dismiss();
		// position indexes the results list shared with the adapter and the watcher, so the tapped
		// row and the item agree.
		final AddressItem item = results.get(position);
		clickListener.picker.mainActivity.chosenStreet = item;
		clickListener.streetButton.setText(item.name);
		// When the street has buildings, the button is only enabled and turned white, and its
		// label and chosenBuilding are left as they are. Otherwise the building choice is cleared,
		// and the button is disabled, greyed and relabelled.
		if (MapDatabaseQueries.hasBuildings(clickListener.picker.mainActivity.getDataDirectory(), clickListener.picker.mainActivity.searchMap.detail, clickListener.picker.mainActivity.chosenStreet.id)) {
			clickListener.buildingButton.setEnabled(true);
			try {
				clickListener.buildingButton.setTextColor(clickListener.picker.mainActivity.getResources().getColor(ResourceLookup.colorId("white")));
			} catch (ResourceNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			clickListener.picker.mainActivity.chosenBuilding = null;
			clickListener.buildingButton.setEnabled(false);
			try {
				clickListener.buildingButton.setTextColor(clickListener.picker.mainActivity.getResources().getColor(ResourceLookup.colorId("button_pressed_dark")));
				clickListener.buildingButton.setText(ResourceLookup.stringId("choose_building"));
			} catch (ResourceNotFoundException e) {
				e.printStackTrace();
			}
		}
		// A street alone is enough to save.
		clickListener.actionButton.setVisibility(View.VISIBLE);
		results.clear();
	}
}
