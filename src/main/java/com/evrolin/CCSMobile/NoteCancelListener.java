package com.evrolin.CCSMobile;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * One button acts as Cancel while editing and Close otherwise; its label is the state.
 */
class NoteCancelListener implements View.OnClickListener {
	private final Button toggleButton;
	private final EditText noteField;
	private final String originalNote;
	private final Button labelButton;
	private final String originalLabel;
	private final EditText extraField;
	private final String extraOriginal;
	private final Dialog dialog;
	private final Button editButton;
	private final Button footerButton;

	NoteCancelListener(final Button btnEdit, final EditText field, final String initialString, final Button btnLabel, final String initialLabel, final EditText feedField, final String extraInitial, final Button btnSave, final Button btnFooter, final Dialog dialog) {
		this.toggleButton = btnEdit;
		this.noteField = field;
		this.originalNote = initialString;
		this.labelButton = btnLabel;
		this.originalLabel = initialLabel;
		this.extraField = feedField;
		this.extraOriginal = extraInitial;
		this.editButton = btnSave;
		this.footerButton = btnFooter;
		this.dialog = dialog;
	}

	public void onClick(View v) {
		// Cancel restores all three original values, locks the fields, hides the footer and
		// relabels the save button "Edit". The dialog stays open.
		if (this.toggleButton.getText().toString().equals("Cancel")) {
			this.noteField.setText(this.originalNote);
			this.labelButton.setText(this.originalLabel);
			this.extraField.setText(this.extraOriginal);
			this.noteField.setHint(R.string.note_edit_hint);

			this.toggleButton.setText("Close");
			this.editButton.setText("Edit");

			this.noteField.setEnabled(false);
			this.labelButton.setEnabled(false);
			this.extraField.setEnabled(false);
			this.footerButton.setVisibility(View.GONE);
		} else {
			// cancel() also runs any OnCancelListener before dismissing.
			this.dialog.cancel();
		}
	}
}
