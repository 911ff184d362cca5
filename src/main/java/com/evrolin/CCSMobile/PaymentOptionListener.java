package com.evrolin.CCSMobile;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.util.Log;

class PaymentOptionListener implements OnClickListener {
	final Splash splash;
	private final int paymentType;
	private final double amount;
	private final String[] prices;
	private final int[] prices2;

	PaymentOptionListener(Splash splash, String[] prices, int[] prices2, double amount, int paymentType) {
		this.splash = splash;
		this.prices = prices;
		this.prices2 = prices2;
		this.amount = amount;
		this.paymentType = paymentType;
	}

    @Override
	public void onClick(DialogInterface dialog, int which) {
    	// Clears the static pending amount, tier and note before any further step.
    	Splash.pendingAmount = -1;
    	Splash.pendingTier = null;
    	Splash.pendingNote = null;
    	// Parse price
		int type = 0;
		double amnt = 0.0;
		// Row 0 adds nothing, and row n maps to prices2[n-1]. The '$' parsing rule is the same as
		// in PriceSelectListener.
		if(which > 0) {
	    	String str = this.prices[which];
	    	try {
				String price = str.substring(str.indexOf('$')+1);
				if(price.indexOf('(') != -1) {
					price = price.substring(0, price.indexOf(' '));
				}
	    		amnt = Double.parseDouble(price);
	    		// Type
		    	type = this.prices2[which - 1];
	    	} catch(NumberFormatException nfe) {
	    		Log.e("CCS", "Price parse exception "+ str.substring(str.indexOf('$')+1));
	    	}
		}
		// Next step
		if(this.amount + amnt > 0.0) {
	    	splash.showAmountConfirm(this.paymentType, this.amount, type, amnt);
		} else {
			splash.finisher.finish();
		}
	}
}
