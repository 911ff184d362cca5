/*
 * Caches a flight information row's icon and label views so that a recycled row needs no lookups.
 */
package com.evrolin.CCSMobile;

import android.widget.ImageView;
import android.widget.TextView;

class FlightInfoViewHolder {
    ImageView icon;
    TextView label;
    final FlightInfoActivity activity;
    FlightInfoViewHolder(FlightInfoActivity activity) {
        this.activity = activity;
    }
} // FlightInfoViewHolder
