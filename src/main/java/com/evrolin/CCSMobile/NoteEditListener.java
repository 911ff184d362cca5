/*
 * When its label is "Cancel", the note is in edit mode: the click restores the note as it was when
 * the dialog opened, sets the labels back to "Close" and "Edit", locks the text and hides the
 * clear button. Any other label cancels the dialog.
 */
package com.evrolin.CCSMobile;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

// "Cancel" / "Close" button on the notes edit dialog.
class NoteEditListener implements View.OnClickListener
{
	final StartupActivity activity;
    private final Button actionButton;
	private final EditText noteText;
	private final String originalNote;
	private final Button editButton;
	private final Button clearButton;
	private final Dialog dialog;
	
	NoteEditListener(final StartupActivity activity, final Button actionButton,
			final EditText noteText, final String originalNote, final Button editButton, final Button clearButton, final Dialog dialog)
	{
		this.activity = activity;
		this.actionButton = actionButton;
		this.noteText = noteText;
		this.originalNote = originalNote;
		this.editButton = editButton;
		this.clearButton = clearButton;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v)
	{
		// The mode is read from the button's label, so this text must match the label set when
		// editing starts.
		if (this.actionButton.getText().toString().equals("Cancel"))
		{
			this.noteText.setText(this.originalNote);
			this.actionButton.setText("Close");
			this.editButton.setText("Edit");
			this.noteText.setEnabled(false);
			this.clearButton.setVisibility(View.GONE);
		}
		else
		{
			this.dialog.cancel();
		}                                
	}
}
