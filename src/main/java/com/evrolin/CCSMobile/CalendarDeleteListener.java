/*
 * Deletes a saved calendar entry when its delete icon is tapped. Entries are kept in the default
 * shared preferences under "cal_items3" as one newline-separated string. The tapped view's tag
 * holds the exact entry text, and the string is rebuilt without it. A deletion is then committed
 * and CalendarActivity.reloadPending is set.
 */
package com.evrolin.CCSMobile;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

class CalendarDeleteListener implements View.OnClickListener {
    final PairingListAdapter adapter;
    CalendarDeleteListener(PairingListAdapter adapter) {
        this.adapter = adapter;
    }
    @Override
    public void onClick(View v) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.adapter.activity);
        SharedPreferences.Editor editor = prefs.edit();
        String savedItems = prefs.getString("cal_items3", "");
        String[] items = savedItems.split("\n");
        StringBuffer putItems = new StringBuffer(256);
        boolean deleted = false;
        for (int i = 0; i < items.length; i++) {
            // Every line equal to the tag is dropped, duplicates included. When nothing matches,
            // the preferences stay untouched and the "already deleted" toast is shown.
            if (!items[i].equals(v.getTag())) {
                if (putItems.length() > 0) putItems.append("\n");
                putItems.append(items[i]);
            } else {
                deleted = true;
            }
        }
        if (deleted) {
            editor.putString("cal_items3", putItems.toString());
            editor.commit();
            Toast.makeText(this.adapter.activity, "Entry deleted!", Toast.LENGTH_SHORT).show();
            CalendarActivity.reloadPending = true;
        } else {
            Toast.makeText(this.adapter.activity, "Entry already deleted!", Toast.LENGTH_SHORT).show();
        }
    }
}
