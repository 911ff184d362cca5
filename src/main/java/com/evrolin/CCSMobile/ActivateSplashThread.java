package com.evrolin.CCSMobile;

class ActivateSplashThread extends Thread
{
	final Splash splash;

	ActivateSplashThread(final Splash splash)
	{
		this.splash = splash;
	}

	@Override
	public void run()
	{
		// Runs activation off the UI thread and signals the update handler with 0 only after it
		// returns.
		LicenseManager.getInstance().activate(this.splash);
		this.splash.updateHandler.sendEmptyMessage(0);
	}
}
