/*
 * A dialog button listener that only calls splash.finisher.finish() when clicked, whichever button
 * it is attached to.
 */
package com.evrolin.CCSMobile;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class SplashOkListener implements OnClickListener {
	final Splash splash;
	
	SplashOkListener(Splash splash) {
		this.splash = splash;
	}
	
    @Override
	public void onClick(DialogInterface dialog, int which) {
        splash.finisher.finish();
	}
}
