package com.evrolin.CCSMobile;

import android.content.DialogInterface;

class DismissAndFinishListener implements DialogInterface.OnClickListener {
    final ScheduleController activity;

    DismissAndFinishListener(ScheduleController activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.activity.finish();
    }
}
