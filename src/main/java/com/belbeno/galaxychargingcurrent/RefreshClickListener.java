/*
 * Button listener that hands each click to the activity's bumpRefreshCount, which counts it and
 * rereads the currents.
 */
package com.belbeno.galaxychargingcurrent;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
    final CurrentMonitorActivity activity;

    RefreshClickListener(CurrentMonitorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.bumpRefreshCount();
    }
}
