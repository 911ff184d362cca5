/*
 * Rejects a new EditTextPreference value when trimming would change it, that is, when it has
 * leading or trailing whitespace. Otherwise it accepts the value and shows it in the summary, or
 * "default" when it is empty.
 */
package com.evrolin.CCSMobile;

import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.widget.Toast;

class NoSpaceChangeListener implements OnPreferenceChangeListener {
	final PrefsActivity activity;
	private final EditTextPreference pref;
	
	NoSpaceChangeListener(PrefsActivity activity, EditTextPreference pref) {
		this.activity = activity;
		this.pref = pref;
	}
	
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Reject values with leading or trailing spaces
		boolean ret;
		String value = ((String)newValue).trim();
		// trim also strips tabs, newlines and other control characters, so those are refused too,
		// under the same SPACE toast. Inner spaces pass: "a b" is accepted.
		if(value.length() != ((String)newValue).length()) {
			Toast.makeText(this.activity.getWindow().getContext(), "SPACE key not allowed.", Toast.LENGTH_SHORT).show();
			ret = false;
		} else {
			this.pref.setSummary("Current value: "+ ((value.length() > 0) ? value : "default"));
	        ret = true;
		}
		return ret;		
    }
}
