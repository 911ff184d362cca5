package com.evrolin.CCSMobile;

import android.content.DialogInterface;

class CancelRetryListener implements DialogInterface.OnCancelListener {
    final ScheduleController controller;
    private final boolean retry;

    CancelRetryListener(ScheduleController controller, boolean retry) {
        this.controller = controller;
        this.retry = retry;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        controller.refreshSchedule(retry);
    }
}
