/*
 * Imports the given lines through the activity when the dialog is cancelled, so backing out of it
 * still goes on with the import.
 */
package com.evrolin.CCSMobile;

import android.content.DialogInterface;

class OpentimeCancelListener implements DialogInterface.OnCancelListener
{
	final OpentimeActivity activity;
	private final String value;
	
	
	OpentimeCancelListener(OpentimeActivity activity, String value)
	{
		this.activity = activity;
		this.value = value;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) 
	{
        activity.importLines(value);
	}
}
