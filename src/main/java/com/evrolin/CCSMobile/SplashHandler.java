/*
 * Maps message codes to Splash UI actions. Code 0 creates the pay button, codes 1 and 2 show fixed
 * error texts, and code 3 shows the String carried in msg.obj. Any other code is ignored.
 */
package com.evrolin.CCSMobile;

import android.os.Handler;
import android.os.Message;

class SplashHandler extends Handler {
	final Splash splash;
	
	SplashHandler(Splash splash) {
		this.splash = splash;
	}
	
	@Override
	public void handleMessage(Message msg) {
        switch (msg.what) {
        case 0:
        	splash.createPayButton();
        	break;
        case 1:
			splash.showHtmlMessage(
					"PayPal Connect Failed!\n(please try again later)");
        	break;
        case 2:
			splash.showHtmlMessage("Network not Available");
        	break;
        case 3:
			splash.showHtmlMessage((String)msg.obj);
        	break;
        }
	}
}
