/*
 * When the dialog is cancelled by back or an outside tap, this calls controller.refreshSchedule
 * again with the noticeShown flag captured at construction, so cancelling acts as a retry.
 */
package com.evrolin.CCSMobile;

import android.content.DialogInterface;

class CancelRetryListener implements DialogInterface.OnCancelListener {
    final ScheduleController controller;
    private final boolean noticeShown;

    CancelRetryListener(ScheduleController controller, boolean noticeShown) {
        this.controller = controller;
        this.noticeShown = noticeShown;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        controller.refreshSchedule(noticeShown);
    }
}
