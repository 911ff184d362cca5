/*
 * Renders one crew row for each entry of the activity's crewEntries and reuses recycled row views
 * through a CrewRowHolder kept as the view tag. Each entry is split on '~' into fields: field 2,
 * cut at its first space, keys the cached photo, the per-crew preferences and the note icon; field
 * 3 is the name; field 1 selects the deadhead photo icon; fields 0 and 4 fill the second line.
 * Rating, phone number and note text come from preferences under "notes2.<id>.CN." with suffixes
 * B, C and A, the suffixes SaveNoteTask writes. The phone, SMS and note icons carry click
 * listeners that read their view tags.
 */
package com.evrolin.CCSMobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

class CrewListAdapter extends ArrayAdapter
{
	final CrewListActivity activity;
	Context context;

	CrewListAdapter(CrewListActivity activity)
	{
		super(activity, R.layout.list_item_icon_text2, activity.crewEntries);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		boolean usedCachedCrewPhoto = false;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		String noteKey;
		String noteTitle;
		String status = "";
		CrewRowHolder holder = null;
		if(convertView == null)
		{
			LayoutInflater inflater = activity.getLayoutInflater();
			convertView = inflater.inflate(R.layout.list_item_icon_text2, parent, false);
			holder = new CrewRowHolder(activity);
			holder.line1 = (TextView) convertView.findViewById(R.id.line1);
			holder.line2 = (TextView) convertView.findViewById(R.id.line2);
			holder.line2b = (TextView) convertView.findViewById(R.id.line2b);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.phoneIcon = (ImageView) convertView.findViewById(R.id.icon2);
			holder.noteIcon = (ImageView) convertView.findViewById(R.id.icon3);
			holder.smsIcon = (ImageView) convertView.findViewById(R.id.icon4);
			convertView.setTag(holder);
		}
		else
		{
			holder = (CrewRowHolder) convertView.getTag();
		}

		String[] row = Utils.splitWithLimit(activity.crewEntries[position], '~', 10);
		if(row.length >= 3)
		{
			// Keep only the text before the first space of the ID field
			int space = row[2].indexOf(" ");
			// For example an ID field of "1234 X" becomes "1234", the form used for photo lookups
			// and preference keys.
			if(space != -1)
			{
				row[2] = row[2].substring(0, space);
			}
		}
		
		// Because rows are recycled, every branch below sets the icon, so a reused view never
		// keeps the previous row's picture.
		if(!Utils.isIcrewMax(context))
		{
			// If no status and photo is cached, fetch it.
			if(row[1] == null || row[1].length() == 0)
			{
				// A cached photo is used only when field 1 is empty and the stored file decodes;
				// if decoding fails, control falls through to the icon choice below.
				if(activity.photoStore != null && activity.photoStore.photoExists(row[2]))
				{
					if(activity.photoStore != null && activity.photoStore.photoExists(row[2]))
					{
						Bitmap photo = BitmapFactory.decodeFile(activity.photoStore.photoPath(row[2]));
						if(photo != null)
						{
							holder.icon.setImageBitmap(photo);
							usedCachedCrewPhoto = true;
						}
					}

				}
			}
			if(!usedCachedCrewPhoto)
			{
				if(row[1] != null && row[1].length() > 0)
				{
					holder.icon.setImageResource(R.drawable.photo_dh);
				}
				else
				{
	    			if(activity.photoStore != null && activity.photoStore.photoExists(row[2]))
						holder.icon.setImageResource(R.drawable.photo_on);
					else
					{
		    			// With no cached photo, the off icon is chosen when there is no network or
		    			// Utils.isCcsMobile is false; otherwise the on icon is chosen.
		    			if(!Utils.isNetworkConnected(activity) || !Utils.isCcsMobile(activity))
							holder.icon.setImageResource(R.drawable.photo_off);
		    			else
							holder.icon.setImageResource(R.drawable.photo_on);
					}
				}
			}
		}
		else
		{
			if(row[1] != null && row[1].length() > 0)
			{
				holder.icon.setImageResource(R.drawable.photo_dh);
			}
			else
			{
				holder.icon.setImageResource(R.drawable.photo_on);
			}
		}

		noteKey = "notes2." + row[2] + ".CN.";
		try
		{
			holder.phoneIcon.setImageResource(R.drawable.phone_button);
			holder.smsIcon.setImageResource(R.drawable.sms_button);
			
			// Rating "1" and rating "2" each map to their own status symbol, which is appended to
			// line2b; any other value, including the empty default, leaves status empty.
			String rating = URLDecoder.decode(prefs.getString(noteKey + "B", ""), "UTF-8");
			if("1".equals(rating))
				status = "\uD83D\uDC4E";
			else if("2".equals(rating))
				status = "\uD83D\uDC4D";
			
			String number = URLDecoder.decode(prefs.getString(noteKey + "C", ""), "UTF-8");
			// One decoded number drives both the phone and SMS icons. It is stored as each icon's
			// tag, which the listeners read at click time, and both icons are hidden when no
			// number is saved.
			if(number.length() > 0)
			{
				holder.phoneIcon.setVisibility(View.VISIBLE);
				holder.phoneIcon.setTag(number);
				holder.phoneIcon.setOnClickListener(new PhoneClickListener(this));
			}
			else
			{
				holder.phoneIcon.setVisibility(View.GONE);
			}

			if(number.length() > 0)
			{
				holder.smsIcon.setVisibility(View.VISIBLE);
				holder.smsIcon.setTag(number);
				holder.smsIcon.setOnClickListener(new SmsClickListener(this));
			}
			else
			{
				holder.smsIcon.setVisibility(View.GONE);
			}
		}
		catch(UnsupportedEncodingException e)
		{
			// Should never happen...
		}
		
		// The note icon switches to its second drawable when the note text under suffix A is not
		// empty.
		holder.noteIcon.setImageResource((prefs.getString(noteKey + "A", "").length() > 0) ? R.drawable.note2_button : R.drawable.note_button);
		holder.noteIcon.setTag(row[2]);
		// The notes dialog title is the name, a dash and the ID.
		noteTitle = row[3] + " \u2013 " + row[2];
		holder.noteIcon.setOnClickListener(new NoteClickListener(this, noteTitle));

		holder.line1.setText(row[3]);
		// Field 0 loses its first character before the ID is appended.
		holder.line2.setText(row[0].substring(1) + " " + row[2]);
		// For example, field 4 "12" with rating "2" shows "#12" followed by the rating symbol;
		// without field 4, only the symbol or nothing shows.
		if(row.length >= 5 && row[4].length() > 0)
			holder.line2b.setText("#" + row[4] + status);
		else
			holder.line2b.setText(status);

		return(convertView);
	}

}
