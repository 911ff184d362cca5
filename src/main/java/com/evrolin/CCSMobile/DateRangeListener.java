/*
 * Checks a date preference edit against the stored "from_date" value and rejects an edit that
 * would put the from date after the new value. Accepted edits get their summary rewritten in this
 * listener's display format. Returning false keeps the old value stored.
 */
package com.evrolin.CCSMobile;

import android.content.SharedPreferences;
import android.preference.Preference;
import android.util.Log;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;

class DateRangeListener implements Preference.OnPreferenceChangeListener {
	final PrefsActivity activity;
	private final DatePreference preference;
	private final SimpleDateFormat format;
	
	DateRangeListener(PrefsActivity activity, DatePreference preference, SimpleDateFormat format) {
		this.activity = activity;
		this.preference = preference;
		this.format = format;
	}
	
	@Override
	public boolean onPreferenceChange(Preference arg0, Object arg1) {
		// An empty string means the preference was cleared; it gets the "default" summary and is
		// accepted.
		String s = (String)arg1;
		if (s.length() > 0) {
			// Verify FROM vs. TO dates
			DatePreference fromDate = (DatePreference)activity.findPreference("from_date");
			SharedPreferences prefs = fromDate.getSharedPreferences();
			String from_date = prefs.getString(fromDate.getKey(), "");
			// This is a plain string comparison, so the check follows the order of the stored
			// text. Equal dates pass, and an empty stored from date skips the check.
			if (from_date.length() > 0 && from_date.compareTo(s) > 0) {
				Toast.makeText(activity.getWindow().getContext(), "Invalid date range.", Toast.LENGTH_SHORT)
					.show();
				return false;
			}
			// Change summary
			try {
				// The value is parsed with DatePreference.dateFormat and reformatted with format.
				// A parse failure is shown in the summary, but the value is still accepted.
				preference.setSummary("Current value: "+format.format(DatePreference.dateFormat.parse(s)));
			} catch (ParseException e) {
				Log.e("CCS", e.getClass().getName()+" "+e.getMessage());
				preference.setSummary("ERROR "+e.getMessage());
			}
		}
		else
			preference.setSummary("Current value: default");
		return true;
	}
}
