/*
 * Handles the Yes button of the login-authorization dialog and does nothing, so the checkbox stays
 * checked.
 */
package com.evrolin.CCSMobile;

import android.content.DialogInterface;

class AuthorizeYesListener implements DialogInterface.OnClickListener {
	final AuthorizeClickListener owner;
	
	AuthorizeYesListener(AuthorizeClickListener owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
