package org.prirerel.mapyourtown;

import android.view.View;
import android.widget.Button;

import app.storage.ResourceLookup;
import app.storage.ResourceLookup.ResourceNotFoundException;

/**
 * Resets the whole city → street → building chain to its empty state. Each level is cleared with
 * its button, so no later choice can outlive the choice it depends on.
 */
class ResetSelectionListener implements View.OnClickListener {
	final AddressPicker picker;
	final Button cityButton, streetButton, buildingButton, actionButton;
	ResetSelectionListener(AddressPicker picker, Button cityButton, Button streetButton, Button buildingButton, Button actionButton) {
		this.picker = picker;
		this.cityButton = cityButton;
		this.streetButton = streetButton;
		this.buildingButton = buildingButton;
		this.actionButton = actionButton;
	}
	@Override
	public void onClick(View view) {
		// The street search and the save action read chosenCity as the top of the chain.
		picker.mainActivity.chosenCity = null;
		try {
			cityButton.setText(ResourceLookup.stringId("choose_city"));
		} catch (ResourceNotFoundException e) {
			e.printStackTrace();
		}
		picker.mainActivity.chosenStreet = null;
		// The street button is disabled and greyed until a city is chosen again, because the
		// street search dereferences chosenCity.
		streetButton.setEnabled(false);
		try {
			streetButton.setTextColor(picker.mainActivity.getResources().getColor(ResourceLookup.colorId("button_pressed_dark")));
			streetButton.setText(ResourceLookup.stringId("choose_street"));
		} catch (ResourceNotFoundException e) {
			e.printStackTrace();
		}
		picker.mainActivity.chosenBuilding = null;
		// The building search dereferences chosenStreet, so the building button is disabled along
		// with it.
		buildingButton.setEnabled(false);
		try {
			buildingButton.setTextColor(picker.mainActivity.getResources().getColor(ResourceLookup.colorId("button_pressed_dark")));
			buildingButton.setText(ResourceLookup.stringId("choose_building"));
		} catch (ResourceNotFoundException e) {
			e.printStackTrace();
		}
		// The save button stays hidden until a street or building is picked again.
		actionButton.setVisibility(View.INVISIBLE);
	}
}
