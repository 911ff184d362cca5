package com.evrolin.CCSMobile;

class DataRefreshThread extends Thread {
    final ScheduleController activity;

    DataRefreshThread(ScheduleController activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        LicenseManager.getInstance().activate(activity.activity);
        activity.uiHandler.sendEmptyMessage(9);
    }
}
