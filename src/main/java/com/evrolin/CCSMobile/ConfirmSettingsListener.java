/*
 * Confirm button of the download settings dialog. It first hides the soft keyboard. In date-range
 * mode it checks the from/to dates and saves them with the base to preferences; in the other mode
 * the remember flag comes from the checkbox. A non-empty first password is cached on the
 * controller with the second one, then startDownload gets the mode, both passwords and the
 * remember flag. An invalid range or an empty password stops with a toast and no download.
 */
package com.evrolin.CCSMobile;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

class ConfirmSettingsListener implements DialogInterface.OnClickListener {
    final ScheduleController controller;
    private final boolean dateRangeMode;
    private final SharedPreferences preferences;
    private final Button fromDateButton;
    private final Button toDateButton;
    private final EditText baseEditText;
    private final CheckBox checkBox;
    private final EditText passwordField;
    private final EditText password2Field;

    ConfirmSettingsListener(ScheduleController controller, boolean dateRangeMode, SharedPreferences preferences, Button fromDateButton, Button toDateButton, EditText baseEditText, CheckBox checkBox, EditText passwordField, EditText password2Field) {
        this.controller = controller;
        this.dateRangeMode = dateRangeMode;
        this.preferences = preferences;
        this.fromDateButton = fromDateButton;
        this.toDateButton = toDateButton;
        this.baseEditText = baseEditText;
        this.checkBox = checkBox;
        this.passwordField = passwordField;
        this.password2Field = password2Field;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((InputMethodManager)controller.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
        boolean remember;
        if (dateRangeMode) {
            SharedPreferences.Editor editor = preferences.edit();
            String fromValue = fromDateButton.getText().toString();
            // A button still reading "Default" means no date was chosen, and that is stored as an
            // empty string.
            if ("Default".equals(fromValue)) fromValue = "";
            String toValue = toDateButton.getText().toString();
            if ("Default".equals(toValue)) toValue = "";
            // If either bound is empty, the range is not checked. Otherwise the dates are compared
            // as text, which follows date order only when the button format sorts that way, e.g.
            // year-month-day.
            if (fromValue.length() <= 0 || toValue.length() <= 0 || fromValue.compareTo(toValue) <= 0) {
                editor.putString("from_date", fromValue);
                editor.putString("to_date", toValue);
                editor.putString("base", baseEditText.getText().toString());
                // commit writes synchronously, so the settings are stored before the download
                // starts.
                editor.commit();
                remember = true;
            } else {
                Toast.makeText(controller.activity, "Invalid date range.", Toast.LENGTH_LONG).show();
                return;
            }
        } else {
            // A hidden checkbox counts as remember; a visible one follows its checked state.
            remember = checkBox.getVisibility() != View.VISIBLE || checkBox.isChecked();
        }
        String pwd = passwordField.getText().toString();
        // Only the first password must be filled in. The second may be empty and is passed on as
        // it is.
        if (pwd.length() == 0) {
            Toast.makeText(controller.activity, "Password(s) not set.", Toast.LENGTH_SHORT).show();
        } else {
            controller.pwd1Cache = pwd;
            String pwd2 = password2Field.getText().toString();
            controller.pwd2Cache = pwd2;
            controller.startDownload(dateRangeMode, pwd, pwd2, remember);
        }
    }
}
