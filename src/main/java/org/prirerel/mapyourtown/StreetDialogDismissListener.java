/*
 * Handler for the street dialog's negative button, made by the street search click listener, whose
 * picker gives it the activity's open flag.
 */
package org.prirerel.mapyourtown;

import android.content.DialogInterface;

/**
 * Negative button: clears streetDialogOpen and closes the dialog.
 */
class StreetDialogDismissListener implements DialogInterface.OnClickListener {
	final StreetSearchClickListener clickListener;
	StreetDialogDismissListener(StreetSearchClickListener clickListener) {
		this.clickListener = clickListener;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		clickListener.picker.mainActivity.streetDialogOpen = false;
		dialog.dismiss();
	}
}
