/*
 * Lists a leg's meals and lets the user pick an option for each. onCreate pairs the meal codes
 * with the preference keys by index, and loadMealList builds one row per key from the stored
 * values. A tap offers that key's options through MealOptionClickListener.
 */
package com.evrolin.CCSMobile;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Lists the meals of one leg: extra "meal_avail" (the meal codes) and extra "meal_keys" (comma
 * separated preference keys, each "options|saleId|chosen" with options separated by '/').
 */
public class MealActivity extends ListActivity
{
	String[] keys;
	String[] names;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		String avail = getIntent().getStringExtra("meal_avail");
		setTitle(Utils.describeMeals(avail));
		keys = getIntent().getStringExtra("meal_keys").split(",");
		// The codes and the keys pair by index: "LD" with "k1,k2" is lunch k1 and dinner k2.
		names = new String[keys.length];
		for (int i = 0; i < keys.length; i++)
			names[i] = i < avail.length() ? Utils.describeMeals(avail.substring(i, i + 1)) : "Meal " + (i + 1);
		loadMealList();
	}

	/**
	 * One row a meal: its chosen option, else the options to choose from.
	 */
	void loadMealList()
	{
		String[] rows = new String[keys.length];
		for (int i = 0; i < keys.length; i++)
		{
			// The split is limited to three parts, so a chosen text containing '|' stays whole in
			// vals[2].
			String[] vals = Utils.splitWithLimit(PreferenceManager.getDefaultSharedPreferences(this).getString(keys[i], ""), '|', 3);
			// A value with fewer than three parts, or with an empty choice, shows the options; an
			// unset key shows "choose from " with nothing after it.
			if (vals.length > 2 && vals[2].length() > 0)
				rows[i] = names[i] + ": " + vals[2];
			else
				rows[i] = names[i] + ": choose from " + vals[0];
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		String[] options = Utils.splitWithLimit(PreferenceManager.getDefaultSharedPreferences(this).getString(keys[position], ""), '|', 3)[0].split("/");
		new AlertDialog.Builder(this)
			.setTitle(names[position])
			.setItems(options, new MealOptionClickListener(this, keys, position, options))
			.show();
	}
}
