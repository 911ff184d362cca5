/*
 * Handles acceptance of the disclaimer dialog. It stores the current month under "disclaimer2" in
 * the default shared preferences, dismisses the dialog, and only then calls the controller's
 * showReleaseNotes(false).
 */
package com.evrolin.CCSMobile;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;

class DisclaimerClickListener implements DialogInterface.OnClickListener {
    final ScheduleController controller;
    DisclaimerClickListener(ScheduleController controller) {
        this.controller = controller;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Calendar c = Calendar.getInstance();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(controller.activity);
        SharedPreferences.Editor editor = prefs.edit();
        // Calendar.MONTH is zero-based, so the stored value runs from 0 to 11.
        editor.putInt("disclaimer2", c.get(Calendar.MONTH));
        editor.commit();
        dialog.dismiss();
        controller.showReleaseNotes(false);
    } 
}
