package com.evrolin.CCSMobile;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.Objects;

/**
 * One button toggles the mode. The label "Save" submits the note; any other label switches the
 * dialog into editing.
 */
class NoteSaveListener implements View.OnClickListener {
	private final Button toggleButton;
	private final Activity activity;
	private final boolean crewMode;
	private final Button ratingButton;
	private final String entryKey;
	private final EditText firstField;
	private final EditText secondField;
	private final String recordId;
	private final String scheduleId;
	private final Dialog dialog;
	private final Button cancelButton;
	private final Button footerButton;

	NoteSaveListener(final Button btnEdit, final Activity activity, final boolean isCrewMode, final Button btnRating, final String entryName, final EditText crewField, final EditText commentField, final String noteKey, final String trip, final Dialog dialog, final Button btnCancel, final Button btnFooter) {
		this.toggleButton = btnEdit;
		this.activity = activity;
		this.crewMode = isCrewMode;
		this.ratingButton = btnRating;
		this.entryKey = entryName;
		this.firstField = crewField;
		this.secondField = commentField;
		this.recordId = noteKey;
		this.scheduleId = trip;
		this.dialog = dialog;
		this.cancelButton = btnCancel;
		this.footerButton = btnFooter;
	}

	public void onClick(View v) {
		if (this.toggleButton.getText().toString().equals("Save")) {
			// The user id is a product prefix (U, D, F or X) followed by the stored "emp_id_X".
			String prefix = (Utils.isCcsMobile(this.activity)) ? "U" : (Utils.isIcrewMax(this.activity)) ? "D" : (Utils.isFlicaMax(this.activity)) ? "F" : "X";
			String userId = prefix + SecurePrefs.getInstance().get("emp_id_X");

			if (this.crewMode) {
				String rcPath = (String)this.ratingButton.getText();
				String rating = "0";

				// The two emoji labels map to "1" and "2"; any other label gives "0".
				if ("\ud83d\udc4e".equals(rcPath)) rating = "1";
				else if ("\ud83d\udc4d".equals(rcPath)) rating = "2";

				// The name is the text before the last '\u2013' (the crew row's title "name \u2013 id"),
				// trimmed and upper-cased; "ab cd \u2013 12" gives "AB CD". No '\u2013' gives an empty name.
				int p = this.entryKey.lastIndexOf('\u2013');
				String commonName = "";
				if (p != -1) {
					commonName = this.entryKey.substring(0, p).trim().toUpperCase();
				}
				// Crew payload is rating~crew~comment~name with kind "1". Non-crew notes send only
				// the comment with kind "2".
				String noteText = rating + "~" + CrewListActivity.urlEncode(this.firstField.getText().toString().trim()) + "~" +
						CrewListActivity.urlEncode(this.secondField.getText().toString().trim()) + "~" + CrewListActivity.urlEncode(commonName);

				(new SaveNoteTask(Objects.requireNonNull((CrewListActivity) this.activity), this.recordId)).execute(new String[] { userId, this.scheduleId, "1", noteText });
			} else {
				String noteText = CrewListActivity.urlEncode(this.secondField.getText().toString().trim());
				// '|' becomes a space only in the preference key; the raw scheduleId still goes to
				// the task.
				String noteLabel = "notes." + this.scheduleId.replace('|', ' ');
				(new NoteSaveTask(Objects.requireNonNull((OvernightListActivity) this.activity), this.recordId, noteLabel)).execute(new String[] { userId, this.scheduleId, "2", noteText });
			}

			this.dialog.dismiss();
		} else {
			// Entering edit mode. The cancel button now means Cancel, and the fields and rating
			// button become editable.
			this.cancelButton.setText("Cancel");

			this.toggleButton.setText("Save");
			this.footerButton.setVisibility(View.VISIBLE);
			this.secondField.setHint("Enter notes for your personal records here\u2026");
			this.secondField.setEnabled(true);
			this.secondField.requestFocusFromTouch();
			this.ratingButton.setEnabled(true);
			this.firstField.setEnabled(true);
		}
	}
}
