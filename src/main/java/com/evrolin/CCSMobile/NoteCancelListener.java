/*
 * Handles the left button of a note dialog, whose label doubles as the dialog's state. While it
 * reads "Cancel" the dialog is in edit mode, and a click puts back the values captured when the
 * dialog opened and returns to read-only mode. Under any other label a click closes the dialog.
 * NoteSaveListener switches the same buttons the other way, so both classes must agree on these
 * label strings.
 */
package com.evrolin.CCSMobile;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

class NoteCancelListener implements View.OnClickListener {
	private final Button cancelButton;
	private final EditText noteField;
	private final String originalNote;
	private final Button voteButton;
	private final String originalVote;
	private final EditText phoneField;
	private final String originalPhone;
	private final Dialog dialog;
	private final Button saveButton;
	private final Button clearButton;

	NoteCancelListener(final Button cancelButton, final EditText noteField, final String originalNote, final Button voteButton, final String originalVote, final EditText phoneField, final String originalPhone, final Button saveButton, final Button clearButton, final Dialog dialog) {
		this.cancelButton = cancelButton;
		this.noteField = noteField;
		this.originalNote = originalNote;
		this.voteButton = voteButton;
		this.originalVote = originalVote;
		this.phoneField = phoneField;
		this.originalPhone = originalPhone;
		this.saveButton = saveButton;
		this.clearButton = clearButton;
		this.dialog = dialog;
	}

	public void onClick(View v) {
		// Cancel restores all three original values, locks the fields, hides the clear button and
		// relabels the save button "Edit". The dialog stays open.
		if (this.cancelButton.getText().toString().equals("Cancel")) {
			this.noteField.setText(this.originalNote);
			this.voteButton.setText(this.originalVote);
			this.phoneField.setText(this.originalPhone);
			// The hint is reset from a string resource here, while NoteSaveListener sets a literal
			// hint for edit mode.
			this.noteField.setHint(R.string.note_edit_hint);

			this.cancelButton.setText("Close");
			this.saveButton.setText("Edit");

			this.noteField.setEnabled(false);
			this.voteButton.setEnabled(false);
			this.phoneField.setEnabled(false);
			this.clearButton.setVisibility(View.GONE);
		} else {
			// cancel() rather than dismiss(), so any cancel listener on the dialog also runs.
			this.dialog.cancel();
		}
	}
}
