/*
 * Applies a row picked in the building search dialog: it closes the dialog, stores the building on
 * the activity, labels the building button with it and shows the save button.
 */
package org.prirerel.mapyourtown;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import app.poi.AddressItem;

class BuildingItemClickListener implements AdapterView.OnItemClickListener {
	final BuildingSearchClickListener clickListener;
	final ArrayList<AddressItem> results;
	BuildingItemClickListener(BuildingSearchClickListener clickListener, ArrayList<AddressItem> results) {
		this.clickListener = clickListener;
		this.results = results;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// buildingDialogOpen must be cleared here, or the building button ignores every later click.
		clickListener.picker.mainActivity.buildingDialogOpen = false;
		clickListener.picker.mainActivity.buildingDialog.dismiss();
		// position indexes the list that the adapter and the search watcher share, so it matches
		// the row that was tapped.
		final AddressItem item = results.get(position);
		clickListener.picker.mainActivity.chosenBuilding = item;
		clickListener.buildingButton.setText(item.name);
		clickListener.actionButton.setVisibility(View.VISIBLE);
		results.clear();
	}
}
