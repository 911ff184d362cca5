/*
 * Opens a messaging app addressed to the number stored in the clicked icon's tag. Intent.setData
 * clears the type set just before it, so the sms: URI alone selects the target app. When no app
 * can take the intent, a short toast says so; any other exception shows its class name and message
 * in a long toast.
 */
package com.evrolin.CCSMobile;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

class SmsClickListener implements View.OnClickListener
{
	final CrewListAdapter owner;

	SmsClickListener(CrewListAdapter owner)
	{
		this.owner = owner;
	}

	public void onClick(View v)
	{
		Log.i("CCS", "Clicked on phone icon for " + v.getTag());
		
		try {
			Intent sms = new Intent(android.content.Intent.ACTION_SENDTO);
			sms.addCategory(Intent.CATEGORY_DEFAULT);
			sms.setType("vnd.android-dir/mms-sms");
			sms.setData(Uri.parse("sms:" + (String) v.getTag()));

	        owner.activity.startActivity(sms);
		} catch(ActivityNotFoundException e) {
			Toast.makeText(owner.activity, "Cannot send text on this device.", Toast.LENGTH_SHORT).show();
		} catch(Exception e) {
			Toast.makeText(owner.activity, e.getClass().getName() + " " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
}
