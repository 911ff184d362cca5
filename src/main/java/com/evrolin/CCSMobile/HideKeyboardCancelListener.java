package com.evrolin.CCSMobile;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

class HideKeyboardCancelListener implements DialogInterface.OnClickListener {
    final ScheduleController controller;

    HideKeyboardCancelListener(ScheduleController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((InputMethodManager)controller.activity.getSystemService("input_method")).toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
        dialog.cancel();
    }
}
