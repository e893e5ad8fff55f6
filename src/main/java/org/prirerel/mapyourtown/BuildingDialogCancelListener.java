package org.prirerel.mapyourtown;

import android.content.DialogInterface;

/**
 * Back or outside-tap cancel clears buildingDialogOpen so the building search can be opened again.
 */
class BuildingDialogCancelListener implements DialogInterface.OnCancelListener {
	final BuildingSearchClickListener clickListener;
	BuildingDialogCancelListener(BuildingSearchClickListener clickListener) {
		this.clickListener = clickListener;
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		clickListener.picker.mainActivity.buildingDialogOpen = false;
	}
}
