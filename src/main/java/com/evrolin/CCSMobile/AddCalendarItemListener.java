/*
 * Adds a labelled calendar item when the dialog's add button is pressed. It rejects an empty label
 * and builds a date from the picker. It then appends one record to the newline-separated list kept
 * in default preferences under "cal_items3", commits it, and asks the CalendarView to redraw.
 */
package com.evrolin.CCSMobile;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Toast;

import java.util.Calendar;

class AddCalendarItemListener implements DialogInterface.OnClickListener
{
	final CalendarView view;
	private final EditText labelField;
	private final DatePicker datePicker;
	private final SeekBar daySeek;

	AddCalendarItemListener(final CalendarView view, final EditText labelField, final DatePicker datePicker, final SeekBar daySeek)
	{
		this.view = view;
		this.labelField = labelField;
		this.datePicker = datePicker;
		this.daySeek = daySeek;

	}

	@Override
	public void onClick(final DialogInterface dialog, final int which)
	{
		// An empty label ends here with a toast, so no stored record ever has an empty label.
		if (labelField.getText().toString().length() == 0) {
			Toast.makeText(view.getContext(), "Failed! No label entered.", Toast.LENGTH_SHORT).show();
			return;
		}

		// alright, let's add the event and refresh
		Calendar c = CalendarView.getToday();

		// DatePicker months are zero-based like Calendar.MONTH, so they copy across unchanged;
		// fields not set here keep the values from getToday().
		c.set(Calendar.YEAR, datePicker.getYear());
		c.set(Calendar.MONTH, datePicker.getMonth());
		c.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());

		SharedPreferences prefFile = PreferenceManager.getDefaultSharedPreferences(view.getContext());
		SharedPreferences.Editor editor = prefFile.edit();

		String text = prefFile.getString("cal_items3", "");
		StringBuffer buff = new StringBuffer(text.length() + 64);
		buff.append(text);
		// No separator goes before the first record, so the stored text never starts with a
		// newline.
		if (text.length() > 0) {
			buff.append("\n");
		}
		// Seek progress is zero-based, so label "Gym" at progress 2 stores "cal:Gym (3d)" in the
		// L1 field.
		buff.append(";date=").append(CalendarView.dateFormat.format(c.getTime())).append(";icon=").append("i").append(";L3=").append(";L1=").
		append("cal:").append(labelField.getText().toString()).append(" (").append(daySeek.getProgress() + 1).append("d)").append(";L2=");

		editor.putString("cal_items3", buff.toString());
		editor.commit();

		view.refreshSchedule();
	}
}
