/*
 * Settings screen that puts MainSettingsFragment into R.id.container and starts DataUpdatesService
 * when a preference it depends on changes. Widget and notification keys start the service plainly.
 * Chathead keys also pass EXTRA_RELOAD_CHATHEAD, and any other key starts nothing. The fragment
 * drops the privacy-policy entry from the category named by BasePreferenceActivity.categoryKey.
 */
package com.belbeno.galaxychargingcurrent.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;

import com.belbeno.galaxychargingcurrent.R;
import com.belbeno.galaxychargingcurrent.model.DataUpdatesService;

public class MainSettingsActivity extends BasePreferenceActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getFragmentManager().beginTransaction()
                .replace(R.id.container, new MainSettingsFragment())
                .commit();
    }

    @Override
    public void onPreferenceKeyChanged(String key)
    {
        super.onPreferenceKeyChanged(key);

        Intent intent = null;
        // compareTo returning 0 means exact string equality, so a renamed preference key must also
        // be renamed here or its change will no longer reach the service.
        if (key.compareTo("widget_upd_freq_pref") == 0 ||
                key.compareTo("persist_notification_enabled_pref") == 0 ||
                key.compareTo("notification_field_pref") == 0 ||
                key.compareTo("notification_update_freq_pref") == 0 ||
                key.compareTo("low_current_notification_enabled_pref") == 0)
        {
            intent = new Intent(getBaseContext(), DataUpdatesService.class);

        }
        else if (key.compareTo("chathead_enabled_pref") == 0 ||
                key.compareTo("chathead_over_system_bar_pref") == 0 ||
                key.compareTo("chathead_bg_color_pref") == 0 ||
                key.compareTo("chathead_text_color_pref") == 0)
        {
            intent = new Intent(getBaseContext(), DataUpdatesService.class);
            intent.putExtra("EXTRA_RELOAD_CHATHEAD", true);
        }

        // Unlisted keys leave intent null, so no service start happens for them.
        if (null != intent)
        {
            getBaseContext().startService(intent);
        }

    }

    public static class MainSettingsFragment
            extends BasePreferenceFragment
    {
        @Override
        protected void onCreatePreferences()
        {
            super.onCreatePreferences();

            PreferenceCategory lookPrefCat = (PreferenceCategory) this.findPreference(BasePreferenceActivity.categoryKey);
            Preference privPolicyPref = this.findPreference("privacy_policy");
            // Either lookup can return null when the preference is absent, so the entry is removed
            // only when both are found.
            if(null != lookPrefCat && null != privPolicyPref)
            {
                lookPrefCat.removePreference(privPolicyPref);
            }
        }
    }
}
