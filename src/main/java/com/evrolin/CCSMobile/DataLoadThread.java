package com.evrolin.CCSMobile;

class DataLoadThread extends Thread {
    final ScheduleController activity;

    DataLoadThread(ScheduleController activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        LicenseManager.getInstance().activate(activity.activity);
        activity.uiHandler.sendEmptyMessage(10);
    }
}
