package org.prirerel.mapyourtown;

import android.view.View;
import android.widget.Button;

import app.storage.ResourceLookup;
import app.storage.ResourceLookup.ResourceNotFoundException;

/**
 * Clears the street and building choices but keeps the city, so the street button stays enabled.
 */
class ResetStreetListener implements View.OnClickListener {
	final AddressPicker picker;
	final Button streetButton, buildingButton;
	ResetStreetListener(AddressPicker picker, Button streetButton, Button buildingButton) {
		this.picker = picker;
		this.streetButton = streetButton;
		this.buildingButton = buildingButton;
	}
	@Override
	public void onClick(View view) {
		// Clearing chosenStreet also forces chosenBuilding to null, since a building belongs to its
		// street.
		picker.mainActivity.chosenStreet = null;
		try {
			streetButton.setText(ResourceLookup.stringId("choose_street"));
		} catch (ResourceNotFoundException e) {
			e.printStackTrace();
		}
		picker.mainActivity.chosenBuilding = null;
		// The building search reads chosenStreet.id, so it must not open while no street is chosen.
		buildingButton.setEnabled(false);
		try {
			buildingButton.setTextColor(picker.mainActivity.getResources().getColor(ResourceLookup.colorId("button_pressed_dark")));
			buildingButton.setText(ResourceLookup.stringId("choose_building"));
		} catch (ResourceNotFoundException e) {
			e.printStackTrace();
		}
	}
}
