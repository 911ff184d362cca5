/*
 * Activates the license off the UI thread, signals updateHandler with 0, then picks one startup
 * outcome and sends it to the splash's animationHandler. Codes 0, 1 and 2 go out as empty
 * messages, and code 3 carries its text in obj. Offline gives 2, the disabled flag or a response
 * "x" value gives code 3 text, and otherwise the PayPal service is started and checked. Any
 * exception becomes a code 3 message with the exception's class name and text.
 */
package com.evrolin.CCSMobile;

import android.os.Message;
import android.util.Log;

class InitThread extends Thread
{
	final Splash splash;

	InitThread(final Splash splash)
	{
		this.splash = splash;
	}

	@Override
	public void run()
	{
		try
		{
			LicenseManager.getInstance().activate(this.splash);
			this.splash.updateHandler.sendEmptyMessage(0);
			// The network check comes after activation, so the license state is refreshed even
			// when offline.
			if (!Utils.isNetworkConnected(this.splash))
			{
				this.splash.animationHandler.sendEmptyMessage(2);
			}
			else
			if (LicenseManager.getInstance().isPaypalDisabled())
			{
				final Message message = new Message();
				message.what = 3;
				message.obj = "PayPal disabled!";
				this.splash.animationHandler.sendMessage(message);
			}
			else
			{
				boolean paypalDisabled = false;
				if (LicenseManager.getInstance().getResponse() != null)
				{
					String x = (String)LicenseManager.getInstance().getResponse().get("x");
					
					if (x != null)
					{
						paypalDisabled = true;

						// Insert e=employee-id
						int idx = x.indexOf("?e=&");
						// Example: for "p?e=&s=" idx is 1, so "p?e=" is kept, the upper-cased
						// employee id follows, and then the rest from index 4, "&s=". Only the
						// first match is filled.
						if (idx != -1)
						{
							final StringBuilder buffer = new StringBuilder();
							buffer.append(x.substring(0, idx + 3)).append(SecurePrefs.getInstance().get("emp_id_X").toUpperCase());
							idx += 3;
							buffer.append(x.substring(idx));
							x = buffer.toString();
						}

						// Insert device-id.
						idx = x.indexOf("&s=");
						if (idx != -1)
						{
							final StringBuilder buffer = new StringBuilder();
							buffer.append(x.substring(0, idx + 3)).append(Utils.getDeviceKey(this.splash));
							idx += 3;
							buffer.append(x.substring(idx));
							x = buffer.toString();
						}
						
						final Message message = new Message();
						message.what = 3;
						message.obj = x;
						this.splash.animationHandler.sendMessage(message);
					}
				}
				// The PayPal service is started only when the response held no "x" value.
				if (!paypalDisabled)
				{
					this.splash.initPayPalService();
					// A null result here gives the employee-id prompt. Otherwise the boolean from
					// c() chooses between code 0 and code 1.
					if (com.paypal.android.MEP.e.a() == null)
					{
						final Message message = new Message();
						message.what = 3;
						message.obj = "In app Settings, please enter your employee-id.";
						this.splash.animationHandler.sendMessage(message);
					}
					else
					if (com.paypal.android.MEP.e.a().c())
					{
						this.splash.animationHandler.sendEmptyMessage(0);
					}
					else
					{
						this.splash.animationHandler.sendEmptyMessage(1);
					}
				}
			}
		}
		catch (final Exception ex)
		{
			Log.e("CCS", "Exception in initThread=" + ex.getClass().getName() + " " + ex.getMessage());
			final Message message = new Message();
			message.what = 3;
			message.obj = ex.getClass().getName() + " " + ex.getMessage();
			this.splash.animationHandler.sendMessage(message);
		}
	}
}
