/*
 * Button handler that hides the soft keyboard and then cancels the dialog. Unlike dismiss, cancel
 * also runs any OnCancelListener set on that dialog, such as a CancelToastListener.
 */
package com.evrolin.CCSMobile;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

class HideKeyboardCancelListener implements DialogInterface.OnClickListener {
    final ScheduleController controller;

    HideKeyboardCancelListener(ScheduleController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((InputMethodManager)controller.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
        dialog.cancel();
    }
}
