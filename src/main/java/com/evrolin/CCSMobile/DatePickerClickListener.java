/*
 * Opens a DatePickerDialog when the date button is clicked. The dialog starts at the date shown on
 * the button, parsed with the given format, or at today's date when that fails. The picked date
 * goes only to the supplied OnDateSetListener; this class never writes the button text itself.
 */
package com.evrolin.CCSMobile;

import android.app.DatePickerDialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

class DatePickerClickListener implements OnClickListener {
	final ScheduleController controller;
	private final SimpleDateFormat dateFormat;
	private final Button dateButton;
	private final DatePickerDialog.OnDateSetListener itemSelectedListener;
	
	DatePickerClickListener(ScheduleController controller, SimpleDateFormat dateFormat,
			Button dateButton, DatePickerDialog.OnDateSetListener itemSelectedListener) {
		this.controller = controller;
		this.dateFormat = dateFormat;
		this.dateButton = dateButton;
		this.itemSelectedListener = itemSelectedListener;
	}
	
	@Override
		public void onClick(View v) {
			// Get current date in calender
			final Calendar c = Calendar.getInstance();
			// Any failure to read or parse the button text, such as empty text or another layout,
			// is swallowed and leaves c at the current time. Calendar.MONTH is zero-based, as the
			// dialog expects.
			try {
				final String str = dateButton.getText().toString();
				Date date = dateFormat.parse(str);
				c.setTime(date);
			} catch(Exception e) {/* ignore */}
	    	// Create picker dialog
	    	new DatePickerDialog(controller.activity, this.itemSelectedListener,
	                c.get(Calendar.YEAR), c.get(Calendar.MONTH),
	                c.get(Calendar.DAY_OF_MONTH)).show();
		}
}
