package com.evrolin.CCSMobile;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * Empties both fields, sets the button label to "?" and puts focus in the second field.
 */
class ClearFieldsListener implements View.OnClickListener {
	private final Button button;
	private final EditText field1;
	private final EditText field2;

	ClearFieldsListener(final Button btnClear, final EditText field, final EditText feedField) {
		this.button = btnClear;
		this.field1 = field;
		this.field2 = feedField;
	}

	public void onClick(View v) {
		this.button.setText("?");
		this.field1.setText("");
		this.field2.setText("");
		this.field2.requestFocusFromTouch();
	}
}
