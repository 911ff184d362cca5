package com.evrolin.CCSMobile;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;

class PayPalStartListener implements OnClickListener {
	final Splash splash;
	private final int paymentType;
	private final double amount, tipAmount;
	private final int quantity;
	
	PayPalStartListener(Splash splash, int paymentType, double amount, int quantity, double tipAmount) {
		this.splash = splash;
		this.paymentType = paymentType;
		this.amount = amount;
		this.quantity = quantity;
		this.tipAmount = tipAmount;
	}
	
    @Override
	public void onClick(DialogInterface dialog, int which) {
    	com.paypal.android.MEP.k payInfo = splash.buildPaymentInfo(this.paymentType, this.amount, this.quantity, this.tipAmount);

		// The request code 1 below is what identifies this checkout's result when it returns to
		// Splash.onActivityResult.
		Intent checkoutIntent = com.paypal.android.MEP.e.a().a(payInfo, splash,
				new PaymentResultListener());

        // Start the PayPal checkout activity
        splash.startActivityForResult(checkoutIntent, 1);
	}
}
