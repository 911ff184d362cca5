/*
 * Keeps a "N day(s)" label in step with the day seek bar. It adds 1 to the zero-based progress, as
 * AddCalendarItemListener does when it stores the count.
 */
package com.evrolin.CCSMobile;

import android.widget.SeekBar;
import android.widget.TextView;

class DaySeekListener implements SeekBar.OnSeekBarChangeListener
{
	final CalendarView view;
	private final TextView label;

	DaySeekListener(final CalendarView view, final TextView label)
	{
		this.view = view;
		this.label = label;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		if (fromUser) {
			label.setText(String.valueOf(progress + 1) + " day(s)");
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
		// do nothing
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		// Also refreshes on release, so the label is right even when the change did not come from
		// a drag.
		label.setText(String.valueOf(seekBar.getProgress() + 1) + " day(s)");
	}
}
