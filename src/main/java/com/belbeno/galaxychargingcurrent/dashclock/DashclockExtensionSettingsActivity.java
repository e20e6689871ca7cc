/*
 * Settings screen for the Dashclock extension. onCreate sets the action bar icon and its up arrow,
 * and onPostCreate then loads the preference items from dashclock_extension_pref. The up arrow
 * closes the screen, and other menu items go to the superclass.
 */
package com.belbeno.galaxychargingcurrent.dashclock;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

import com.belbeno.galaxychargingcurrent.R;

/**
 * Preferences activity for the Dashclock extension
 * 
 */
public class DashclockExtensionSettingsActivity extends PreferenceActivity {

	private void loadPreferences() {

		addPreferencesFromResource(R.xml.dashclock_extension_pref);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setIcon(R.mipmap.ic_launcher);
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean result=true;
		
		switch (item.getItemId()) 
		{
			// The action bar up arrow just finishes this activity rather than navigating to a
			// parent.
			case android.R.id.home:
				finish();
				break;
			default:
				result=super.onOptionsItemSelected(item);
		}
		
		return result;
		
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		loadPreferences();
	}
}
