package com.evrolin.CCSMobile;

import android.content.DialogInterface;

class CancelRetryListener implements DialogInterface.OnCancelListener {
    final ScheduleController activity;
    private final boolean retry;

    CancelRetryListener(ScheduleController activity, boolean retry) {
        this.activity = activity;
        this.retry = retry;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.refreshSchedule(retry);
    }
}
