package com.evrolin.CCSMobile;

import android.view.MotionEvent;
import android.view.View;

// Advances to the next screen when the splash is touched.
class SplashTouchListener implements View.OnTouchListener
{
	final Splash splash;

	SplashTouchListener(final Splash splash)
	{
		this.splash = splash;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		// Only the press starts the next screen, so a touch's move and up events don't launch it
		// again.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
	        this.splash.launchNextScreen(splash);
		}
		// Returning true consumes every touch event on the view.
		return true;
	}
}
