/*
 * Activates the license on a background thread, then sends message 9 to controller.uiHandler,
 * where DataLoadThread sends 10.
 */
package com.evrolin.CCSMobile;

class DataRefreshThread extends Thread {
    final ScheduleController controller;

    DataRefreshThread(ScheduleController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        LicenseManager.getInstance().activate(controller.activity);
        controller.uiHandler.sendEmptyMessage(9);
    }
}
