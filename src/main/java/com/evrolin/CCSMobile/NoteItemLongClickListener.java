/*
 * The list item is read as a map, and only the first three characters of its "MAIN2" value are
 * passed on.
 */
package com.evrolin.CCSMobile;

import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

// Long-click on a list entry opens the notes for the code before its '-'.
class NoteItemLongClickListener implements AdapterView.OnItemLongClickListener
{
	final StartupActivity activity;
	
	NoteItemLongClickListener(final StartupActivity activity)
	{
		this.activity = activity;
	}

	@SuppressWarnings("unchecked")
	@Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id)
    {
		final Map<String, String> map = (Map<String, String>)parent.getItemAtPosition(position);
		final String main2 = map.get("MAIN2");
		if (main2 != null)
		{
			final int i = main2.indexOf('-');
			// i >= 3 keeps substring(0, 3) in range. For example, "ABC-DEF" gives "ABC", and
			// "AB-C" gives nothing.
			if (i >= 3)
			{
				this.activity.showAirportNotes(main2.substring(0, 3));
			}
		}
		// Returns true even when no notes were opened, so the long click is always consumed.
		return true;
	}
}
