package com.evrolin.CCSMobile;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.util.Hashtable;

class NoteSaveTask extends AsyncTask {
	final OvernightListActivity activity;
	
	String data;
	String type;
	String noteKey, legacyKey;
	
	NoteSaveTask(OvernightListActivity activity, String key1, String key2) {
		this.activity = activity;
		this.noteKey = key1;
		this.legacyKey = key2;
	}

	// Posts the note and returns the server's reply ("OK" on success) or an error message
	protected String postNote(String... arg0) {
		String result = "";
		try {
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("emp_id", arg0[0]);
			params.put("key", arg0[1]);
			params.put("type", arg0[2]);
			params.put("data", arg0[3]);
			type = arg0[2];
			data = arg0[3];
			String url = "https://www.crewapps.com/spp/appnotes";
			result = HttpRequester.postPage(url, Utils.encodePostParams(params), null, activity);
		}
		catch (ScheduleException se) {
			result = se.getMessage();
		}
		catch (Exception ex) {
			result =  "ERROR: "+ex.getClass().getName()+" "+ex.getMessage();
		}

		return result;
	}

	protected void showResult(String result) {
		if ("OK".equals(result)) {
			// Store the note locally and drop the legacy entry
			if ("2".equals(type)) {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
				String[] vals = data.split("~");
				SharedPreferences.Editor editor = prefs.edit();
				if (vals.length >= 1 && vals[0].length() > 0)
					editor.putString(noteKey+"A", vals[0]);
				else
					editor.remove(noteKey+"A");
				if (prefs.getString(legacyKey, "").length() > 0)
					editor.remove(legacyKey);
				editor.commit();
			}
			Toast.makeText(activity, "Note saved.", Toast.LENGTH_SHORT).show();

			// Refresh list to reflect note icon change
			activity.getListView().invalidateViews();
		}
		else {
			Toast.makeText(activity, result, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected Object doInBackground(Object... arg0) {
		return postNote((String[])arg0);
	}

	@Override
	protected void onPostExecute(Object arg0) {
		showResult((String)arg0);
	}
}
