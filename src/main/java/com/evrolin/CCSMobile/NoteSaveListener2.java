/*
 * With the "Save" label, the note text is written to the preferences under noteKey, confirmed with
 * a toast, the dialog is closed and the schedule is reloaded. With any other label, the dialog
 * switches to edit mode: the labels become "Save" and "Cancel", the clear button is shown, and the
 * text is enabled and focused.
 */
package com.evrolin.CCSMobile;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

// "Save" / "Edit" button on the notes edit dialog.
class NoteSaveListener2 implements View.OnClickListener
{
	final StartupActivity activity;
    private final Button actionButton;
	private final EditText noteText;
	private final SharedPreferences preferences;
	private final String noteKey;
	private final Dialog dialog;
	private final Button cancelButton;
	private final Button clearButton;
	
	NoteSaveListener2(final StartupActivity activity, final Button actionButton,
			final EditText noteText, final SharedPreferences preferences, final String noteKey,
			final Dialog dialog, final Button cancelButton, final Button clearButton)
	{
		this.activity = activity;
		this.actionButton = actionButton;
		this.noteText = noteText;
		this.preferences = preferences;
		this.noteKey = noteKey;
		this.dialog = dialog;
		this.cancelButton = cancelButton;
		this.clearButton = clearButton;
	}

	@Override
	public void onClick(View v)
	{
		if (this.actionButton.getText().toString().equals("Save"))
		{
			final String text = this.noteText.getText().toString();
			
			final SharedPreferences.Editor editor = this.preferences.edit();
			// Empty text removes the key instead of storing an empty note.
			if (text.length() > 0)
			{
				editor.putString(this.noteKey, text);
			}
			else
			{
				editor.remove(this.noteKey);
			}
			// commit writes before the reload below, so the reloaded schedule sees the new note.
			editor.commit();
			
			Toast.makeText(
					this.activity, 
					"Note saved.",
					Toast.LENGTH_SHORT
					).show();
	
			dialog.dismiss();
			this.activity.reloadSchedule(false);
		}
		else
		{
			// The placeholder text is cleared so it is not edited or saved as a note.
			if (this.noteText.getText().toString().equals("Press Edit button to create notes."))
			{
				this.noteText.setText("");
			}
			this.cancelButton.setText("Cancel");
			this.actionButton.setText("Save");
			this.clearButton.setVisibility(View.VISIBLE);
			this.noteText.setEnabled(true);
			this.noteText.requestFocusFromTouch();
		}
	}
}
