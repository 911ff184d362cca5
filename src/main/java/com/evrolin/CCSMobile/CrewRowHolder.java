/*
 * Holds the views of one crew list row; CrewListAdapter fills it once when it inflates the row and
 * reads it back from the view tag when the row is reused.
 */
package com.evrolin.CCSMobile;

import android.widget.ImageView;
import android.widget.TextView;

class CrewRowHolder
{
	ImageView icon;
	ImageView noteIcon;
	ImageView phoneIcon;
	ImageView smsIcon;
	TextView line1;
	TextView line2;
	TextView line2b;
	final CrewListActivity activity;

	CrewRowHolder(CrewListActivity owner)
	{
		activity = owner;
	}
}
