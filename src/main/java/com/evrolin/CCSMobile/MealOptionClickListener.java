/*
 * Handles a pick in a meal-option dialog. It rewrites one stored meal entry in the default shared
 * preferences and commits it synchronously. It then has the activity reload its meal list, so the
 * screen shows the new option at once.
 */
package com.evrolin.CCSMobile;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * Rewrites the preference keys[mealIndex] as "field0|saleId|option", where option is
 * options[which]. Fields after the second are dropped. If the preference is unset, nothing
 * changes.
 */
class MealOptionClickListener implements DialogInterface.OnClickListener
{
	private final String[] keys;
	private final String[] options;
	private final int mealIndex;
	
	final MealActivity activity;
	
	MealOptionClickListener(MealActivity activity, String[] keys, int mealIndex, String[] options)
	{
		this.activity = activity;
		this.keys = keys;
		this.mealIndex = mealIndex;
		this.options = options;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		Log.i("CCS", "clicked " + which);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
		String s = sp.getString(keys[mealIndex], null);
		if (s != null)
		{
			String mealOption = options[which];
			
			// Only vals[0] and vals[1] are reused below; everything after them is replaced by the
			// chosen option.
			String[] vals = Utils.splitWithLimit(s, '|', 8);
			
			String saleId = null;
			// An entry with no second field gets "-" as its sale id, so the rewritten value always
			// has three fields.
			if (vals.length < 2)
			{
				/* doesn't have saleId - add it */
				saleId = "-";
			}
			else
			{
				saleId = vals[1];
			}
			
			vals = new String[] { vals[0], saleId, mealOption };
			
			String selectedOption = Utils.joinWithSeparator(vals, '|');
			
			Log.i("CCS", "selected=" + selectedOption);
			
			SharedPreferences.Editor edit = sp.edit();
			edit.putString(keys[mealIndex], selectedOption);
			
			edit.commit();
			activity.loadMealList();
		}
	}
}
