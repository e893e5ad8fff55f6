/*
 * Reacts to a tap in the city result list. It closes the city dialog, records the city in the
 * activity, and resets the street and building buttons to their prompts. Street search is enabled,
 * building search stays disabled, and saving becomes possible.
 */
package org.prirerel.mapyourtown;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import app.poi.AddressItem;
import app.storage.ResourceLookup;
import app.storage.ResourceLookup.ResourceNotFoundException;

/**
 * Stores the picked city, drops the street and building of the one before, and enables the street
 * search.
 */
class HouseItemClickListener implements AdapterView.OnItemClickListener {
	final HouseSearchClickListener clickListener;
	final ArrayList<AddressItem> results;
	HouseItemClickListener(HouseSearchClickListener clickListener, ArrayList<AddressItem> results) {
		this.clickListener = clickListener;
		this.results = results;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MainActivity mainActivity = clickListener.picker.mainActivity;
		// Clears the flag before dismissing so that a later click on the city button can open the
		// search again.
		mainActivity.cityDialogOpen = false;
		mainActivity.cityDialog.dismiss();
		// The position indexes the shared results list that the adapter shows, so both must hold
		// the same entries.
		final AddressItem item = results.get(position);
		mainActivity.chosenCity = item;
		// The street and building of a previous city no longer apply, so they are dropped.
		mainActivity.chosenStreet = null;
		mainActivity.chosenBuilding = null;
		clickListener.cityButton.setText(item.name);
		clickListener.streetButton.setEnabled(true);
		// The building search stays off until a street is picked from the new city.
		clickListener.buildingButton.setEnabled(false);
		try {
			clickListener.streetButton.setTextColor(mainActivity.getResources().getColor(ResourceLookup.colorId("white")));
			clickListener.streetButton.setText(ResourceLookup.stringId("choose_street"));
			clickListener.buildingButton.setTextColor(mainActivity.getResources().getColor(ResourceLookup.colorId("button_pressed_dark")));
			clickListener.buildingButton.setText(ResourceLookup.stringId("choose_building"));
		} catch (ResourceNotFoundException e) {
			e.printStackTrace();
		}
		// A city alone is enough to save.
		clickListener.actionButton.setVisibility(View.VISIBLE);
		// Empties the list the adapter was built on, and the list is filled again the next time
		// the dialog opens.
		results.clear();
	}
}
