/*
 * Checks a new max-days text before the preference stores it. A blank value is accepted and shown
 * as "n/s". Otherwise the value must parse as a base-10 integer of at least 1 and must not be
 * below a non-blank min_days. A rejected value gets a toast and returns false, so the old value
 * stays.
 */
package com.evrolin.CCSMobile;

import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.widget.Toast;

class MaxDaysChangeListener implements OnPreferenceChangeListener {
	final PrefsActivity activity;
	private final EditTextPreference pref;
	
	MaxDaysChangeListener(PrefsActivity activity, EditTextPreference pref) {
		this.activity = activity;
		this.pref = pref;
	}
	
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean ret = false;
		String value = ((String)newValue).trim();
		if(value.length() > 0) {
			try {
				int days = Integer.parseInt(value, 10);
				if(days < 1) {
					Toast.makeText(this.activity.getWindow().getContext(),
							"Invalid days - 1 or more please.", Toast.LENGTH_SHORT).show();
					return ret;
				}
				EditTextPreference minPref = (EditTextPreference)activity.findPreference("min_days");
				if(minPref.getText().length() > 0) {
					// min_days is parsed without trimming. Text that fails to parse falls into the
					// same catch and shows "Enter number of days.".
					int minDays = Integer.parseInt(minPref.getText(), 10);
					// Equal bounds pass: min 7 with max 7 is accepted, while min 7 with max 5 is
					// rejected.
					if(minDays > days) {
						Toast.makeText(this.activity.getWindow().getContext(),
								"Min days cannot be greater than max days.", Toast.LENGTH_SHORT).show();
						return ret;
					}
				}
			} catch(NumberFormatException e) {
				Toast.makeText(this.activity.getWindow().getContext(),
						"Enter number of days.", Toast.LENGTH_SHORT).show();
				return ret;
			}
		}
		this.pref.setSummary("Current value: "+ ((value.length() > 0) ? value : "n/s"));
       	ret = true;
		return ret;
    }
}
