/*
 * Posted to the UI thread by TemperatureTimerTask on each tick; it rereads and redraws the current
 * values through the task's activity.
 */
package com.belbeno.galaxychargingcurrent;

class UpdateUiRunnable implements Runnable {

    final TemperatureTimerTask timerTask;

    UpdateUiRunnable(TemperatureTimerTask timerTask) {
        this.timerTask = timerTask;
    }

    @Override
    public void run() {
        this.timerTask.activity.updateCurrentDisplay();
    }
}
