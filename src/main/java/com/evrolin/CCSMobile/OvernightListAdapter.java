/*
 * Feeds the overnight list from activity.items, one row per "~"-separated string, and reuses row
 * views through ItemViewHolder. Field 1 picks the row icon, field 2 is the main text and an
 * optional field 3 is the second line. Hotel rows also get a note icon whose image shows whether a
 * note is stored under the current or the legacy preference key. Tapping that icon opens the notes
 * dialog through NoteClickListener2.
 */
package com.evrolin.CCSMobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

class OvernightListAdapter extends BaseAdapter {
	final OvernightListActivity activity;
	private LayoutInflater inflater;
	
	public OvernightListAdapter(OvernightListActivity activity, Context context) {
		this.activity = activity;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return activity.items.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the string; getView reads the row data from activity.items.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder;
		// New rows are inflated once and their views cached in the tag; recycled rows reuse that
		// holder.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_icon_text3, null);
			holder = new ItemViewHolder(this);
			holder.line1 = (TextView)convertView.findViewById(R.id.line1);
			holder.line2 = (TextView)convertView.findViewById(R.id.line2);
			holder.icon = (ImageView)convertView.findViewById(R.id.icon);
			holder.icon2 = (ImageView)convertView.findViewById(R.id.icon2);
			convertView.setTag(holder);
		}
		else {
			holder = (ItemViewHolder)convertView.getTag();
		}
		
		String line = activity.items[position];
		// Each line needs at least three fields. For example, "0~H~Inn" shows "Inn" with an empty
		// second line, the hotel icon and a note icon.
		String[] v = line.split("~");
		holder.line1.setText(v[2]);
		if (v.length >= 4)
			holder.line2.setText(v[3]); // Phone
		else
			holder.line2.setText(""); // No info line

		// Type codes H, L and R choose fixed icons. Any other code gets the phone icon when a
		// fourth field exists and the info icon otherwise.
		if (v[1].equals("H"))
			holder.icon.setImageDrawable(activity.hotelIcon);
		else if (v[1].equals("L"))
			holder.icon.setImageDrawable(activity.carIcon);
		else if (v[1].equals("R"))
			holder.icon.setImageDrawable(activity.reviewIcon);
		else if (v.length < 4)
			// No info
			holder.icon.setImageDrawable(activity.infoIcon);
		else
			holder.icon.setImageDrawable(activity.telIcon);


		// Hidden first because a recycled view may come from a hotel row.
		holder.icon2.setVisibility(View.GONE);
		// Side effect: activity.hotelName ends up holding the name of the hotel row drawn most
		// recently.
		if (v[1].equals("H")) {
			// Add note icon
			activity.hotelName = v[2];

			holder.icon2.setVisibility(View.VISIBLE);
			String hotelKey = activity.cityId + "|" + activity.hotelName;
			boolean haveNotes = false;
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
			// key1 with suffix A is the current note key and key2 the legacy one. Either holding
			// text switches the icon to the filled note image.
			String key1 = "notes2." + hotelKey + ".LN.";
			String key2 = "notes." + activity.cityId + " " + activity.hotelName;
			if (prefs.getString(key1 + "A", "").length() > 0 ||
					prefs.getString(key2, "").length() > 0)
				haveNotes = true;
			holder.icon2.setImageResource(haveNotes ? R.drawable.note2_button : R.drawable.note_button);
			// The tag carries the "city|hotel" key that NoteClickListener2 passes to the notes
			// dialog.
			holder.icon2.setTag(hotelKey);

			String title = activity.cityId + " \u2013 " + activity.hotelName;
			holder.icon2.setOnClickListener(new NoteClickListener2(this, title));
		}
		else
			holder.icon2.setVisibility(View.GONE);

		return convertView;
	}
}
