/*
 * Settings screen that restarts DataUpdatesService with no extras when a widget, notification or
 * overlay key changes, so handleUpdate treats it as target 0 and refreshes everything.
 */
package com.belbeno.galaxychargingcurrent;

import android.content.Intent;

import com.belbeno.galaxychargingcurrent.view.activity.BasePreferenceActivity;

public class MainSettingsActivity extends BasePreferenceActivity {

	@Override
	public void onPreferenceKeyChanged(String key) {
		super.onPreferenceKeyChanged(key);
		// Only these six keys trigger the restart; other keys, such as the overlay position or the
		// low-current threshold, are handled by the base class alone.
		if ((key.compareTo(widgetUpdFreqPref) == 0) || (key.compareTo(persistNotificationEnabledPref) == 0)
				|| (key.compareTo(chatheadEnabledPref) == 0) || (key.compareTo(notificationFieldPref) == 0)
				|| (key.compareTo(notificationUpdateFreqPref) == 0)
				|| (key.compareTo(lowCurrentNotificationEnabledPref) == 0)) {
			Intent updIntent = new Intent(this.getBaseContext(), DataUpdatesService.class);
			this.getBaseContext().startService(updIntent);
		}
	}
}
