/*
 * Stores a date setting as a yyyyMMdd string, where "" means the default. The dialog view seeds a
 * DatePicker from the persisted value, onDateChanged keeps currentValue in step with the picker,
 * and onClick persists that value when the positive button is pressed. The default checkbox, or
 * picking today's date, saves "".
 */
package com.evrolin.CCSMobile;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DatePreference extends DialogPreference implements
        DatePicker.OnDateChangedListener {
	
	private String currentValue;
	private String defaultValue;
	/**
	 * Static and shared by all instances; it formats picker dates and parses persisted ones, so
	 * both use the same eight-digit layout.
	 */
	static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
	
	private CheckBox defaultCheckBox;

	public DatePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPersistent(true);
	}

	public DatePreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setPersistent(true);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		Dialog dlg = getDialog();
		dlg.getCurrentFocus().clearFocus();
		super.onClick(dialog, which);
		Log.i("CCS", "DatePreference.onClick " + which);
		
		String todaysDate = dateFormat.format(Calendar.getInstance().getTime());		
		// Today's date is treated like the default, so picking today persists "" and the dialog
		// later reopens with the checkbox set.
		if (defaultCheckBox.isChecked() || currentValue.equals(todaysDate))
			currentValue = "";

		// A value is saved only when the positive button is pressed and the change listener
		// accepts it.
		if (which == DialogInterface.BUTTON_POSITIVE && callChangeListener(currentValue)) {
			persistString(currentValue);
		}
	}

	@Override
	public void onDialogClosed(boolean positiveResult) {
		// The value is persisted in onClick()
	}

	@Override
	protected View onCreateDialogView() {
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		View view = inflater.inflate(R.layout.datepicker, null);
		DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
		
        try {
        	ReflectionHelper.setCalendarViewShown(datePicker, false);
        }
        catch(Exception e) {
        	Log.e("CCS", e.getClass().getName() + " " + e.getMessage());
        }

        String currentDate = getPersistedString(defaultValue); // YYYYMMDD
		Calendar cal = Calendar.getInstance();
		// An empty or unparseable stored value leaves the picker on today's date; a parse failure
		// is only logged.
		if (currentDate != null && currentDate.length() > 0) {
			try {
				java.util.Date date = dateFormat.parse(currentDate);
				cal.setTime(date);
			}
			catch (ParseException e) {
				Log.e("CCS", "parsing error=" + e.getMessage());
			}
		}
		
		// Passing this as the listener routes every later picker change to onDateChanged; Calendar
		// months are 0-based, as DatePicker expects.
		datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH), this);
		
		defaultCheckBox = (CheckBox)view.findViewById(R.id.default_checkbox);
		// Checked only when nothing is stored.
		defaultCheckBox.setChecked(currentDate == null || currentDate.length() == 0);

		
		return view;
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, monthOfYear);
		calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		currentValue = dateFormat.format(calendar.getTime());
		// Any manual date change unchecks the default, so the picked date wins on save unless it
		// is today.
		defaultCheckBox.setChecked(false);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		String value = a.getString(index);
		// Only null, an empty string, or exactly eight digits is accepted as the XML default;
		// anything else returns null and leaves both fields unset.
		if (value == null || value.length() == 0 || value.matches("\\d{8,8}")) {
			defaultValue = value;
			currentValue = value;
		} else {
			value = null;
		}
		return value;
	}

}
