/*
 * Sends a broadcast with the app's UPDATE_WIDGETS action from the service's context and logs a
 * verbose line each time it runs.
 */
package com.belbeno.galaxychargingcurrent;

import android.content.Intent;
import android.util.Log;

/**
 * Runnable that broadcasts a widget update request.
 */
class WidgetUpdateRunnable implements Runnable {

    final DataUpdatesService service;

    WidgetUpdateRunnable(DataUpdatesService service) {
        this.service = service;
    }

    @Override
    public void run() {
        Intent intentUpdate = new Intent();
        // The intent names no component, so any receiver registered for this action gets it.
        intentUpdate.setAction("com.belbeno.galaxychargingcurrent.UPDATE_WIDGETS");
        this.service.sendBroadcast(intentUpdate);
        Log.v("DataUpdatesService", "Sent update to widgets");
    }
}
