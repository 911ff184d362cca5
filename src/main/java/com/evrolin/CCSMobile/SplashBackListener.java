/*
 * Cancel listener for a Splash dialog. When the dialog is cancelled, for example by Back, it ends
 * through splash.finisher.finish().
 */
package com.evrolin.CCSMobile;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;

class SplashBackListener implements OnCancelListener {
	final Splash splash;
	
	SplashBackListener(Splash splash) {
		this.splash = splash;
	}
	
    @Override
	public void onCancel(DialogInterface dialog) {
    	splash.finisher.finish();
	}
}
