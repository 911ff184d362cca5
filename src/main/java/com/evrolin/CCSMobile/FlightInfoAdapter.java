/*
 * Supplies the rows of the flight information list, each with one icon and one label. The adapter
 * is built over the activity's rows array and reads the entry for each position straight from that
 * array. Row views are recycled through a holder kept in each view's tag, so the two child views
 * are looked up only when a row is first inflated.
 */
package com.evrolin.CCSMobile;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

class FlightInfoAdapter extends ArrayAdapter<FlightInfoEntry> {
    final FlightInfoActivity activity;
    FlightInfoAdapter(FlightInfoActivity activity) {
        super(activity, R.layout.flightinfo_entry, activity.rows);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FlightInfoViewHolder holder;
        // A null convertView means no recycled row is available. A new row is inflated without
        // attaching it to the parent, because the list attaches it itself.
        if (convertView == null) {

            convertView = activity.getLayoutInflater().inflate(R.layout.flightinfo_entry, parent, false);
            holder = new FlightInfoViewHolder(activity);
            holder.label = (TextView)convertView.findViewById(R.id.line1);
            holder.icon = (ImageView)convertView.findViewById(R.id.icon);
            convertView.setTag(holder);
            
        } else {
            
            holder = (FlightInfoViewHolder)convertView.getTag();
            
        } // if
        // Reads the array shared with the activity rather than the adapter's own item list.
        FlightInfoEntry entry = activity.rows[position];

        // The entry's type picks the icon; a type with no matching branch sets no icon.
        if (entry.type == FlightInfoEntry.TYPE_TITLE) {
            holder.icon.setImageResource(R.drawable.flight_info);
        } else if (entry.type == FlightInfoEntry.TYPE_KCM) {
            holder.icon.setImageResource(R.drawable.kcm);
        } else if (entry.type == FlightInfoEntry.TYPE_WEATHER) {
            holder.icon.setImageResource(R.drawable.wx2);
        } else if (entry.type == FlightInfoEntry.TYPE_RAINY_DAYS) {
            holder.icon.setImageResource(R.drawable.rainy_days);
        } else if (entry.type == FlightInfoEntry.TYPE_DOOR_CODES) {
            holder.icon.setImageResource(R.drawable.door_codes);
        } else if (entry.type == FlightInfoEntry.TYPE_EDCT) {
            holder.icon.setImageResource(R.drawable.faa_edct);
        } else if (entry.type == FlightInfoEntry.TYPE_UNITED_STATUS) {
            holder.icon.setImageResource(R.drawable.pnr);
        }
        // Text is set on every call because a recycled view still shows the previous row's label.
        holder.label.setText(entry.text);

        return convertView;
    } // getView
} // FlightInfoAdapter
