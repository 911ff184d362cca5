/*
 * On a preference click, sets the static CalendarActivity.reloadPending flag, which is shared with
 * that class, and returns true to mark the click handled.
 */
package com.evrolin.CCSMobile;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

class ClearFlagClickListener implements OnPreferenceClickListener {
	final PrefsActivity activity;
	
	ClearFlagClickListener(PrefsActivity activity) {
		this.activity = activity;
	}
	
    @Override
    public boolean onPreferenceClick(Preference preference) {
    	CalendarActivity.reloadPending = true;
		return true;
    }
}
