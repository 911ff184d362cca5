/*
 * Posts a note to the notes service off the UI thread, then reports the outcome on the UI thread.
 * postNote keeps type and data on the task so that showResult can act after an "OK" reply for type
 * "2". In that case it stores the note's first field locally, drops the legacy key, and redraws
 * the list so the note icon updates. Pass emp_id, key, type and data, in that order.
 */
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
	
	NoteSaveTask(OvernightListActivity activity, String noteKey, String legacyKey) {
		this.activity = activity;
		this.noteKey = noteKey;
		this.legacyKey = legacyKey;
	}

	// Posts the note and returns the server's reply ("OK" on success) or an error message
	protected String postNote(String... params) {
		String result = "";
		// A ScheduleException's text is returned as is, and other failures become "ERROR: " plus
		// the class and message. Any reply other than "OK" is therefore shown as an error.
		try {
			Hashtable<String, String> postParams = new Hashtable<String, String>();
			postParams.put("emp_id", params[0]);
			postParams.put("key", params[1]);
			postParams.put("type", params[2]);
			postParams.put("data", params[3]);
			// These are kept in fields because onPostExecute receives only the reply string.
			type = params[2];
			data = params[3];
			String url = "https://www.crewapps.com/spp/appnotes";
			result = HttpRequester.postPage(url, Utils.encodePostParams(postParams), null, activity);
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
				// Only the first "~" field is stored. For example, "Quiet rooms~x" saves "Quiet
				// rooms" under noteKey+"A", while an empty first field, as in "~x", removes that
				// key instead.
				String[] vals = data.split("~");
				SharedPreferences.Editor editor = prefs.edit();
				if (vals.length >= 1 && vals[0].length() > 0)
					editor.putString(noteKey+"A", vals[0]);
				else
					editor.remove(noteKey+"A");
				// The legacy entry is removed only when it holds text.
				if (prefs.getString(legacyKey, "").length() > 0)
					editor.remove(legacyKey);
				editor.commit();
			}
			// Reached only on an exact "OK" reply. The invalidateViews call that follows makes the
			// adapter rebuild its rows and re-read the note keys that choose the icon.
			Toast.makeText(activity, "Note saved.", Toast.LENGTH_SHORT).show();

			// Refresh list to reflect note icon change
			activity.getListView().invalidateViews();
		}
		else {
			Toast.makeText(activity, result, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		// The arguments are cast to String[], so they must arrive as a String array.
		return postNote((String[])params);
	}

	@Override
	protected void onPostExecute(Object result) {
		showResult((String)result);
	}
}
