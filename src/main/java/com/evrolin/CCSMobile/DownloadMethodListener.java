/*
 * Handles a change of the download method preference. It sets the summary for the chosen method
 * and records or clears the time of the change in the default shared preferences. For any choice
 * other than "0" it also shows a tips dialog, whose Close button is handled by
 * TipDialogClickListener. The change is always accepted.
 */
package com.evrolin.CCSMobile;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;

class DownloadMethodListener implements Preference.OnPreferenceChangeListener {
	final PrefsActivity activity;

	DownloadMethodListener(PrefsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onPreferenceChange(Preference arg0, Object arg1) {
		// Any value other than "1" or "2" gets the method 0 summary.
		if ("1".equals(arg1.toString()))
			arg0.setSummary(R.string.pref_download_method1);
		else if ("2".equals(arg1.toString()))
			arg0.setSummary(R.string.pref_download_method2);
		else
			arg0.setSummary(R.string.pref_download_method0);

		// Save time of change (in minutes)
		if (!"0".equals(arg1.toString())) {
			// Any value other than "0", including one outside 0 to 2, lands here and shows the
			// method 2 tips. The time is stored as whole minutes since the epoch; for example
			// 1,500,000 ms becomes 1500 s and then 25 minutes.
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong("download_method_save_time", (System.currentTimeMillis() / 1000 / 60));
			// commit writes synchronously, so the timestamp is stored before the dialog appears.
			editor.commit();
			boolean option1 = "1".equals(arg1.toString());
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(option1 ? "Method #1 Tips" : "Method #2 Tips");
			builder.setMessage(option1 ? "Method #1 data is downloaded from icrew.delta.com.\nDetailed info but slower than #2." :
					"Method #2 data is downloaded from icrewmobile.delta.com.\nFast, no download-limits but some info might be missing (e.g. layover info).\nGood option if method #1 is not working.");
			builder.setCancelable(true);
			builder.setNeutralButton("Close", new TipDialogClickListener(this));
			AlertDialog alert = builder.create();
			alert.show();
		}
		else {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
			SharedPreferences.Editor editor = prefs.edit();
			// Choosing "0" drops the stored timestamp entirely.
			editor.remove("download_method_save_time");
			editor.commit();
		}

		return true;
	}
}
