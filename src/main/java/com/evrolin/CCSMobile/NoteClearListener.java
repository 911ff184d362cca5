package com.evrolin.CCSMobile;

import android.view.View;
import android.widget.EditText;

// Clears the note text on the notes edit dialog and focuses it.
class NoteClearListener implements View.OnClickListener
{
	final StartupActivity activity;
	private final EditText noteText;
	
	NoteClearListener(final StartupActivity activity, final EditText noteText)
	{
		this.activity = activity;
		this.noteText = noteText;
	}

	@Override
	public void onClick(View v)
	{
		this.noteText.setText("");
		// Moves focus to the emptied field so typing can start at once.
		this.noteText.requestFocusFromTouch();                                
	}
}
