/*
 * Date-change callback with an empty body; the chosen date is read from the picker only when
 * AddCalendarItemListener runs.
 */
package com.evrolin.CCSMobile;

import android.widget.DatePicker;

class DateChangeListener implements DatePicker.OnDateChangedListener
{
	final CalendarView view;

	DateChangeListener(final CalendarView view)
	{
		this.view = view;
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth)
	{
		// do nothing
	}
}
