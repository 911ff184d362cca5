/*
 * Opens a date picker preset to the date shown on a button and hands the picked date to the
 * supplied listener. When the button text doesn't parse with the given format, the picker starts
 * at today's date.
 */
package com.evrolin.CCSMobile;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.Button;

import java.text.SimpleDateFormat;
import java.util.Calendar;

class DateClickListener implements View.OnClickListener {
	final ScheduleController controller;
	private final SimpleDateFormat format;
	private final Button button;
	private final DatePickerDialog.OnDateSetListener listener;
	
	DateClickListener(ScheduleController controller, SimpleDateFormat format, Button b, 
			DatePickerDialog.OnDateSetListener listener) {
		this.controller = controller;
		this.format = format;
		this.button = b;
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// Show date selection dialog
		Calendar cal = Calendar.getInstance();
		// A parse failure of any kind is swallowed, so the calendar keeps the current date instead
		// of the label's date.
		try {
			cal.setTime(format.parse(button.getText().toString()));
		} catch (Exception ex) {
		}
		// Calendar months count from 0, the same base DatePickerDialog uses, so the fields pass
		// straight through. The dialog is owned by the controller's activity.
		DatePickerDialog dlg = new DatePickerDialog(controller.activity, this.listener,
				cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		dlg.show();
	}
}
