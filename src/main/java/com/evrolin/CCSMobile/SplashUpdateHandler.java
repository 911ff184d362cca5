/*
 * Every message posted to this handler, whatever its code, makes Splash refresh its info views
 * through updateInfoViews.
 */
package com.evrolin.CCSMobile;

import android.os.Handler;
import android.os.Message;

class SplashUpdateHandler extends Handler {
	final Splash splash;
	
	SplashUpdateHandler(Splash splash) {
		this.splash = splash;
	}
	
	@Override
	public void handleMessage(Message msg) {
		this.splash.updateInfoViews();
	}
}
