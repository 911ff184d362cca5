/*
 * Records that a hint was dismissed and then closes the hint screen.
 */
package com.evrolin.CCSMobile;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

class HintDismissListener implements View.OnClickListener {

    private final String key;
    final HintActivity activity;

    HintDismissListener(HintActivity activity, String key) {
        this.activity = activity;
        this.key = key;
    }

    @Override
    public void onClick(View v) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = prefs.edit();
        // Stores true in the default shared preferences, under the key given at construction.
        editor.putBoolean(key, true);
        // commit writes synchronously, so the flag is saved before the screen closes.
        editor.commit();
        activity.finish();
    }
}
