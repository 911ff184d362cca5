/*
 * Posts one crew note to the notes service off the UI thread and, on an OK reply, mirrors it into
 * preferences and refreshes the crew list. The four execute parameters are, in order, employee ID,
 * key, type and data. request stores type and data in fields that showResult reads in
 * onPostExecute, and error text is shown unchanged in a toast.
 */
package com.evrolin.CCSMobile;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.util.Hashtable;

class SaveNoteTask extends AsyncTask<String, Void, String>
{
	String data;
	String noteKey;
	String requestType;
	final CrewListActivity activity;

	SaveNoteTask(CrewListActivity owner, String key)
	{
		activity = owner;
		noteKey = key;
	}

	protected String request(String... params)
	{
		String response = "";
		try
		{
			Hashtable<String, String> postParams = new Hashtable<String, String>();
			postParams.put("emp_id", params[0]);
			postParams.put("key", params[1]);
			postParams.put("type", params[2]);
			postParams.put("data", params[3]);
			
			requestType = params[2];
			data = params[3];

			String postBody = Utils.encodePostParams(postParams);
			String urlSpec = "https://www.service.example/spp/appnotes";
			response = HttpRequester.postPage(urlSpec, postBody, null, activity);
		}
		catch(ScheduleException e)
		{
			// A ScheduleException's message is shown as is; other exceptions get an "ERROR:"
			// prefix with their class name.
			response = e.getMessage();
		}
		catch(Exception e)
		{
			response = "ERROR: " + e.getClass().getName() + " " + e.getMessage();
		}

		return(response);
	}

	protected void showResult(String result)
	{
		// data is read only after an OK reply, which requires request to have reached postPage
		// after data was assigned.
		if("OK".equals(result))
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
			// Type "1" data is rating~number~note, stored under suffixes B, C and A. split drops
			// trailing empty fields, so "0~~" gives one field and removes all three keys, while
			// "2~~Late" stores B and A and removes C.
			String[] table = data.split("~");
			if("1".equals(requestType))
			{
				SharedPreferences.Editor e = prefs.edit();
				if(table.length >= 1 && table[0].length() > 0 && !"0".equals(table[0]))
					e.putString(noteKey + "B", table[0]);
				else
					e.remove(noteKey + "B");
				if(table.length >= 2 && table[1].length() > 0)
					e.putString(noteKey + "C", table[1]);
				else
					e.remove(noteKey + "C");
				if(table.length >= 3 && table[2].length() > 0)
					e.putString(noteKey + "A", table[2]);
				else
					e.remove(noteKey + "A");
				e.commit();
			}
			Toast.makeText(activity, "Note saved.", Toast.LENGTH_SHORT).show();
			// Redraws the visible rows so CrewListAdapter rereads the saved values.
			activity.getListView().invalidateViews();
		}
		else
			Toast.makeText(activity, result, Toast.LENGTH_LONG).show();
	}

	@Override
	protected String doInBackground(String...params)
	{
		return(request(params));
	}

	@Override
	protected void onPostExecute(String result)
	{
		showResult(result);
	}
	
}
