/*
 * Shows parsed trips as an expandable list. loadData runs TripParser over the schedule text, may
 * open one hint screen, and always installs a PairingListAdapter over the parser's trips and
 * per-trip extras. Clicking a child row opens the crew list or the overnight list for that row.
 * With the open-time layout, expanding a trip records or resets its status character in the
 * "flags23" preference string, and onCreate loads the icons the rows can draw.
 */
package com.evrolin.CCSMobile;

import android.app.ExpandableListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.List;
import java.util.Map;

public class PairingListActivity extends ExpandableListActivity
{
	ExpandableListAdapter adapter;
	/**
	 * True selects mainparent; false selects mainparent_opentime and turns on the flag tracking in
	 * onGroupExpand.
	 */
	boolean useDefaultLayout;

	Resources resources;
	Drawable airplaneIcon;
	Drawable airplaneDhIcon;
	Drawable overnightIcon;
	Drawable[] pairingIcons;

	public PairingListActivity(boolean defaultLayout)
	{
		super();
		useDefaultLayout = defaultLayout;
	}

	String loadData(String data, boolean ready) throws ScheduleException
	{
		String errors = "";
		TripParser parser = new TripParser(this);
		// Calendar items are joined only when the launching intent carries no "trip" extra.
		parser.joinCalendarItems = getIntent().getStringExtra("trip") == null;
		try
		{
			errors = parser.parseTrips(data, useDefaultLayout);

    		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			if(parser.extras != null)
			{
				boolean hasDh = false;
				boolean hasDiv = false;
				// Scans for a MAIN6 value starting with "DH:" or any "divider" entry. A "DH:" value
				// ends the scan of its leg only.
				for(List<Map<String, String>> leg : parser.extras)
				{
					for(Map<String, String> entry : leg)
					{
						String main6 = entry.get("MAIN6");
						if(main6 != null)
						{
							if(main6.startsWith("DH:"))
							{
								hasDh = true;
								break;
							}
						}
						String div = entry.get("divider");
						if(div != null)
						{
							hasDiv = true;
						}
					}
				}
				// At most one hint opens per load, with the PNR hint taking priority. Each hint
				// shows only while its preference is still false, and the preference name travels
				// in the "pref_name" extra.
				if(!prefs.getBoolean("hint_pnr", false) && hasDh)
				{
					Intent intent = new Intent(this, HintActivity.class);
					intent.putExtra("layout", R.layout.pnr_hint);
					intent.putExtra("pref_name", "hint_pnr");
					startActivity(intent);
				}
				else if(!prefs.getBoolean("hint_div", false) && hasDiv)
				{
					Intent intent = new Intent(this, HintActivity.class);
					intent.putExtra("layout", R.layout.divider_hint);
					intent.putExtra("pref_name", "hint_div");
					startActivity(intent);
				}
			}
		}
		finally
		{
			// Built in finally, so the list gets an adapter even when parseTrips throws; the
			// exception still reaches the caller, and errors is not returned.
			int parent = useDefaultLayout ? R.layout.mainparent : R.layout.mainparent_opentime;
			// Field names pair by index with parentViews, so both arrays must keep the same length
			// and order: MAIN5 goes to text2a, MAIN2a to text5, TL to text7 and TAFB to text8.
			String[] parentFields = new String[] { "MAIN", "MAIN2", "MAIN5",
					"MAIN3", "MAIN4", "MAIN2a",
					"TL", "TAFB" };
			int[] parentViews = new int[] { R.id.main_parent_text1, R.id.main_parent_text2,
					R.id.main_parent_text2a, R.id.main_parent_text3, R.id.main_parent_text4,
					R.id.main_parent_text5, R.id.main_parent_text7, R.id.main_parent_text8 };

			// Pairs by index with childViews: MAIN through MAIN6 go to text1 through text6, and
			// mealsAvail goes to text7.
			String[] childFields = new String[] { "MAIN", "MAIN2", "MAIN3",
					"MAIN4", "MAIN5", "MAIN6", "mealsAvail" };
			int[] childViews = new int[] { R.id.main_child_text1, R.id.main_child_text2, R.id.main_child_text3,
					R.id.main_child_text4, R.id.main_child_text5, R.id.main_child_text6, R.id.main_child_text7 };

			adapter = new PairingListAdapter(this, this, parser.trips, parent, parentFields, parentViews,
								parser.extras, R.layout.mainchild, childFields, childViews);
			setListAdapter(adapter);
		}

		return(errors);
	}

