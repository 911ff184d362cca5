/*
 * On confirming the download consent dialog, this saves downloadConsent=true only when the
 * checkbox is ticked. It then opens the download dialog through controller.showDownloadDialog with
 * the captured opentime flag, whether or not consent was saved.
 */
package com.evrolin.CCSMobile;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;

class DownloadConsentListener implements DialogInterface.OnClickListener {
    final ScheduleController controller;
    private final CheckBox checkBox;
    private final SharedPreferences preferences;
    private final boolean opentime;

    DownloadConsentListener(ScheduleController controller, CheckBox checkBox, SharedPreferences preferences, boolean opentime) {
        this.controller = controller;
        this.checkBox = checkBox;
        this.preferences = preferences;
        this.opentime = opentime;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // With the box unticked nothing is written, so the stored flag keeps its earlier value.
        if (checkBox.isChecked()) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("downloadConsent", true);
            editor.commit();
        }
        controller.showDownloadDialog(opentime);
    }
}
