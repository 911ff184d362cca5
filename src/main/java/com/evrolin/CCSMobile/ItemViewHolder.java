/*
 * Caches one overnight list row's text and icon views, so a recycled row skips the lookups.
 */
package com.evrolin.CCSMobile;

import android.widget.ImageView;
import android.widget.TextView;

class ItemViewHolder {
	TextView line1, line2;
	ImageView icon, icon2;
	final OvernightListAdapter owner;
	
	ItemViewHolder(OvernightListAdapter owner) {
		this.owner = owner;
	}
}
