/*
 * Clears only the chosen building and restores the building button's label. City and street stay
 * chosen, so a later save falls back to the street.
 */
package org.prirerel.mapyourtown;

import android.view.View;
import android.widget.Button;

import app.storage.ResourceLookup;
import app.storage.ResourceLookup.ResourceNotFoundException;

class ResetBuildingListener implements View.OnClickListener {
	final AddressPicker picker;
	final Button buildingButton;
	ResetBuildingListener(AddressPicker picker, Button buildingButton) {
		this.picker = picker;
		this.buildingButton = buildingButton;
	}
	@Override
	public void onClick(View view) {
		picker.mainActivity.chosenBuilding = null;
		try {
			buildingButton.setText(ResourceLookup.stringId("choose_building"));
		} catch (ResourceNotFoundException e) {
			e.printStackTrace();
		}
	}
}
