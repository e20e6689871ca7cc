package com.belbeno.galaxychargingcurrent;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.e;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

public class SettingsActivity extends e {

    /**
     * Preference keys. They must match the keys in the preference resource for findPreference and
     * change events to line up.
     */
    public static String categAppPref = "categ_app_pref";
    public static String categNotificationPref = "categ_notification_pref";
    public static String categOtherPref = "categ_other_pref";

    public static String chatheadEnabledPref = "chathead_enabled_pref";
    public static String persistNotificationEnabledPref = "persist_notification_enabled_pref";
    public static String lowCurrentNotificationEnabledPref = "low_current_notification_enabled_pref";
    public static String lowCurrentNotificationThresholdPref = "low_current_notification_threshold_pref";
    public static String notificationFieldPref = "notification_field_pref";
    public static String notificationUpdateFreqPref = "notification_update_freq_pref";
    public static String widgetUpdFreqPref = "widget_upd_freq_pref";
    public static String chatheadPositionPref = "chathead_position_pref";

    private Toolbar toolbar;

    /**
     * Hook that SettingsFragment calls after every preference change; it does nothing here.
     */
    protected void onSettingChanged(SharedPreferences prefs, String key) {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        this.toolbar = (Toolbar) findViewById(R.id.actionbar);
        this.a(toolbar);
        this.f().b(true);
        this.f().a(true);

        getFragmentManager().beginTransaction()
                .replace(R.id.container, new SettingsFragment())
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow closes this screen.
        if(item.getItemId() == android.R.id.home){
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
