/*
 * Hosts the settings screen: it sets the layout, installs the toolbar as the action bar with an up
 * arrow, and exposes the preference keys as static strings. BasePreferenceFragment reads those
 * keys and reports every change through onPreferenceKeyChanged, which subclasses can override.
 */
package com.belbeno.galaxychargingcurrent.view.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belbeno.galaxychargingcurrent.R;

public class BasePreferenceActivity extends AppCompatActivity {

    /**
     * Preference keys. They must match the keys in the preference resource for findPreference and
     * change events to line up.
     */
    public static String categAppPref = "categ_app_pref";
    public static String categNotificationPref = "categ_notification_pref";
    public static String categOtherPref = "categ_other_pref";
    /**
     * These keys are public static and not final, so any reassignment is seen by every reader.
     */
    public static String categoryKey = categAppPref;

    public static String chatheadEnabledPref = "chathead_enabled_pref";
    public static String persistNotificationEnabledPref = "persist_notification_enabled_pref";
    public static String lowCurrentNotificationEnabledPref = "low_current_notification_enabled_pref";
    public static String lowCurrentNotificationThresholdPref = "low_current_notification_threshold_pref";
    public static String notificationFieldPref = "notification_field_pref";
    public static String notificationUpdateFreqPref = "notification_update_freq_pref";
    public static String widgetUpdFreqPref = "widget_upd_freq_pref";
    /**
     * ChatHeadController writes this key through AppSettings when the head is dropped.
     * BasePreferenceFragment reads it to tell whether the head was ever placed.
     */
    public static String chatheadPositionPref = "chathead_position_pref";

    private Toolbar toolbar;

    /**
     * Hook that BasePreferenceFragment calls after every preference change; it does nothing here.
     */
    public void onPreferenceKeyChanged(String key) {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        this.toolbar = (Toolbar) findViewById(R.id.actionbar);
        this.setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar, so these calls
        // must come after that call.
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow closes this screen.
        if(item.getItemId() == android.R.id.home){
            this.finish();
        }

        // The home item still reaches super after finish has been requested.
        return super.onOptionsItemSelected(item);
    }
}
