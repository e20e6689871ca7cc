/*
 * Loads main_pref and keeps dependent preferences in step: the threshold follows the low-current
 * switch, and the model-override checkbox is dropped when CurrentReader reports no current offset.
 * It listens to the screen's SharedPreferences only while resumed. On a change it reruns
 * refreshDependentPrefs, or shows a usage dialog when chat heads are turned on and no position has
 * been saved.
 */
package com.belbeno.galaxychargingcurrent.view.activity;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.util.Log;
import android.view.MenuItem;

import com.belbeno.galaxychargingcurrent.CurrentReader;
import com.belbeno.galaxychargingcurrent.R;
import com.belbeno.galaxychargingcurrent.view.SwitchCompatPreference;

/**
 * Preference fragment
 */
public class BasePreferenceFragment extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Runs on create and each time the low-current notification is toggled, so every step
     * tolerates missing preferences.
     */
    protected void refreshDependentPrefs() {
        // findPreference returns null for a key that is not on the screen, and the checks below
        // allow for that.
        SwitchCompatPreference notificationEnablePref = (SwitchCompatPreference) this.findPreference(BasePreferenceActivity.lowCurrentNotificationEnabledPref);
        EditTextPreference notificationThresholdPref = (EditTextPreference) this.findPreference(BasePreferenceActivity.lowCurrentNotificationThresholdPref);

        if (notificationEnablePref != null && notificationThresholdPref != null) {
            // The threshold is editable only while the low-current notification is on.
            notificationThresholdPref.setEnabled(notificationEnablePref.isChecked());
        }

        if (!CurrentReader.hasCurrentOffset()) { // model detect override does not apply in this model
            PreferenceCategory otherPrefCategory = (PreferenceCategory) findPreference(BasePreferenceActivity.categOtherPref);
            CheckBoxPreference modelOverrideCheckBoxPref = (CheckBoxPreference) findPreference("model_detect_override");

            // Once removed, the checkbox is no longer found, and the null check keeps later calls
            // from failing.
            if (otherPrefCategory != null && modelOverrideCheckBoxPref != null) {
                otherPrefCategory.removePreference(modelOverrideCheckBoxPref);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses can override onCreatePreferences to change what is loaded.
        onCreatePreferences();
    }

    protected void onCreatePreferences() {
        addPreferencesFromResource(R.xml.main_pref);

        // This must follow loading, because findPreference finds nothing before
        // addPreferencesFromResource.
        this.refreshDependentPrefs();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The listener is active only between onResume and onPause, so changes made while paused
        // are not seen here.
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This is the default preferences file, the same one AppSettings reads.
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Whatever the key, every change is also passed to the host. The host must be a
        // BasePreferenceActivity, or the cast fails.
        if (key.compareTo(BasePreferenceActivity.lowCurrentNotificationEnabledPref) == 0) {
            this.refreshDependentPrefs();
        } else if (key.compareTo(BasePreferenceActivity.chatheadEnabledPref) == 0) {
            // The switch's own checked state decides whether the hint can show.
            SwitchCompatPreference chatheadEnabledPref = (SwitchCompatPreference) this.findPreference(BasePreferenceActivity.chatheadEnabledPref);
            // Only turning the switch on can show the hint. Turning it off does nothing here
            // except the forwarding below.
            if (chatheadEnabledPref.isChecked()) {

                // An empty position means the chat head was never placed, so the usage hint shows
                // only then.
                String pos = this.getPreferenceScreen().getSharedPreferences().getString(BasePreferenceActivity.chatheadPositionPref, "");

                // alert and explain how to use
                if(pos.isEmpty() && !this.getActivity().isFinishing()) {
                    // isFinishing is checked first because a dialog cannot be shown on a closing
                    // activity. With no listener on the button, OK only dismisses the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
                    builder.setMessage(R.string.pref_chathead_enabled_extended_summ)
                            .setCancelable(true)
                            .setPositiveButton(R.string.OK, null);

                    // Showing a dialog can throw while the window is going away. The error is
                    // logged and the setting stays on.
                    try {
                        AlertDialog alert = builder.create();
                        alert.show();
                    } catch(Exception e) {
                        Log.e(BasePreferenceActivity.class.toString(), e.toString());
                    }
                }
            }
        }

        // call activity method
        ((BasePreferenceActivity)this.getActivity()).onPreferenceKeyChanged(key);
    }
}
