/*
 * Saves true under the preference key the caller chose, then calls controller.refreshSchedule with
 * the captured noticeShown flag. This lets one class mark any prompt as handled before retrying.
 */
package com.evrolin.CCSMobile;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class SaveFlagAndRetryListener implements DialogInterface.OnClickListener {
    final ScheduleController controller;
    private final SharedPreferences preferences;
    private final String key;
    private final boolean noticeShown;

    SaveFlagAndRetryListener(ScheduleController controller, SharedPreferences preferences, String key, boolean noticeShown) {
        this.controller = controller;
        this.preferences = preferences;
        this.key = key;
        this.noticeShown = noticeShown;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, true);
        // commit is synchronous, so the refresh sees the new value when it runs.
        editor.commit();
        controller.refreshSchedule(noticeShown);
    }
}
