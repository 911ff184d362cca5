/*
 * Checks a new from-date string before the preference stores it. A value that sorts after the
 * stored to_date is rejected with a toast. Otherwise the from-date summary shows the value
 * reformatted with df, and an empty value is accepted and shown as the default.
 */
package com.evrolin.CCSMobile;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.util.Log;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;

class DateRangeChangeListener implements OnPreferenceChangeListener {
	final PrefsActivity activity;
	private final DatePreference fromDatePref;
	private final SimpleDateFormat df;
	
	DateRangeChangeListener(PrefsActivity activity, DatePreference fromDatePref, SimpleDateFormat df) {
		this.activity = activity;
		this.fromDatePref = fromDatePref;
		this.df = df;
	}
	
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Validate date
		String fromStr = (String)newValue;
		boolean ret = true;
		if(fromStr.length() > 0) {
			DatePreference toPref = (DatePreference)activity.findPreference("to_date");
			String toStr = toPref.getSharedPreferences().getString(toPref.getKey(), "");
			// Dates are compared as plain strings, which matches date order only for a
			// fixed-width, most-significant-first layout. An empty to_date skips the check, so any
			// from-date passes.
			if(toStr.length() > 0 && fromStr.compareTo(toStr) > 0) {
				Toast.makeText(activity.getWindow().getContext(), "Invalid date range.", Toast.LENGTH_SHORT).show();
				ret = false;
			} else {
				try {
					String str = this.df.format(DatePreference.dateFormat.parse(fromStr));
					this.fromDatePref.setSummary("Current value: "+ str);
		        } catch(ParseException e) {
		        	Log.e("CCS", e.getClass().getName() +" "+ e.getMessage());
		        	this.fromDatePref.setSummary("ERROR "+ e.getMessage());
		        }
			}
		} else {
			this.fromDatePref.setSummary("Current value: default");
		}
		return ret;
    }
}
