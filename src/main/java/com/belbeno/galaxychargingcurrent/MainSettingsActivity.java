package com.belbeno.galaxychargingcurrent;

import android.content.Intent;
import android.content.SharedPreferences;

public class MainSettingsActivity extends SettingsActivity {

	@Override
	public void onSettingChanged(SharedPreferences sharedPreferences, String key) {
		super.onSettingChanged(sharedPreferences, key);
		// Only these keys restart the service, so alarms, notification and chat head follow the
		// new value at once. Other keys wait for the next run.
		if ((key.compareTo(widgetUpdFreqPref) == 0) || (key.compareTo(persistNotificationEnabledPref) == 0)
				|| (key.compareTo(chatheadEnabledPref) == 0) || (key.compareTo(notificationFieldPref) == 0)
				|| (key.compareTo(notificationUpdateFreqPref) == 0)
				|| (key.compareTo(lowCurrentNotificationEnabledPref) == 0)) {
			Intent updIntent = new Intent(this.getBaseContext(), DataUpdatesService.class);
			this.getBaseContext().startService(updIntent);
		}
	}
}
