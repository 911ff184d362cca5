/*
 * Handles the right button of a note dialog, whose label decides the action. Under "Save" it
 * encodes the fields and hands them, with a user id and a kind code ("1" for a crew note, "2"
 * otherwise), to a background save task; then it dismisses the dialog. Under any other label it
 * unlocks the fields and relabels the buttons for editing, which NoteCancelListener undoes.
 */
package com.evrolin.CCSMobile;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.Objects;

class NoteSaveListener implements View.OnClickListener {
	private final Button saveButton;
	private final Activity activity;
	private final boolean crewMode;
	private final Button voteButton;
	private final String title;
	private final EditText phoneField;
	private final EditText notesField;
	private final String noteKey;
	private final String entryId;
	private final Dialog dialog;
	private final Button cancelButton;
	private final Button clearButton;

	NoteSaveListener(final Button saveButton, final Activity activity, final boolean crewMode, final Button voteButton, final String title, final EditText phoneField, final EditText notesField, final String noteKey, final String entryId, final Dialog dialog, final Button cancelButton, final Button clearButton) {
		this.saveButton = saveButton;
		this.activity = activity;
		this.crewMode = crewMode;
		this.voteButton = voteButton;
		this.title = title;
		this.phoneField = phoneField;
		this.notesField = notesField;
		this.noteKey = noteKey;
		this.entryId = entryId;
		this.dialog = dialog;
		this.cancelButton = cancelButton;
		this.clearButton = clearButton;
	}

	public void onClick(View v) {
		if (this.saveButton.getText().toString().equals("Save")) {
			// The one-letter prefix depends on which app variant Utils reports, checked in this
			// order, and is "X" when none matches; it is joined to the stored employee id to form
			// the user id.
			String prefix = (Utils.isCcsMobile(this.activity)) ? "U" : (Utils.isIcrewMax(this.activity)) ? "D" : (Utils.isFlicaMax(this.activity)) ? "F" : "X";
			String userId = prefix + SecurePrefs.getInstance().get("emp_id_X");

			if (this.crewMode) {
				String vote = (String)this.voteButton.getText();
				// Any vote text other than the two symbols below, including the "?" that
				// ClearFieldsListener sets, saves rating "0".
				String rating = "0";

				if ("\ud83d\udc4e".equals(vote)) rating = "1";
				else if ("\ud83d\udc4d".equals(vote)) rating = "2";

				// The name is the text before the last '\u2013' (the crew row's title "name \u2013 id"),
				// trimmed and upper-cased; "ab cd \u2013 12" gives "AB CD". No '\u2013' gives an empty name.
				int p = this.title.lastIndexOf('\u2013');
				String commonName = "";
				if (p != -1) {
					commonName = this.title.substring(0, p).trim().toUpperCase();
				}
				// Each text field is trimmed and URL-encoded, then joined with '~' as rating,
				// phone, notes, name. For example, rating 2 with phone " 555 " and title "ab cd –
				// 12" gives "2~" + encoded "555" + "~" + encoded notes + "~" + encoded "AB CD".
				String noteText = rating + "~" + CrewListActivity.urlEncode(this.phoneField.getText().toString().trim()) + "~" +
						CrewListActivity.urlEncode(this.notesField.getText().toString().trim()) + "~" + CrewListActivity.urlEncode(commonName);

				(new SaveNoteTask(Objects.requireNonNull((CrewListActivity) this.activity), this.noteKey)).execute(new String[] { userId, this.entryId, "1", noteText });
			} else {
				// Outside crew mode only the notes are sent, and the activity must be an
				// OvernightListActivity for the cast below.
				String noteText = CrewListActivity.urlEncode(this.notesField.getText().toString().trim());
				// '|' becomes a space only in the preference key; the raw entryId still goes to
				// the task.
				String noteLabel = "notes." + this.entryId.replace('|', ' ');
				(new NoteSaveTask(Objects.requireNonNull((OvernightListActivity) this.activity), this.noteKey, noteLabel)).execute(new String[] { userId, this.entryId, "2", noteText });
			}

			// The dialog closes right after the task starts, without waiting for its result.
			this.dialog.dismiss();
		} else {
			// Edit mode: the left button becomes "Cancel", so its next click reverts the fields
			// rather than closing the dialog.
			this.cancelButton.setText("Cancel");

			this.saveButton.setText("Save");
			this.clearButton.setVisibility(View.VISIBLE);
			this.notesField.setHint("Enter notes for your personal records here\u2026");
			this.notesField.setEnabled(true);
			this.notesField.requestFocusFromTouch();
			this.voteButton.setEnabled(true);
			this.phoneField.setEnabled(true);
		}
	}
}
