/*
 * When a dialog is cancelled, this shows a short "Cancelled" toast over the controller's activity.
 * Nothing is saved, retried or changed.
 */
package com.evrolin.CCSMobile;

import android.content.DialogInterface;
import android.widget.Toast;

class CancelToastListener implements DialogInterface.OnCancelListener {
    final ScheduleController controller;

    CancelToastListener(ScheduleController controller) {
        this.controller = controller;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Toast.makeText(controller.activity, "Cancelled", Toast.LENGTH_SHORT).show();
    }
}
