/*
 * Renders each entry of the activity's rows as one door code row. The entry is split on '|', and
 * the row's views are kept in a DoorCodesRowHolder tag so recycled views skip findViewById.
 */
package com.evrolin.CCSMobile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

class DoorCodesAdapter extends ArrayAdapter
{
	final DoorCodesActivity activity;
	Context context;

	DoorCodesAdapter(DoorCodesActivity activity)
	{
		super(activity, R.layout.list_item_icon_text, activity.rows);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		DoorCodesRowHolder holder = null;
		if(convertView == null)
		{
			LayoutInflater inflater = activity.getLayoutInflater();
			convertView = inflater.inflate(R.layout.list_item_door_codes, parent, false);
			holder = new DoorCodesRowHolder(activity);
			holder.line1 = (TextView) convertView.findViewById(R.id.line1);
			holder.line1b = (TextView) convertView.findViewById(R.id.line1b);
			holder.line2 = (TextView) convertView.findViewById(R.id.line2);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			convertView.setTag(holder);
		}
		else
			holder = (DoorCodesRowHolder) convertView.getTag();

		String[] row = Utils.splitWithLimit(activity.rows[position], '|', 5);
		// Fields 0 and 2 fill the top line and field 1 the second; an entry with fewer than three
		// fields leaves the row's views as they were.
		if(row.length >= 3)
		{
			holder.line1.setText(row[0]);
			holder.line1b.setText(row[2]);
			holder.line2.setText(row[1]);
			// Exactly four fields give the phone icon, so "a|b|c|d" shows tel while "a|b|c" shows
			// info.
			holder.icon.setImageResource((row.length == 4) ? R.drawable.tel : R.drawable.info);
		}

		return(convertView);
	}

}
