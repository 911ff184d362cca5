/*
 * Handles the No button of the login-authorization dialog by unchecking the given checkbox
 * preference, which undoes the tick the user just made.
 */
package com.evrolin.CCSMobile;

import android.content.DialogInterface;
import android.preference.CheckBoxPreference;

class AuthorizeNoListener implements DialogInterface.OnClickListener {
	final AuthorizeClickListener owner;
	private final CheckBoxPreference checkBoxPreference;

	AuthorizeNoListener(AuthorizeClickListener owner, CheckBoxPreference checkBoxPreference) {
		this.owner = owner;
		this.checkBoxPreference = checkBoxPreference;
	}

    @Override
	public void onClick(DialogInterface dialog, int which) {
    	this.checkBoxPreference.setChecked(false);
	}
}
