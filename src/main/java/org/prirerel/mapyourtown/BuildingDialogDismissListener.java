/*
 * Handler for the building dialog's negative button, made by the building search click listener,
 * whose picker gives it the activity's open flag.
 */
package org.prirerel.mapyourtown;

import android.content.DialogInterface;

/**
 * Negative button: clears buildingDialogOpen and closes the dialog.
 */
class BuildingDialogDismissListener implements DialogInterface.OnClickListener {
	final BuildingSearchClickListener clickListener;
	BuildingDialogDismissListener(BuildingSearchClickListener clickListener) {
		this.clickListener = clickListener;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		clickListener.picker.mainActivity.buildingDialogOpen = false;
		dialog.dismiss();
	}
}
