/*
 * Runs license activation on its own thread and sends no handler message when done.
 */
package com.evrolin.CCSMobile;

class ActivateThread extends Thread
{
	final Splash splash;

	ActivateThread(final Splash splash)
	{
		this.splash = splash;
	}

	@Override
	public void run()
	{
		LicenseManager.getInstance().activate(this.splash);
	}
}
