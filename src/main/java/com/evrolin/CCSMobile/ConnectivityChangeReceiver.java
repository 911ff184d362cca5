/*
 * Logs the action of each broadcast it receives and does nothing else.
 */
package com.evrolin.CCSMobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ConnectivityChangeReceiver extends BroadcastReceiver 
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		String action = intent.getAction();
		Log.i("CCS", "Connectivity change " + action);
	}
	
} // ConnectivityChangeReceiver
