package com.evrolin.CCSMobile;

import android.content.DialogInterface;
import android.widget.Toast;

class CancelToastListener implements DialogInterface.OnCancelListener {
    final ScheduleController activity;

    CancelToastListener(ScheduleController activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Toast.makeText(activity.activity, "Cancelled", Toast.LENGTH_SHORT).show();
    }
}
