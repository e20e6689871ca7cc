/*
 * Main screen built on CurrentMonitorActivity, adding a one-time tip about auto refresh and a
 * settings menu entry.
 */
package com.belbeno.galaxychargingcurrent;

import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;
import android.view.MenuItem;

public class MainActivity extends CurrentMonitorActivity {

	@Override
	protected void bumpRefreshCount() {
		super.bumpRefreshCount();
		// The tip shows only when refreshCount equals 10 with auto refresh off, and not while the
		// activity is finishing, where showing a dialog can fail.
		if ((refreshCount == 10) && (!autoUpdate) && (!isFinishing())) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setIcon(android.R.drawable.ic_dialog_info);
			alert.setTitle("Tip");
			alert.setMessage(R.string.doyouknow_auto_refresh);
			alert.setPositiveButton(android.R.string.ok, null);
			// A failing show() is logged instead of crashing the activity.
			try {
				alert.show();
			} catch (Exception e) {
				Log.e(MainActivity.class.toString(), e.toString());
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;

		if (item.getItemId() == R.id.menu_settings) {

			Intent settingsActivity = new Intent(this, MainSettingsActivity.class);
			this.startActivityForResult(settingsActivity, 0);
			consumed = true;
		} else {
			consumed = super.onOptionsItemSelected(item);
		}

		return consumed;
	}
}
