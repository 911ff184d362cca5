/*
 * Lets the Enter key submit a dialog. On Enter key-down it hides the soft keyboard, clicks the
 * dialog's positive button and consumes the event.
 */
package com.evrolin.CCSMobile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class EnterKeyListener implements View.OnKeyListener {
    final ScheduleController controller;
    private final AlertDialog dialog;

    EnterKeyListener(ScheduleController controller, AlertDialog dialog) {
        this.controller = controller;
        this.dialog = dialog;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Reacting only to ACTION_DOWN stops the key-up of the same press from clicking a second
        // time.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            ((InputMethodManager)controller.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            return true;
        }
        // Other keys return false, so the field still handles normal typing.
        return false;
    }
}