	boolean hasAirportNotes(String portCode)
	{
		// Returns false for every port code, so no airport notes are reported.
		return(false);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
	{
		// A child with CREW opens the crew list; otherwise a child with OVRNGT opens the overnight
		// list with its CITY_ID. Returning true marks the click handled even when neither key is
		// present.
		Map<String, String> data = (Map<String, String>) adapter.getChild(groupPosition, childPosition);
		if(data.get("CREW") != null)
		{
			Intent intent = new Intent(this, CrewListActivity.class);
			intent.putExtra("CREW", data.get("CREW"));
			startActivity(intent);
		}
		else if(data.get("OVRNGT") != null)
		{
			Intent intent = new Intent(this, OvernightListActivity.class);
			intent.putExtra("OVRNGT", data.get("OVRNGT"));
			intent.putExtra("CITY_ID", data.get("CITY_ID"));
			startActivity(intent);
		}

		return(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		resources = getResources();
		airplaneIcon = resources.getDrawable(R.drawable.list_airplane);
		airplaneDhIcon = resources.getDrawable(R.drawable.list_airplane_dh);
		overnightIcon = resources.getDrawable(R.drawable.overnight);

		// Ten icons sit at fixed indexes 0 to 9; the order of these assignments decides which
		// index maps to which drawable.
		pairingIcons = new Drawable[10];
		pairingIcons[0] = resources.getDrawable(R.drawable.pairingx);
		pairingIcons[1] = resources.getDrawable(R.drawable.pairing1);
		pairingIcons[2] = resources.getDrawable(R.drawable.pairing2);
		pairingIcons[3] = resources.getDrawable(R.drawable.pairing3);
		pairingIcons[4] = resources.getDrawable(R.drawable.pairing4);
		pairingIcons[5] = resources.getDrawable(R.drawable.pairing5);
		pairingIcons[6] = resources.getDrawable(R.drawable.pairingsi);
		pairingIcons[7] = resources.getDrawable(R.drawable.pairingsr);
		pairingIcons[8] = resources.getDrawable(R.drawable.pairingsa);
		pairingIcons[9] = resources.getDrawable(R.drawable.pairing_32x1);
	}

	@Override
	public void onGroupExpand(int groupPosition)
	{
		super.onGroupExpand(groupPosition);

		if(!useDefaultLayout)
		{
			PairingListAdapter adapter = (PairingListAdapter) this.getExpandableListAdapter();
			String key = (String) ((Map) adapter.groupData.get(groupPosition)).get("KEY");
	    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	    	// flags23 is a list of KEY=status entries, each ending in '|', after a leading '|',
	    	// such as "|T1=3|"; a first-time key "T1" on the default "|" gives "|T1=0|".
	    	String flags = prefs.getString("flags23", "|");
	    	boolean save = false;
	    	int keyStart = -1;
	    	int statusPos = -1;

	    	// Beta builds fail fast on a group without KEY; other builds skip the flag update.
	    	if(Utils.isBetaBuild(this) && key == null)
	    		throw new RuntimeException("key null");

	    	if(key != null)
	    	{
	    		// Searching with the leading '|' and trailing '=' keeps key "T1" from matching
	    		// inside "AT1=" or "T12=".
	    		keyStart = flags.indexOf("|" + key + "=");
		    	if(keyStart == -1)
		    	{
		    		flags = flags + key + "=0|";
		    		save = true;
		    	}
		    	else
		    	{
		    		// The status character sits after '|', the key and '=': for "|T1=3|", keyStart
		    		// is 0 and statusPos is 0 + 2 + 2 = 4, the '3'. Only this one character is
		    		// read or replaced.
		    		statusPos = keyStart + key.length() + 2;
		    		if(flags.charAt(statusPos) == '3')
		    		{
		    			// Reset a status of 3 back to 0
		    			flags = flags.substring(0, statusPos) + '0' + flags.substring(statusPos + 1);
		    			save = true;
		    		}
	    		}
	    	}

	    	if(save)
	    	{
	    		SharedPreferences.Editor e = prefs.edit();
	        	e.putString("flags23", flags);
	        	// commit writes synchronously, so the updated string is stored before the method
	        	// returns.
	        	e.commit();
	    	}
		}
	}

}
