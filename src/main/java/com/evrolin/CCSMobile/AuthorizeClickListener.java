/*
 * Shows a confirmation dialog when a checkbox preference is clicked into the checked state. The
 * dialog cannot be dismissed without a button: Yes leaves the box checked (its listener does
 * nothing), and No unchecks loginAuthPreference through AuthorizeNoListener.
 */
package com.evrolin.CCSMobile;

import android.app.AlertDialog;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

class AuthorizeClickListener implements OnPreferenceClickListener {
	final PrefsActivity activity;
	private final CheckBoxPreference loginAuthPreference;
	
	AuthorizeClickListener(PrefsActivity activity, CheckBoxPreference loginAuthPreference) {
		this.activity = activity;
		this.loginAuthPreference = loginAuthPreference;
	}
	
    @Override
    public boolean onPreferenceClick(Preference preference) {
		// The click listener runs after the checkbox has toggled, so isChecked reports the new
		// state; a click that unchecks the box shows no dialog.
		if(((CheckBoxPreference)preference).isChecked()) {
			new AlertDialog.Builder(activity)
	    	.setTitle("CCS Login Authorization")
	    	.setMessage("I authorize this app to bypass CCS login priority messages. They will be marked-as-read and saved.\n\n"+
	    			"I will be responsible for reading them in a timely manner.")
	    	.setCancelable(false)
	    	.setPositiveButton("Yes", new AuthorizeYesListener(this))
	    	.setNegativeButton("No", new AuthorizeNoListener(this, loginAuthPreference))
	    	.create().show();
		}
		return true;
    }
}
