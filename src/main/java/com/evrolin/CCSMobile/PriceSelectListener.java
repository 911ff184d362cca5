package com.evrolin.CCSMobile;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.util.Log;

/**
 * With offset 0, every row is a price. Otherwise row 0 has no price and keeps 0 months at a cost
 * of 0.0, and price row n maps to months[n - offset].
 */
class PriceSelectListener implements OnClickListener {
	private final int offset;
	final Splash splash;
	private final String[] items;
	private final int[] months;

	PriceSelectListener(Splash splash, int offset, String[] items, int[] months) {
		this.splash = splash;
		this.offset = offset;
		this.items = items;
		this.months = months;
	}

    @Override
	public void onClick(DialogInterface dialog, int which) {
    	int subscriptionMonths = 0;
		double monthsCost = 0.0;
		if(offset == 0 || which > 0) {
			// Parse price
	    	String str = this.items[which];
	    	try {
				// Takes the text after the first '$' and cuts at the first space when a '('
				// follows. For example, "Pro $4.99 (yearly)" becomes "4.99". A parse failure
				// leaves subscriptionMonths 0 and monthsCost 0.0.
				String price = str.substring(str.indexOf('$')+1);
				if(price.indexOf('(') != -1) {
					price = price.substring(0, price.indexOf(' '));
				}
	    		monthsCost = Double.parseDouble(price);
	    		// Type
		    	subscriptionMonths = this.months[which - offset];
	    	} catch(NumberFormatException nfe) {
	    		Log.e("CCS", "Price parse exception "+ str.substring(str.indexOf('$')+1));
	    	}
		}

    	// Next step
    	if(offset == 0) {
    		splash.showAmountConfirm(subscriptionMonths, monthsCost, 0, 0.0);
    	} else {
    		splash.showOpenTimeChoices(subscriptionMonths, monthsCost);
    	}
	}
}
