/*
 * Handler for the tips dialog's Close button that does nothing; the AlertDialog button closes the
 * dialog on its own.
 */
package com.evrolin.CCSMobile;

import android.content.DialogInterface;

class TipDialogClickListener implements DialogInterface.OnClickListener {
	final DownloadMethodListener owner;

	TipDialogClickListener(DownloadMethodListener owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int id) {
		// Do nothing
	}
}
