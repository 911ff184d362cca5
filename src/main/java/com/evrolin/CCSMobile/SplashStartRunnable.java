/*
 * Runnable that calls launchNextScreen on the splash, passing the splash itself.
 */
package com.evrolin.CCSMobile;

class SplashStartRunnable implements Runnable
{
	final Splash splash;

	SplashStartRunnable(final Splash splash)
	{
		this.splash = splash;
	}

	@Override
	public void run()
	{
		this.splash.launchNextScreen(splash);
	}
}
