package com.paypal.android.MEP;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the PayPal library's checkout activity: billing is not rebuilt here.
 * It answers unpaid (cancelled); only a test's own call to setAnswer gives another answer.
 */
public class PayPalActivity extends Activity {
	private static int answer = RESULT_CANCELED;

	// Used by tests only: RESULT_OK (paid), 2 (failed) or RESULT_CANCELED
	public static void setAnswer(int resultCode) {
		answer = resultCode;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		n listener = (n) this.getIntent().getSerializableExtra("listener");
		Intent data = new Intent();
		// It answers at once without showing a screen, whereas the library's checkout waits for
		// the user to pay or cancel.
		if (answer == RESULT_OK) {
			listener.a("PAY-STANDIN", "COMPLETED");
		} else if (answer == 2) {
			data.putExtra("com.paypal.android.ERROR_MESSAGE", "Payment failed");
			listener.a("ERROR", "", "PAY-STANDIN", "1", "Payment failed");
		} else {
			listener.a("CANCELED");
		}
		this.setResult(answer, data);
		this.finish();
	}
}
