package org.prirerel.mapyourtown;

import android.content.DialogInterface;

/**
 * Cancel clears cityDialogOpen so the dialog guarded by it can be opened again.
 */
class HouseDialogCancelListener implements DialogInterface.OnCancelListener {
	final HouseSearchClickListener clickListener;
	HouseDialogCancelListener(HouseSearchClickListener clickListener) {
		this.clickListener = clickListener;
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		clickListener.picker.mainActivity.cityDialogOpen = false;
	}
}
