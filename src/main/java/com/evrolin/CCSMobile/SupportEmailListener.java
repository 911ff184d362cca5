/*
 * The recipient is chosen by which app variant the Utils checks report. The subject is the app
 * name plus any employee id, and the body starts with the device key as the serial number. A toast
 * is shown when no activity can handle the chooser.
 */
package com.evrolin.CCSMobile;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

// Opens an e-mail chooser addressed to the app's support address.
class SupportEmailListener implements View.OnClickListener
{
	final Splash splash;

	SupportEmailListener(final Splash splash)
	{
		this.splash = splash;
	}

	@Override
	public void onClick(View v)
	{
		final String supportEmail;
		if (Utils.isCcsMobile(this.splash))
		{
			supportEmail = "support@alpha.example";
		}
		else
		if (Utils.isIcrewMax(this.splash))
		{
			supportEmail = "support@bravo.example";
		}
		else
		if (Utils.isSkedMobile(this.splash))
		{
			supportEmail = "support@charlie.example";
		}
		else
		if (Utils.isFlicaMax(this.splash))
		{
			supportEmail = "support@delta.example";
		}
		else
		{
			// When no variant check matches, the recipient array holds a single null.
			supportEmail = null;
		}
		
		String subject = this.splash.getString(R.string.app_name);
		
		String emp_id = SecurePrefs.getInstance().get("emp_id_X");
		// A null or empty id leaves the subject as the app name alone. Otherwise the id follows
		// after a space.
		if (emp_id != null && emp_id.length() > 0)
		{
			subject += " " + emp_id;
		}
		
		final Intent intent = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type asks the chooser for apps that handle e-mail.
		intent.setType("message/rfc822");
									
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{supportEmail});
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT  , "App Serial #" + Utils.getDeviceKey(this.splash) + "\n\n");
		try
		{
			this.splash.startActivity(Intent.createChooser(intent, "Contact support\u2026"));
		}
		catch (final ActivityNotFoundException ex)
		{
			Toast.makeText(
					this.splash, 
					"There are no email clients installed.",
					Toast.LENGTH_SHORT
					).show();
		}
	}
}
