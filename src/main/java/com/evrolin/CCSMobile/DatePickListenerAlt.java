/*
 * Same behavior as DatePickListener: the chosen year, zero-based month and day are set on a
 * Calendar, then formatted onto the given button with the SimpleDateFormat passed in.
 */
package com.evrolin.CCSMobile;

import android.app.DatePickerDialog;
import android.widget.Button;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

class DatePickListenerAlt implements DatePickerDialog.OnDateSetListener {
    final ScheduleController controller;
    private final Button dateButton;
    private final SimpleDateFormat dateFormat;

    DatePickListenerAlt(ScheduleController controller, Button dateButton, SimpleDateFormat format) {
        this.controller = controller;
        this.dateButton = dateButton;
        this.dateFormat = format;
    }

    @Override
    public void onDateSet(DatePicker picker, int year, int monthOfYear, int dayOfMonth) {
        // The time of day is taken from the current moment, and only the three date fields are
        // replaced. The text changes only if the format includes time fields.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, monthOfYear);
        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        dateButton.setText(dateFormat.format(cal.getTime()));
    }
}
