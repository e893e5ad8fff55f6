/*
 * Handles the three-entry search menu and builds its dialogs. The address dialog wires the city,
 * street, building, reset, save and close buttons to listeners that share this picker and, through
 * it, the activity's chosen city, street and building. The place-type list comes from the current
 * map's database, and a tap on a type starts a nearby search.
 */
package org.prirerel.mapyourtown;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import app.poi.PlaceType;
import app.storage.ResourceLookup;
import app.storage.ResourceLookup.ResourceNotFoundException;

/**
 * The search menu: 0 the address dialog (city, street, building), 1 the types of points of
 * interest, 2 the search history.
 */
class AddressPicker implements DialogInterface.OnClickListener {
	final MainActivity mainActivity;
	final String[] items;

	AddressPicker(MainActivity mainActivity, String[] items) {
		this.mainActivity = mainActivity;
		this.items = items;
	}

	@Override
	public void onClick(DialogInterface menu, int which) {
		// Any other index does nothing.
		switch (which) {
			case 0:
				showAddressDialog();
				break;
			case 1:
				showPlaceTypes();
				break;
			case 2:
				mainActivity.showSearchHistory();
				break;
		}
	}

	/**
	 * Resolves the view id by name, so a missing id throws instead of returning a null button.
	 */
	private Button button(Dialog dialog, String id) throws ResourceNotFoundException {
		return (Button) dialog.findViewById(ResourceLookup.viewId(id));
	}

	private void showAddressDialog() {
		// The search runs in the database of the map on screen.
		mainActivity.searchMap = mainActivity.currentMap;
		final Dialog dialog = new Dialog(mainActivity);
		// If any resource lookup fails, the rest of the wiring is skipped, but the dialog is still
		// shown below.
		try {
			dialog.setTitle(ResourceLookup.stringId("SearchStreet"));
			dialog.setContentView(ResourceLookup.layoutId("address_search"));
			Button cityButton = button(dialog, "btnCity");
			Button streetButton = button(dialog, "btnStreet");
			Button buildingButton = button(dialog, "btnBuilding");
			Button actionButton = button(dialog, "btnSave");
			// The city, street and building listeners each get the buttons they must enable,
			// disable or relabel after a pick.
			cityButton.setOnClickListener(new HouseSearchClickListener(this, cityButton, streetButton, buildingButton, actionButton));
			streetButton.setOnClickListener(new StreetSearchClickListener(this, buildingButton, streetButton, actionButton));
			buildingButton.setOnClickListener(new BuildingSearchClickListener(this, buildingButton, actionButton));
			button(dialog, "btnResetCity").setOnClickListener(new ResetSelectionListener(this, cityButton, streetButton, buildingButton, actionButton));
			button(dialog, "btnResetStreet").setOnClickListener(new ResetStreetListener(this, streetButton, buildingButton));
			button(dialog, "btnResetBuilding").setOnClickListener(new ResetBuildingListener(this, buildingButton));
			actionButton.setOnClickListener(new SaveLocationListener(this, dialog));
			button(dialog, "btnClose").setOnClickListener(new ClearSelectionListener(this, dialog));
			// The dialog opens on the choices kept from the last time.
			if (mainActivity.chosenCity != null) {
				cityButton.setText(mainActivity.chosenCity.name);
				actionButton.setVisibility(View.VISIBLE);
			} else {
				// A street can only be searched once a city is chosen.
				streetButton.setEnabled(false);
			}
			if (mainActivity.chosenStreet != null) {
				streetButton.setText(mainActivity.chosenStreet.name);
			} else {
				// A building needs a street, so the building search stays disabled until a street
				// is chosen.
				buildingButton.setEnabled(false);
			}
			if (mainActivity.chosenBuilding != null) {
				buildingButton.setText(mainActivity.chosenBuilding.name);
			}
			// Enabled buttons get white text and disabled ones grey, matching the state set just
			// above.
			int grey = mainActivity.getResources().getColor(ResourceLookup.colorId("button_pressed_dark"));
			int white = mainActivity.getResources().getColor(ResourceLookup.colorId("white"));
			streetButton.setTextColor(streetButton.isEnabled() ? white : grey);
			buildingButton.setTextColor(buildingButton.isEnabled() ? white : grey);
		} catch (ResourceNotFoundException e) {
			e.printStackTrace();
		}
		dialog.show();
	}

	private void showPlaceTypes() {
		// Loads the types for the current map in the device's language.
		final List types = MapDatabaseQueries.loadTypes(mainActivity.getDataDirectory(), mainActivity.currentMap.detail, mainActivity.getResources().getConfiguration().locale.getLanguage());
		List<String> names = new ArrayList<>();
		for (Object type : types) {
			names.add(((PlaceType) type).name);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
		// Uses the menu's own label for the entry as the dialog title.
		builder.setTitle(items[1]);
		builder.setAdapter(new ArrayAdapter<>(mainActivity, android.R.layout.select_dialog_item, names), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The index lines up with types because names was built from it in the same order.
				mainActivity.searchNearbyPois(((PlaceType) types.get(which)).id);
			}
		});
		builder.show();
	}
}
