package org.prirerel.mapyourtown;

import android.content.DialogInterface;

/**
 * Cancel clears streetDialogOpen so the street search can be opened again.
 */
class StreetDialogCancelListener implements DialogInterface.OnCancelListener {
	final StreetSearchClickListener clickListener;
	StreetDialogCancelListener(StreetSearchClickListener clickListener) {
		this.clickListener = clickListener;
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		clickListener.picker.mainActivity.streetDialogOpen = false;
	}
}
