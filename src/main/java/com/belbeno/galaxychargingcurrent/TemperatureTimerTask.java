package com.belbeno.galaxychargingcurrent;

import java.util.TimerTask;

/**
 * Timer task to trigger the refresh of the displayed current values
 */
class TemperatureTimerTask extends TimerTask {

    final CurrentMonitorActivity activity;

    TemperatureTimerTask(CurrentMonitorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Runs on the Timer's background thread, so the UI update is posted to the main thread.
        this.activity.runOnUiThread(new UpdateUiRunnable(this));
    }
}
