/*
 * Button listener for a Splash dialog that ends the flow by calling splash.finisher.finish() when
 * the button is pressed.
 */
package com.evrolin.CCSMobile;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class SplashCloseListener implements OnClickListener {
	final Splash splash;
	
	SplashCloseListener(Splash splash) {
		this.splash = splash;
	}
	
    @Override
	public void onClick(DialogInterface dialog, int which) {
    	splash.finisher.finish();
	}
}
