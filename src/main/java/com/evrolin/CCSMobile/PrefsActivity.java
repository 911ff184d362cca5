/*
 * Builds the settings screen for whichever app variant is running and wires listeners onto its
 * preferences. onCreate loads the variant's XML and adds the open-time XML when flag slot 1 is
 * set. It then removes fields that flags exclude, fills summaries with current values and attaches
 * change or click listeners. Nested PreferenceScreens get a clickable action-bar home area through
 * attachHomeClickListener, which onPreferenceTreeClick calls. copyNotes gathers every "notes." and
 * "notes2." preference, with decoding hints, into text and puts it on the clipboard.
 */
package com.evrolin.CCSMobile;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Map;

// ====================================================
public class PrefsActivity extends PreferenceActivity {
	
	// ------------------------------------------------------
	String licenseText(String empId) {
		
		// With flag slot 5 set, each character becomes '*', so "AB123" shows as "*****"; 16 is
		// only the buffer's starting capacity.
		if (Utils.isFlagSlot5Set(this)) {
			StringBuffer buf = new StringBuffer(16);
			for (int i = empId.length(); i > 0; i--)
				buf.append("*");
			empId = buf.toString();
		}
		return "Licensed to: " + empId;
	}
	
	// ------------------------------------------------------
	final void copyNotes() {

		try {
			// Any failure here or in the clipboard calls, including a non-String notes value, ends
			// in the error toast.
			String text = buildNotesText();
			
			ClipboardManager cb = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("notes", text);
			cb.setPrimaryClip(clip);
				
			Toast.makeText(getWindow().getContext(),
				"Notes are saved to the clipboard. Open any app and paste it...", 
				Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			Toast.makeText(getWindow().getContext(),
				"Error: " + e.getClass().getName() +
				" " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	// ----------------------------------------------------------
	public static void attachHomeClickListener(PreferenceScreen pref) 
			throws IOException {
		
        // Null when the screen has no dialog, in which case nothing is wired.
        Dialog dialog = pref.getDialog();

        // ReflectionHelper must enable the home button first; a false result skips the wiring.
        if (dialog != null && 
        		ReflectionHelper.enableActionBarHome(dialog, true)) {
        	
	        View home = dialog.findViewById(android.R.id.home);
	        
	        if (home != null) {
	        	DialogDismissListener listener = new DialogDismissListener(dialog);
	        	
	        	// The listener goes on the widest of three candidates: the LinearLayout around a
	        	// FrameLayout parent, otherwise that FrameLayout, otherwise the home view itself.
	        	ViewParent parent = home.getParent();
	        	// test if parent is framelayout
	        	if (parent instanceof FrameLayout) {
	        		// check if framelayout's parent is linearlayout
	        		ViewGroup vg = (ViewGroup) parent.getParent();
	        		if (vg instanceof LinearLayout)
	        			// if so then make linearlayout clickable
	        			vg.setOnClickListener(listener);
	        		else
	        			// otherwise make framelayout clickable
	        			((FrameLayout) parent).setOnClickListener(listener);
	        	} else
	        		// otherwise make the home view itself clickable
	        		home.setOnClickListener(listener);
			}
        }
    }
	
	// ------------------------------------------------------
	private String buildNotesText() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		Map<String,?> keys = settings.getAll();
		Iterator<String> iter = keys.keySet().iterator();
		StringBuilder builder = new StringBuilder();
		
		builder.append("*** START:\n");
		
		// Lines appear in the map's iteration order, with no sorting.
		while (iter.hasNext()) {
			String key = iter.next();
			
			// The prefix up to the first dot is dropped, so key "notes.X1" with value "abc" writes
			// "X1=abc".
			if (!key.startsWith("notes.") && !key.startsWith("notes2."))
				continue;
			
			int ix = key.indexOf('.');

			if (ix != -1) {
				// A non-String value throws ClassCastException here, which copyNotes catches.
				String val = (String) keys.get(key);
				builder.append(key.substring(ix + 1) + "=" + val);
				builder.append("\n");
			}
		}

		builder.append("*** END:\n\n");
		builder.append("1. One entry per line and is encoded.\n");
		builder.append("2. Notes can be decoded by " + 
			"pasting at this link https://decoder.example/tools/dencoder\n");
		builder.append("3. Crew notes can span across up to 3 entries - CN=crew-note\n");
		builder.append("4.   emp-id.CN.A= text note\n");
		builder.append("5.   emp-id.CN.B= means thumbs down (1) or up (2)\n");
		builder.append("6.   emp-id.CN.C= tel #\n");
		
		return(new String(builder));
	}
	
	// -----------------------------------------------------------------
    @SuppressWarnings("deprecation")
	@Override 
    protected void onCreate(Bundle savedInstanceState) { 
    	super.onCreate(savedInstanceState);
    	 
    	// Besides adding the open-time XML, this flag decides whether the min/max days, base and
    	// date summaries are set up below.
    	boolean bOpentime = Utils.isFlagSlot1Set(this);
    	
    	if (Utils.isCcsMobile(this)) {
	    	addPreferencesFromResource(R.xml.settings);
	    	
			PreferenceCategory category;
			
		    category = (PreferenceCategory)findPreference("login_cat");
	        // Flag slot 4 drops the two separate passwords; otherwise same_pwd is dropped.
	        if (Utils.isFlagSlot4Set(this)) {
	        	category.removePreference(findPreference("co_pwd_X"));
	        	category.removePreference(findPreference("ccs_pwd_X"));
	        } else
		        category.removePreference(findPreference("same_pwd"));
	
	        if (bOpentime)
	        	// Open-time stuff
    			addPreferencesFromResource(R.xml.opentime);
    	} else if (Utils.isIcrewMax(this)) {
    		// iCrewMax
	    	addPreferencesFromResource(R.xml.settings_icrew);
	    	
			PreferenceCategory category;
				    	
		    // hide login stuff if so desired
		    category = (PreferenceCategory)findPreference("login_cat");
	        // For iCrewMax, same_pwd is removed in both branches, and flag slot 4 also removes
	        // both passwords.
	        if (Utils.isFlagSlot4Set(this)) {
	        	category.removePreference(findPreference("delta_pwd_X"));
	        	category.removePreference(findPreference("icrew_pwd_X"));
		        category.removePreference(findPreference("same_pwd"));
	        } else {
		        category.removePreference(findPreference("same_pwd"));
	        }
	        
		    category = (PreferenceCategory)findPreference("download_settings");
			ListPreference listPref = (ListPreference) category.findPreference("download_method");
			if (listPref != null) {
				// The summary follows the stored value: "1" and "2" have their own strings, and
				// anything else, including null, uses method0.
				if ("1".equals(listPref.getValue()))
					listPref.setSummary(R.string.pref_download_method1);
				else if ("2".equals(listPref.getValue()))
					listPref.setSummary(R.string.pref_download_method2);
				else
					listPref.setSummary(R.string.pref_download_method0);
				
				listPref.setOnPreferenceChangeListener(new DownloadMethodListener(this));
			}
	        
	        if (bOpentime)
	        	// Open-time stuff
    			addPreferencesFromResource(R.xml.opentime_icrew);
    	} else if (Utils.isSkedMobile(this)) {
    		addPreferencesFromResource(R.xml.settings_sked);
	    	
			PreferenceCategory category;
				    	
		    // hide login stuff if so desired
	        category = (PreferenceCategory)findPreference("login_cat");
	        if (Utils.isFlagSlot4Set(this)) {
	        	category.removePreference(findPreference("pwd_X"));
	        }

	        if (bOpentime)
	        	// Open-time stuff
    			addPreferencesFromResource(R.xml.opentime);
    	} else if (Utils.isFlicaMax(this)) {
    		// FLICA
	    	addPreferencesFromResource(R.xml.settings_flica);
	    	
			PreferenceCategory category;
				    	
	        // For FLICA the category is looked up, but nothing is removed from it.
	        category = (PreferenceCategory)findPreference("login_cat");

	        if (bOpentime)
	        	// Open-time stuff
    			addPreferencesFromResource(R.xml.opentime);
    	} else
    		throw new RuntimeException("PrefsActivity.onCreate");
    	
        // Without flag slot 2 the base field is removed; each level is null-checked because the
        // open-time screen may be absent.
        if (!Utils.isFlagSlot2Set(this)) {
            PreferenceScreen ps = (PreferenceScreen)getPreferenceScreen().findPreference("open_time_category");
            if (ps != null) {
            	PreferenceCategory pc = (PreferenceCategory)ps.findPreference("download_settings_cat");
            	if (pc != null) {
            		EditTextPreference basePref = (EditTextPreference)pc.findPreference("base");
            		if (basePref != null)
            			pc.removePreference(basePref);
            	}
            }
        }
        
		EditTextPreferenceEncrypt empIdPref = (EditTextPreferenceEncrypt)findPreference("emp_id_X");
		// The summary shows licenseText only for a non-empty id.
		String empId = SecurePrefs.getInstance().get("emp_id_X");
	    if (empId.length() > 0) {
			empIdPref.setSummary(licenseText(empId));
	    }
	    // Masked password-style input only when flag slot 5 is set and an id exists; otherwise
	    // plain capitalised text.
	    if (Utils.isFlagSlot5Set(this) && empId.length() > 0) {
	    	EditText et = empIdPref.getEditText();
	    	
	    	et.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS |
	    		InputType.TYPE_TEXT_VARIATION_PASSWORD);
	    } else {
	    	EditText et = empIdPref.getEditText();
	    	et.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
	    }
	    
	    empIdPref.setOnPreferenceChangeListener(
	    	new LoginIdChangeListener(this, empIdPref));
	    
	    if (Utils.isCcsMobile(this)) {
	    	CheckBoxPreference cb = (CheckBoxPreference) findPreference("download_override_msgs");
	    	cb.setOnPreferenceClickListener(
	    		new AuthorizeClickListener(this, cb));
	    }

	    // Runs for every variant, so each variant's XML must define calview_layover, or this
	    // dereferences null.
	    CheckBoxPreference cb = (CheckBoxPreference) findPreference("calview_layover");
	    cb.setOnPreferenceClickListener(new ClearFlagClickListener(this));

	    if (Utils.isCcsMobile(this)) {
	    	cb = (CheckBoxPreference) findPreference("export_notes");
	    	cb.setOnPreferenceClickListener(
	    		new ClearScheduleClickListener(this, cb));
	    }
	    
	    if (bOpentime) {
		    // show current value
	    	EditTextPreference textPref = (EditTextPreference) findPreference("min_days");
	    	// getText() must be non-null here, so min_days and max_days need a stored or default
	    	// value; an empty value shows "n/s".
	    	textPref.setSummary("Current value: " + 
	    		(textPref.getText().length() > 0 ? textPref.getText() : "n/s"));
	    	textPref.setOnPreferenceChangeListener(new MinDaysChangeListener(this, textPref));

	    	// show current value
	    	textPref = (EditTextPreference) findPreference("max_days");
	    	textPref.setSummary("Current value: " + 
		    		(textPref.getText().length() > 0 ? textPref.getText() : "n/s"));
	    	textPref.setOnPreferenceChangeListener(new MaxDaysChangeListener(this, textPref));
	    	
	    	if (!Utils.isIcrewMax(this)) {
	    		// The base field applies outside iCrewMax and may already have been removed
	    		// above, hence the null check.
	    		textPref = (EditTextPreference) findPreference("base");
	    		// An empty base shows "default".
	    		if (textPref != null) {
	    			// show current value
		    	    textPref.setSummary("Current value: " + 
		    	    	(textPref.getText().length() > 0 ? textPref.getText() : "default"));
		    	    textPref.setOnPreferenceChangeListener(new NoSpaceChangeListener(this, textPref));
	    		}
	    	}

	    	if (!Utils.isIcrewMax(this)) {
	    		// Stored dates use DatePreference.dateFormat and are displayed as "MMM d, yyyy".
	    		// A parse failure puts ERROR in the summary instead of throwing.
	    		SimpleDateFormat df = new SimpleDateFormat("MMM d, yyyy");
	    		
		    	DatePreference dp;
		    		
		    	dp = (DatePreference) findPreference("from_date");
		    	if (dp != null) {
		    		String fromDate = dp.getSharedPreferences().getString(dp.getKey(), "");
		    		// show current value
		    		if (fromDate.length() > 0) {
		    			try {
		    				// Even when parsing fails, the change listener below is still
		    				// attached.
		    				fromDate = df.format(DatePreference.dateFormat.parse(fromDate));
		    				
		    				dp.setSummary("Current value: " + fromDate);
		    			} catch (ParseException e) {
		    				Log.e("CCS", e.getClass().getName() + " " + e.getMessage());
		    				dp.setSummary("ERROR " + e.getMessage());
		    			}
		    		} else {
		    			dp.setSummary("Current value: default");
		    		}    	    
		    		// from_date takes DateRangeChangeListener while to_date takes
		    		// DateRangeListener, each given the same display format.
		    		dp.setOnPreferenceChangeListener(new DateRangeChangeListener(this, dp, df));
		    	}
		    		    	    
		    	if (!Utils.isIcrewMax(this)) {
					dp = (DatePreference) findPreference("to_date");
			    	if (dp != null) {
			    		String toDate = dp.getSharedPreferences().getString(dp.getKey(), "");
			    		// show current value
			    		if (toDate.length() > 0) {
			    			try {
			    				toDate = df.format(DatePreference.dateFormat.parse(toDate));
			    		  					        				
			    				dp.setSummary("Current value: " + toDate);
			    			} catch (ParseException e) {
			    				Log.e("CCS", e.getClass().getName() + " " + e.getMessage());
			    				dp.setSummary("ERROR " + e.getMessage());
			    			}
			    		} else {
			    			dp.setSummary("Current value: default");
			    		}    	    
			    		dp.setOnPreferenceChangeListener(new DateRangeListener(this, dp, df));
			    	}
		    	}
	    	}
	    }
	    
	    try {
        	ReflectionHelper.setActionBarHomeEnabled(this, true);
        } catch (Exception e) {
        	/* ignore */
        }
    } 
    
    // ------------------------------------------------------
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bFound = true;

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		default:
			bFound = super.onOptionsItemSelected(item);
		}

		return (bFound);
	}
	
	// ------------------------------------------------------
	@SuppressWarnings("deprecation")
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		// Runs before attachHomeClickListener, which then works on the clicked nested screen and
		// does nothing if getDialog() returns null.
		super.onPreferenceTreeClick(preferenceScreen, preference);
		
		if (preference instanceof PreferenceScreen) {
			PreferenceScreen prefScreen = (PreferenceScreen) preference;

			try {
				attachHomeClickListener(prefScreen);
			} catch (Exception e) {
	        	/* ignore */
	        }
		}
		
    	// Always false, whatever the superclass returned.
    	return false;
	}
}
