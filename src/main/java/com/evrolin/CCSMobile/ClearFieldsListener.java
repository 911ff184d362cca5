package com.evrolin.CCSMobile;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * Empties the phone and notes fields, sets the vote button to "?" and puts focus in the notes.
 */
class ClearFieldsListener implements View.OnClickListener {
	private final Button voteButton;
	private final EditText phoneField;
	private final EditText notesField;

	ClearFieldsListener(final Button voteButton, final EditText phoneField, final EditText notesField) {
		this.voteButton = voteButton;
		this.phoneField = phoneField;
		this.notesField = notesField;
	}

	public void onClick(View v) {
		this.voteButton.setText("?");
		this.phoneField.setText("");
		this.notesField.setText("");
		this.notesField.requestFocusFromTouch();
	}
}
