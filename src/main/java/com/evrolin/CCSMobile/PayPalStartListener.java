/*
 * Dialog button listener that holds the chosen subscription and open-time amounts. On click it
 * gets a payment object from Splash.buildPaymentInfo and passes it, with the Splash and a new
 * PaymentResultListener, to the library call that returns an Intent. It then starts that Intent
 * with startActivityForResult and request code 1.
 */
package com.evrolin.CCSMobile;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;

class PayPalStartListener implements OnClickListener {
	final Splash splash;
	private final int subscriptionMonths;
	private final double monthsCost, openTimeCost;
	private final int openTimeMonths;
	
	PayPalStartListener(Splash splash, int subscriptionMonths, double monthsCost, int openTimeMonths, double openTimeCost) {
		this.splash = splash;
		this.subscriptionMonths = subscriptionMonths;
		this.monthsCost = monthsCost;
		this.openTimeMonths = openTimeMonths;
		this.openTimeCost = openTimeCost;
	}
	
    @Override
	public void onClick(DialogInterface dialog, int which) {
    	com.paypal.android.MEP.k payInfo = splash.buildPaymentInfo(this.subscriptionMonths, this.monthsCost, this.openTimeMonths, this.openTimeCost);

		Intent checkoutIntent = com.paypal.android.MEP.e.a().a(payInfo, splash,
				new PaymentResultListener());

        // Start the PayPal checkout activity
        splash.startActivityForResult(checkoutIntent, 1);
	}
}
