/*
 * Activates the license on a background thread, then sends message 10 to controller.uiHandler
 * after activation returns.
 */
package com.evrolin.CCSMobile;

class DataLoadThread extends Thread {
    final ScheduleController controller;

    DataLoadThread(ScheduleController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        LicenseManager.getInstance().activate(controller.activity);
        controller.uiHandler.sendEmptyMessage(10);
    }
}
