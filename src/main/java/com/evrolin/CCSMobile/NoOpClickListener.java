/*
 * Dialog button listener whose click adds nothing beyond the dialog's own default handling of the
 * button.
 */
package com.evrolin.CCSMobile;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class NoOpClickListener implements OnClickListener {
	final Splash splash;

	NoOpClickListener(Splash splash) {
		this.splash = splash;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// NO-OP
	}
}
