/*
 * Builds and shows the building search dialog, a search field above a result list first filled
 * from the chosen street's buildings. One results list is shared by the adapter, the item click
 * listener and the text watcher, and the watcher refills it as the user types. The shown dialog is
 * kept in buildingDialog so the item click listener can dismiss it.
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
 * Opens the building search dialog for the chosen street. buildingDialogOpen prevents a second dialog from
 * opening on repeat clicks.
 */
class BuildingSearchClickListener implements View.OnClickListener {
	final AddressPicker picker;
	final Button buildingButton, actionButton;
	BuildingSearchClickListener(AddressPicker picker, Button buildingButton, Button actionButton) {
		this.picker = picker;
		this.buildingButton = buildingButton;
		this.actionButton = actionButton;
	}
	@Override
	public void onClick(View view) {
		if (picker.mainActivity.buildingDialogOpen) {
			return;
		}
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(picker.mainActivity);
		dialogBuilder.setOnCancelListener(new BuildingDialogCancelListener(BuildingSearchClickListener.this));
		// The flag is set before the dialog is shown. The cancel, negative-button and item
		// listeners are the paths that clear it.
		picker.mainActivity.buildingDialogOpen = true;
		final EditText editText = new EditText(picker.mainActivity);
		// If the style attribute is missing, 0 stays and the ListView is built with no default
		// style attribute.
		int style = 0;
		try {
			style = ResourceLookup.attrId("customListViewStyle");
		} catch (ResourceNotFoundException e) {
			e.printStackTrace();
		}
		final ListView resultList = new ListView(picker.mainActivity, null, style);
		try {
			editText.setHint(picker.mainActivity.getResources().getString(ResourceLookup.stringId("search_building_hint")));
			editText.setCompoundDrawablesWithIntrinsicBounds(ResourceLookup.drawableId("discoverseed_larg1"), 0, 0, 0);
		} catch (ResourceNotFoundException e) {
			e.printStackTrace();
		}
		// Initial list: up to First50 buildings of chosenStreet with an empty filter. chosenStreet must
		// be set.
		final ArrayList<AddressItem> results = MapDatabaseQueries.searchAddresses(picker.mainActivity, picker.mainActivity.getDataDirectory(), picker.mainActivity.searchMap.detail, SearchLevel.House, SearchMode.First50, picker.mainActivity.chosenStreet.id, "");
		final LinearLayout linear = new LinearLayout(picker.mainActivity);
		linear.setOrientation(LinearLayout.VERTICAL);
		linear.addView(editText);
		linear.addView(resultList);
		dialogBuilder.setView(linear);
		// The adapter wraps the results list itself, so the item listener's clear empties the same
		// list.
		resultList.setAdapter(new AddressAdapter(picker.mainActivity, results));
		resultList.setOnItemClickListener(new BuildingItemClickListener(BuildingSearchClickListener.this, results));
		editText.addTextChangedListener(new BuildingSearchWatcher(BuildingSearchClickListener.this, editText, results, resultList));
		// If the cancel string is missing, txtCancel stays null and the negative button gets a
		// null label.
		String txtCancel = null;
		try {
			txtCancel = picker.mainActivity.getResources().getString(ResourceLookup.stringId("cancel"));
		} catch (ResourceNotFoundException e) {
			e.printStackTrace();
		}
		dialogBuilder.setNegativeButton(txtCancel, new BuildingDialogDismissListener(BuildingSearchClickListener.this));
		picker.mainActivity.buildingDialog = dialogBuilder.show();
	}
}
