/*
 * Shows a short "Current updated" toast through the service's application context when run; Toast
 * needs a thread with a Looper, such as the main thread.
 */
package com.belbeno.galaxychargingcurrent;

import android.widget.Toast;

class ToastRunnable implements Runnable {

    final SimpleWidgetService service;

    ToastRunnable(SimpleWidgetService service) {
        this.service = service;
    }

    @Override
    public void run() {
        Toast.makeText(this.service.getApplicationContext(), "Current updated", Toast.LENGTH_SHORT).show();
    }
}
