/*
 * Click handler that does nothing. An AlertDialog button still closes its dialog, so this button
 * just dismisses it.
 */
package com.evrolin.CCSMobile;

import android.content.DialogInterface;

class NoOpClickListener2 implements DialogInterface.OnClickListener {
    final ScheduleController controller;

    NoOpClickListener2(ScheduleController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
