/*
 * Closes the dialog and then finishes the controller's activity, so this button leaves the screen
 * entirely.
 */
package com.evrolin.CCSMobile;

import android.content.DialogInterface;

class DismissAndFinishListener implements DialogInterface.OnClickListener {
    final ScheduleController controller;

    DismissAndFinishListener(ScheduleController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        controller.activity.finish();
    }
}
