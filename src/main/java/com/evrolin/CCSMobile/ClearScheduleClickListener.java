/*
 * Uses a checkbox preference as a one-shot action: when a click leaves the clicked box checked,
 * copyNotes runs on the preferences activity and the given checkbox is then unchecked again.
 */
package com.evrolin.CCSMobile;

import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

class ClearScheduleClickListener implements OnPreferenceClickListener {
	final PrefsActivity activity;
	private final CheckBoxPreference checkBoxPreference;
	
	ClearScheduleClickListener(PrefsActivity activity, CheckBoxPreference checkBoxPreference) {
		this.activity = activity;
		this.checkBoxPreference = checkBoxPreference;
	}
	
    @Override
    public boolean onPreferenceClick(Preference preference) {
        // A click that unchecks the box does nothing.
        if(((CheckBoxPreference)preference).isChecked()) {
        	activity.copyNotes();
        	checkBoxPreference.setChecked(false);
        }
		return true;
    }
}
