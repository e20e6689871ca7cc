package com.belbeno.galaxychargingcurrent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the service with no extras. handleUpdate reads that as target 0 and refreshes widgets and
 * notifications.
 */
public class PowerStateBroadcastReceiver extends BroadcastReceiver 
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
