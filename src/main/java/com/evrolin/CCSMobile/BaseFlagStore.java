package com.evrolin.CCSMobile;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class BaseFlagStore
{
	Activity activity;
	
	BaseFlagStore(Activity activity) {
		this.activity = activity;
	}
	
	/** returns the base (prefixed with a space when not empty); when forStorage
	 * is set, the current base is stored in "flags23" and outdated flags are dropped */
	public String getBaseLabel(boolean forStorage)
	{
		String base = "???";
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);

		if (forStorage) 
		{
			/* get start of todays date to use */
			Calendar now = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd"); // ISO sort order
			String today = sdf.format(now.getTime()); 
			
			/** get store segment of base and flags */
			String baseDateSegment = sp.getString("flags23", "|");
			
			/* what we'll persist */
			StringBuffer buffer = new StringBuffer("|");
			
			// Stored as "|YYYYMMDD_...|...|base=X|". Each run rebuilds this string from scratch.
			String[] baseSegs = baseDateSegment.split("\\|");
			for (int ii = 0; ii < baseSegs.length; ii++)
			{
				/* flags start with YYYYMMDD_, so we can ditch old ones by comparing */
				String flagSeg = baseSegs[ii];
				// A segment is kept only if '_' sits at index 8 and its 8-character date prefix
				// sorts on or after today. Every other segment is dropped, including the old
				// "base=" entry, so exactly one base entry remains.
				if (flagSeg.indexOf("_") == 8 && 
						flagSeg.substring(0, 8).compareTo(today) >= 0)
				{
					buffer.append(flagSeg);
					buffer.append("|");
				}
			}
			
			base = sp.getString("base", "");
			
			// The trailing "|" is required: the read path below finds the end of the base value at
			// the next '|'.
			buffer.append("base=").append(base).append("|");

			SharedPreferences.Editor edit = sp.edit();
			edit.putString("flags23", buffer.toString());
			edit.commit();
		}
		else
		{			
			String flags = sp.getString("flags23", "|");
			int s = flags.indexOf("|base=");
			if (s != -1)
			{
				int e = flags.indexOf('|', s + 1);
				if (e != -1)
				{
					// The offset 6 is the length of "|base=", so "|base=ABC|" gives "ABC". If no
					// entry is found, base stays "???".
					base = flags.substring(s + 6, e);
				}
			}
		}
		// Example: "ABC" is returned as " ABC". An empty base is returned as "".
		if (base.length() > 0)
		{
			base = " " + base;
		}
		return base;
	}
}
