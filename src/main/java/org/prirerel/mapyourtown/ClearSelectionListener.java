package org.prirerel.mapyourtown;

import android.app.Dialog;
import android.view.View;

/**
 * Drops the city and street choices and closes the dialog. chosenBuilding is not touched here.
 */
class ClearSelectionListener implements View.OnClickListener {
	final AddressPicker picker;
	final Dialog dialog;
	ClearSelectionListener(AddressPicker picker, Dialog dialog) {
		this.picker = picker;
		this.dialog = dialog;
	}
	@Override
	public void onClick(View view) {
		picker.mainActivity.chosenCity = null;
		picker.mainActivity.chosenStreet = null;
		dialog.dismiss();
	}
}
