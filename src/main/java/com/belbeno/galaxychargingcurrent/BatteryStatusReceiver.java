/*
 * Handles battery-changed broadcasts for CurrentMonitorActivity. It turns the intent's
 * temperature, level, scale and status extras into values on the activity, writes the status text
 * and progress bar directly, and then has the activity redraw the temperature. The activity
 * registers it in onResume and removes it in onPause, so it runs only while the screen is in the
 * foreground.
 */
package com.belbeno.galaxychargingcurrent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast Receiver to update the battery temperature, level and charging status
 */
class BatteryStatusReceiver extends BroadcastReceiver {
    private final CurrentMonitorActivity activity;

    BatteryStatusReceiver(CurrentMonitorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The extra is in tenths of a degree Celsius, so 315 becomes 31.5; a missing extra gives
        // -0.1.
        this.activity.temperature = intent.getIntExtra(android.os.BatteryManager.EXTRA_TEMPERATURE, -1) / 10f;

        int status = intent.getIntExtra(android.os.BatteryManager.EXTRA_STATUS, -1);
        int level = intent.getIntExtra(android.os.BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(android.os.BatteryManager.EXTRA_SCALE, -1);

        int levelPercent = -1;
        // Guards against a missing level or a zero scale. For example, level 45 of scale 50 gives
        // 100*45/50 = 90; otherwise -1 is shown and passed to the bar.
        if (level >= 0 && scale > 0) {
            levelPercent = 100 * level / scale;
        }

        String statusString = "";
        // An unknown status leaves the string empty, so only the percentage is shown.
        switch (status) {
            case android.os.BatteryManager.BATTERY_STATUS_CHARGING:
                statusString = this.activity.getString(R.string.charging);
                break;
            case android.os.BatteryManager.BATTERY_STATUS_DISCHARGING:
                statusString = this.activity.getString(R.string.discharging);
                break;
            case android.os.BatteryManager.BATTERY_STATUS_FULL:
                statusString = this.activity.getString(R.string.charged);
                break;
            case android.os.BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                statusString = this.activity.getString(R.string.notcharging);
                break;
        }

        this.activity.statusText.setText(statusString + levelPercent + "%");
        this.activity.progressBar.setProgress(levelPercent);
        this.activity.updateTemperature();
    }
}
