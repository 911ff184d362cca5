/*
 * Keeps the icon and three text views of one door code row, filled once by DoorCodesAdapter and
 * reused through the row's tag.
 */
package com.evrolin.CCSMobile;

import android.widget.ImageView;
import android.widget.TextView;

class DoorCodesRowHolder
{
	ImageView icon;
	TextView line1;
	TextView line1b;
	TextView line2;
	final DoorCodesActivity activity;

	DoorCodesRowHolder(DoorCodesActivity activity)
	{
		this.activity = activity;
	}
}
