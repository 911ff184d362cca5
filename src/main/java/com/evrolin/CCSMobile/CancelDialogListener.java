/*
 * Dialog button handler with an empty body; pressing its button just lets the dialog close as it
 * normally does.
 */
package com.evrolin.CCSMobile;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener
{
	final CalendarView view;

	CancelDialogListener(final CalendarView view)
	{
		this.view = view;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which)
	{
		// do nothing
	}
}
