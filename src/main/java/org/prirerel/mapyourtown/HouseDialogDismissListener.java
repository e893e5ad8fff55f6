/*
 * Handles the city dialog's negative button by clearing the flag that HouseSearchClickListener
 * checks, so the next click on the city button can open a new dialog.
 */
package org.prirerel.mapyourtown;

import android.content.DialogInterface;

/**
 * Negative button: clears cityDialogOpen and closes the dialog.
 */
class HouseDialogDismissListener implements DialogInterface.OnClickListener {
	final HouseSearchClickListener clickListener;
	HouseDialogDismissListener(HouseSearchClickListener clickListener) {
		this.clickListener = clickListener;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		clickListener.picker.mainActivity.cityDialogOpen = false;
		dialog.dismiss();
	}
}
