/*
 * Handles a choice from an open-time list. It first clears Splash's static pending amount, tier
 * and note, then reads an open-time cost and month count from the chosen row. It goes on to
 * Splash.showAmountConfirm with both amounts, or finishes through splash.finisher when their sum
 * is not above zero.
 */
package com.evrolin.CCSMobile;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.util.Log;

class PaymentOptionListener implements OnClickListener {
	final Splash splash;
	private final int subscriptionMonths;
	private final double monthsCost;
	private final String[] items;
	private final int[] months;

	PaymentOptionListener(Splash splash, String[] items, int[] months, double monthsCost, int subscriptionMonths) {
		this.splash = splash;
		this.items = items;
		this.months = months;
		this.monthsCost = monthsCost;
		this.subscriptionMonths = subscriptionMonths;
	}

    @Override
	public void onClick(DialogInterface dialog, int which) {
    	Splash.pendingAmount = -1;
    	Splash.pendingTier = null;
    	Splash.pendingNote = null;
    	// Parse price
		int openTimeMonths = 0;
		double openTimeCost = 0.0;
		// Row 0 adds nothing, and row n maps to months[n-1]. The '$' parsing rule is the same as
		// in PriceSelectListener.
		if(which > 0) {
	    	String str = this.items[which];
	    	try {
				String price = str.substring(str.indexOf('$')+1);
				if(price.indexOf('(') != -1) {
					// Example: "$9.99 (3 months)" becomes "9.99 (3 months)" after the '$' and is
					// cut at the first space to "9.99". Without a '(', the whole remainder must
					// parse.
					price = price.substring(0, price.indexOf(' '));
				}
	    		openTimeCost = Double.parseDouble(price);
	    		// Type
		    	openTimeMonths = this.months[which - 1];
	    	} catch(NumberFormatException nfe) {
	    		// On a bad price, both open-time values stay at 0, so monthsCost alone decides the
	    		// next step.
	    		Log.e("CCS", "Price parse exception "+ str.substring(str.indexOf('$')+1));
	    	}
		}
		// Next step
		if(this.monthsCost + openTimeCost > 0.0) {
	    	splash.showAmountConfirm(this.subscriptionMonths, this.monthsCost, openTimeMonths, openTimeCost);
		} else {
			splash.finisher.finish();
		}
	}
}
