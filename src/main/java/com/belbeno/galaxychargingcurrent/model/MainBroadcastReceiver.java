/*
 * Each broadcast calls startService again. For a service that is already running, Android delivers
 * a new onStartCommand rather than creating a second instance.
 */
package com.belbeno.galaxychargingcurrent.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the service with no extras on power connect and disconnect; the service reads the plug
 * state itself.
 */
public class MainBroadcastReceiver extends BroadcastReceiver 
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// create a new intent with the data to start the service
		Intent i = new Intent(context, DataUpdatesService.class);
		
		// start the service
        context.startService(i);
	}
}
