/*
 * Opens the dialer with the number stored in the clicked icon's tag; ACTION_DIAL only fills in the
 * number, and the user places the call. Any exception, such as no app handling the intent, is
 * shown in a long toast with its class name and message.
 */
package com.evrolin.CCSMobile;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

class PhoneClickListener implements View.OnClickListener
{
	final CrewListAdapter owner;

	PhoneClickListener(CrewListAdapter owner)
	{
		this.owner = owner;
	}

	public void onClick(View v)
	{
		Log.i("CCS", "Clicked on phone icon for " + v.getTag());
		
		try {
			Intent call = new Intent(android.content.Intent.ACTION_DIAL, Uri.fromParts("tel", (String) v.getTag(), null));
	        owner.activity.startActivity(call);
		} catch(Exception e) {
			Toast.makeText(owner.activity, e.getClass().getName() + " " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
}
