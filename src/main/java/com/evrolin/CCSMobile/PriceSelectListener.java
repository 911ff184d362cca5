package com.evrolin.CCSMobile;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.util.Log;

/**
 * With offset 0, every row is a price. Otherwise row 0 has no price and keeps type 0 and amount
 * 0.0, and price row n maps to prices2[n - offset].
 */
class PriceSelectListener implements OnClickListener {
	private final int offset;
	final Splash splash;
	private final String[] prices1;
	private final int[] prices2;

	PriceSelectListener(Splash splash, int offset, String[] prices1, int[] prices2) {
		this.splash = splash;
		this.offset = offset;
		this.prices1 = prices1;
		this.prices2 = prices2;
	}

    @Override
	public void onClick(DialogInterface dialog, int which) {
    	int type = 0;
		double amount = 0.0;
		if(offset == 0 || which > 0) {
			// Parse price
	    	String str = this.prices1[which];
	    	try {
				// Takes the text after the first '$' and cuts at the first space when a '('
				// follows. For example, "Pro $4.99 (yearly)" becomes "4.99". A parse failure
				// leaves type 0 and amount 0.0.
				String price = str.substring(str.indexOf('$')+1);
				if(price.indexOf('(') != -1) {
					price = price.substring(0, price.indexOf(' '));
				}
	    		amount = Double.parseDouble(price);
	    		// Type
		    	type = this.prices2[which - offset];
	    	} catch(NumberFormatException nfe) {
	    		Log.e("CCS", "Price parse exception "+ str.substring(str.indexOf('$')+1));
	    	}
		}

    	// Next step
    	if(offset == 0) {
    		splash.showAmountConfirm(type, amount, 0, 0.0);
    	} else {
    		splash.showOpenTimeChoices(type, amount);
    	}
	}
}
