/*
 * Shows the charging current in DashClock while the device is plugged in, and hides the extension
 * otherwise. buildExtensionData reads the chosen field index from the "pref_field" preference,
 * formats it through CurrentReader, and labels it with the matching display name. Updates come
 * from DashClock calling onUpdateData and from an UpdateReceiver that onInitialize registers for
 * the app's UPDATE_WIDGETS broadcast, which calls onUpdateData in turn.
 */
package com.belbeno.galaxychargingcurrent.dashclock;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.belbeno.galaxychargingcurrent.CurrentReader;
import com.belbeno.galaxychargingcurrent.R;
import com.google.android.apps.dashclock.api.DashClockExtension;
import com.google.android.apps.dashclock.api.ExtensionData;

/**
 * Extension for Dashclock
 * 
 *
 */
public class DashclockExtension extends DashClockExtension
{
	
	/**
	 * Kept so the same receiver can be unregistered on reconnect and on destroy.
	 */
	private UpdateReceiver receiver=null;
	private CurrentReader chargingInfo;

	public DashclockExtension()
	{
		this.chargingInfo = new CurrentReader(true);
		
	}

	protected ExtensionData buildExtensionData() {

		SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		int fieldIndex=0;
		
		try
		{
			// The preference stores the index as a string, and the default is the first entry of
			// display_field_ids. A stored "2" selects index 2, while a non-numeric value is logged
			// and leaves index 0.
			fieldIndex = Integer.parseInt(mPreferences.getString("pref_field",
					getResources().getStringArray(R.array.display_field_ids)[0]));
		}
		catch (NumberFormatException e)
		{
			Log.e("GCC_Dashclock", "Not int");
		}
		
		String info="";
		String status="";
		
		boolean pluggedIn = CurrentReader.isPluggedIn(this);
		if(pluggedIn)
		{
			
			// fieldIndex is used directly as a position in display_fields, so every stored id must
			// lie within that array's range.
			String fieldName = getResources().getStringArray(R.array.display_fields)[fieldIndex];
			info = this.chargingInfo.formatCurrent(fieldIndex, true, this);
			status= fieldName +": "+info;
		}
		
		
		// When unplugged, info and status stay empty and visible(false) hides the extension.
		ExtensionData data = new ExtensionData().visible(pluggedIn).icon(R.mipmap.ic_dashclock).status(info)
		.expandedTitle(status).expandedBody(getResources().getString(R.string.app_name));
		
		
		// Tapping the extension opens this app; without a launch intent, no click action is set.
		Intent i = getPackageManager().getLaunchIntentForPackage("com.belbeno.galaxychargingcurrent");
		if(i!=null)
			data.clickIntent(i);
		else
			Log.e("GCC_Dashclock", "name not found");
		
		return data;
	}


	@Override
	protected void onUpdateData(int reason) {
		ExtensionData data = buildExtensionData();
		publishUpdate(data);

	}

	@Override
	protected void onInitialize(boolean isReconnect) {
		super.onInitialize(isReconnect);
		
		Log.v("GCC_Dashclock", "init");

		setUpdateWhenScreenOn(true);
		
		// onInitialize runs again on reconnect, so the earlier receiver is unregistered first to
		// keep a single registration; a failure here is only printed.
		if(receiver!=null)
        {
            try
            {
                unregisterReceiver(receiver);
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }

        IntentFilter filter = new IntentFilter("com.belbeno.galaxychargingcurrent.UPDATE_WIDGETS");
        receiver = new UpdateReceiver(this);
        registerReceiver(receiver, filter);
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		
		if(receiver!=null)
        {
            try
            {
                unregisterReceiver(receiver);
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
	}
}
