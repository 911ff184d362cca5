/*
 * Checks a new min-days text before the preference stores it, testing the bound from the min side.
 * A blank value is accepted as "n/s". Otherwise the value must be an integer of 1 or more that
 * does not exceed a non-blank max_days. A rejected value gets a toast and returns false, keeping
 * the stored value.
 */
package com.evrolin.CCSMobile;

import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.widget.Toast;

class MinDaysChangeListener implements OnPreferenceChangeListener {
	final PrefsActivity activity;
	private final EditTextPreference pref;
	
	MinDaysChangeListener(PrefsActivity activity, EditTextPreference pref) {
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
				EditTextPreference maxPref = (EditTextPreference)activity.findPreference("max_days");
				if(maxPref.getText().length() > 0) {
					int maxDays = Integer.parseInt(maxPref.getText(), 10);
					// Equal bounds are allowed: min 5 with max 5 passes, and min 6 with max 5 is
					// rejected. A max_days text that fails to parse also ends in the "Enter number
					// of days." toast.
					if(days > maxDays) {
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
		pref.setSummary("Current value: "+ ((value.length() > 0) ? value : "n/s"));
		ret = true;
		return ret;
    }
}
