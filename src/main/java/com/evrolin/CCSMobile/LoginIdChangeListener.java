/*
 * Checks and normalizes a login ID typed into an EditTextPreferenceEncrypt. The trimmed input is
 * tested against the rule of the first Utils flavour check that passes. Failing the CCS, iCrew or
 * Sked rule shows a toast and rejects the value; the FLICA branch only greets or warns and never
 * rejects. An accepted ID updates the summary through licenseText, masks the field when
 * isFlagSlot5Set holds, and increments a change counter when the ID differs from the stored one.
 */
package com.evrolin.CCSMobile;

import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.widget.Toast;

/**
 * Checks a login ID against the rule for the running app flavour before the preference stores it.
 * Returning false rejects the value and keeps the old one, or, for an accepted value with
 * surrounding whitespace, stores it trimmed in place of the typed one.
 */
class LoginIdChangeListener implements OnPreferenceChangeListener {
	final PrefsActivity activity;
	private final EditTextPreferenceEncrypt encryptPreference;
	
	LoginIdChangeListener(PrefsActivity activity, EditTextPreferenceEncrypt encryptPreference) {
		this.activity = activity;
		this.encryptPreference = encryptPreference;
	}
	
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean ret = false;
		String newEmpId = ((String)newValue).trim();
		String oldEmpId = ((EditTextPreferenceEncrypt)preference).getText();
		if(Utils.isCcsMobile(activity)) {
			// For example, "u123456" passes, while "U12345" (five digits) fails.
			if(newEmpId.matches("^[Uu]\\d{6}$") == false) {
				Toast.makeText(activity.getWindow().getContext(), "Invalid CCS Login ID.\nExpected U + 6-digits.", Toast.LENGTH_LONG).show();
				return ret;
			}
		} else if(Utils.isIcrewMax(activity)) {
			// The ID must be six digits with a first and last digit of 1-9: "123451" passes, but
			// "012345" and "123450" fail.
			if(newEmpId.matches("^[1-9]\\d{4}[1-9]$") == false) {
				Toast.makeText(activity.getWindow().getContext(), "Invalid iCrew username.\nExpected 6-digits - no zero prefix/suffix.", Toast.LENGTH_LONG).show();
				return ret;
			}
		} else if(Utils.isSkedMobile(activity)) {
			// Only the length is checked, so any seven characters pass, digits or not.
			if(newEmpId.length() != 7) {
				Toast.makeText(activity.getWindow().getContext(), "Invalid Sked+ emp-id.", Toast.LENGTH_LONG).show();
				return ret;
			}
		} else if(Utils.isFlicaMax(activity)) {
			if(newEmpId.matches("^[Jj][Bb][Uu]\\d{6}$") == true) {
				Toast.makeText(activity.getWindow().getContext(), "Welcome Jet Blue crew-member!", Toast.LENGTH_SHORT).show();
			} else if(newEmpId.matches("^[Nn][Kk][Ss]\\d{6}$") == true) {
				Toast.makeText(activity.getWindow().getContext(), "Welcome Spirit crew-member!", Toast.LENGTH_SHORT).show();
			} else if(newEmpId.matches("^[Ff][Ff][Tt]\\d{6}$") == true) {
				Toast.makeText(activity.getWindow().getContext(), "Welcome Frontier crew-member!", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(activity.getWindow().getContext(), "Possible invalid FLICA user-id.", Toast.LENGTH_SHORT).show();
			}
		}
		encryptPreference.setSummary(activity.licenseText(newEmpId));
		// An empty ID keeps the field as plain text even when the flag is set.
		if(Utils.isFlagSlot5Set(activity) && newEmpId.length() > 0) {
			encryptPreference.getEditText().setInputType(
					InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		} else {
			encryptPreference.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
		}
		// The counter clearScheduleOnEmpIdMod lives in default SharedPreferences. A missing key
		// counts as 0, so the first change stores 1. commit writes synchronously.
		if(!newEmpId.equals(oldEmpId)) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putInt("clearScheduleOnEmpIdMod", prefs.getInt("clearScheduleOnEmpIdMod", 0) + 1);
			edit.commit();
		}
		// Example: " U123456" trims to "U123456", which is not equal to newValue, so ret is false
		// and setText stores the trimmed form.
		ret = newEmpId.equals(newValue);
		if(!ret)
			encryptPreference.setText(newEmpId);
		return ret;
    }
}
