/*
 * Click listener that swaps the activity's temperature unit, saves it to preferences and redraws
 * the temperature text.
 */
package com.belbeno.galaxychargingcurrent;

import android.view.View;

/**
 * On click listener to toggle celsius and fahrenheit
 */
class TempToggleListener implements View.OnClickListener {

    final CurrentMonitorActivity activity;

    TempToggleListener(CurrentMonitorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Any unit other than "F" switches to "F".
        if (this.activity.tempUnit.compareTo("F") == 0)
            this.activity.tempUnit = "C";
        else
            this.activity.tempUnit = "F";


        this.activity.appPrefs.setTempUnit(this.activity.tempUnit);
        this.activity.updateTemperature();
    }
}
