/*
 * Confirms an open-time dialog: it can remember the checkbox choice, then closes the dialog and
 * imports the held lines through the activity.
 */
package com.evrolin.CCSMobile;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;

class OpentimeConfirmClickListener implements DialogInterface.OnClickListener
{
	final OpentimeActivity activity;
	private final CheckBox checkBox;
	private final SharedPreferences preferences;
	private final String value;
	
	
	OpentimeConfirmClickListener(OpentimeActivity activity, CheckBox checkBox, SharedPreferences preferences, String value)
	{
		this.activity = activity;
		this.checkBox = checkBox;
		this.preferences = preferences;
		this.value = value;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		// The flag is only written when the box is ticked; an unticked box leaves any earlier true
		// value as it was.
		if (checkBox.isChecked())
		{
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("ot_legend3", true);
			editor.commit();
		} 
        dialog.dismiss();
		activity.importLines(value);
	}
}
