/*
 * Opens the city search dialog from the address dialog. It fills a shared results list with an
 * initial query, and then passes that list to the adapter, the item listener and the text watcher.
 * The watcher refills the list as the user types, and the item listener reads from it on a tap.
 * The shown dialog is stored in the activity so the item listener can dismiss it.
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
 * Opens the city search of the address dialog. cityDialogOpen prevents a second dialog from opening on
 * repeat clicks.
 */
class HouseSearchClickListener implements View.OnClickListener {
	final AddressPicker picker;
	final Button cityButton, streetButton, buildingButton, actionButton;
	HouseSearchClickListener(AddressPicker picker, Button cityButton, Button streetButton, Button buildingButton, Button actionButton) {
		this.picker = picker;
		this.cityButton = cityButton;
		this.streetButton = streetButton;
		this.buildingButton = buildingButton;
		this.actionButton = actionButton;
	}
	@Override
	public void onClick(View view) {
		// Guards against a second dialog opening while one is already shown.
		if (picker.mainActivity.cityDialogOpen) {
			return;
		}
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(picker.mainActivity);
		dialogBuilder.setOnCancelListener(new HouseDialogCancelListener(HouseSearchClickListener.this));
		// The flag is set before the dialog is built, and it is cleared on cancel, on the negative
		// button, or on a pick.
		picker.mainActivity.cityDialogOpen = true;
		final EditText editText = new EditText(picker.mainActivity);
		// If the style attribute is not found, 0 gives the ListView its default style.
		int style = 0;
		try {
			style = ResourceLookup.attrId("customListViewStyle");
		} catch (ResourceNotFoundException e) {
			e.printStackTrace();
		}
		// Builds the ListView with the custom style attribute as its default style.
		final ListView resultList = new ListView(picker.mainActivity, null, style);
		try {
			editText.setHint(picker.mainActivity.getResources().getString(ResourceLookup.stringId("choose_city")));
			// Shows the search icon until typing starts, when the watcher removes it.
			editText.setCompoundDrawablesWithIntrinsicBounds(ResourceLookup.drawableId("discoverseed_larg1"), 0, 0, 0);
		} catch (ResourceNotFoundException e) {
			e.printStackTrace();
		}
		// Initial list: the cities with the most streets, towns first.
		final ArrayList<AddressItem> results = MapDatabaseQueries.searchAddresses(picker.mainActivity, picker.mainActivity.getDataDirectory(), picker.mainActivity.searchMap.detail, SearchLevel.City, SearchMode.First50, 0, "");
		final LinearLayout linear = new LinearLayout(picker.mainActivity);
		linear.setOrientation(LinearLayout.VERTICAL);
		linear.addView(editText);
		linear.addView(resultList);
		dialogBuilder.setView(linear);
		// The adapter, the item listener and the watcher all share this one results list.
		resultList.setAdapter(new AddressAdapter(picker.mainActivity, results));
		resultList.setOnItemClickListener(new HouseItemClickListener(HouseSearchClickListener.this, results));
		editText.addTextChangedListener(new HouseSearchWatcher(HouseSearchClickListener.this, editText, results, resultList));
		// txtCancel stays null if the lookup fails, and the button is then built with no label.
		String txtCancel = null;
		try {
			txtCancel = picker.mainActivity.getResources().getString(ResourceLookup.stringId("cancel"));
		} catch (ResourceNotFoundException e) {
			e.printStackTrace();
		}
		dialogBuilder.setNegativeButton(txtCancel, new HouseDialogDismissListener(HouseSearchClickListener.this));
		// Storing the shown dialog lets HouseItemClickListener dismiss it after a pick.
		picker.mainActivity.cityDialog = dialogBuilder.show();
	}
}
