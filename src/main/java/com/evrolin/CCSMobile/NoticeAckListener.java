/*
 * Marks the notice as acknowledged by saving ot.notice.acked2=true, then starts
 * controller.downloadSchedule(true).
 */
package com.evrolin.CCSMobile;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class NoticeAckListener implements DialogInterface.OnClickListener {
    final ScheduleController controller;
    private final SharedPreferences preferences;

    NoticeAckListener(ScheduleController controller, SharedPreferences preferences) {
        this.controller = controller;
        this.preferences = preferences;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("ot.notice.acked2", true);
        // commit is synchronous, so the flag is stored before downloadSchedule runs.
        editor.commit();
        controller.downloadSchedule(true);
    }
}
