/*
 * When a Splash dialog is cancelled, hands control to splash.finisher.finish(), the same end step
 * used by the other Splash listeners shown here.
 */
package com.evrolin.CCSMobile;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;

class SplashCancelListener implements OnCancelListener {
	final Splash splash;
	
	SplashCancelListener(Splash splash) {
		this.splash = splash;
	}
	
    @Override
	public void onCancel(DialogInterface dialog) {
    	splash.finisher.finish();
	}
}
