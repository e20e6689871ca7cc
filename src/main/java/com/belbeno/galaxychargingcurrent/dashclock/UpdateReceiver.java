package com.belbeno.galaxychargingcurrent.dashclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver to receive update events and update the data based on those
 * 
 *
 */
class UpdateReceiver extends BroadcastReceiver
{
	/**
	 * Kept so each update broadcast rebuilds and republishes this extension's data; the reason
	 * value passed is always 0.
	 */
	final DashclockExtension extension;
	
	
	UpdateReceiver(DashclockExtension extension) {
		super();
		this.extension = extension;
	}

	@Override
	public void onReceive(Context context, Intent intent)
    {
        // Rebuilds the extension data and publishes it
        this.extension.onUpdateData(0);
    }
}
