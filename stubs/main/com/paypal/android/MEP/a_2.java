package com.paypal.android.MEP;

import android.content.Context;
import android.widget.Button;

/**
 * Stand-in for the PayPal library's checkout (pay) button: billing is not rebuilt here.
 * A click makes it unusable until a() resets it, as the library's button does.
 */
public class a_2 extends Button {
	public a_2(Context context) {
		super(context);
		this.setText("Pay with PayPal");
	}

	@Override
	public boolean performClick() {
		this.setEnabled(false);
		return super.performClick();
	}

	// Reset the button to usable
	public void a() {
		this.setEnabled(true);
	}
}
