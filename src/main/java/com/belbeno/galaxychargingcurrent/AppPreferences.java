package com.belbeno.galaxychargingcurrent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

/**
 * Wrapper over the default shared preferences. The keys must match those used by the settings
 * screen.
 */
public class AppPreferences {

    Resources resources;
    private SharedPreferences prefs;

    public AppPreferences(Context context) {
        this.resources = context.getResources();

        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * commit() writes synchronously; the annotation only silences the lint check.
     */
    @SuppressLint("CommitPrefEdits")
    public void saveRefreshCount(int refreshCount) {
        this.prefs
                .edit()
                .putInt("RefreshCount", refreshCount)
                .commit();
    }

    @SuppressLint("CommitPrefEdits")
    public void saveTempUnit(String unit) {
        this.prefs
                .edit()
                .putString("temp_unit_pref", unit)
                .commit();
    }

    @SuppressLint("CommitPrefEdits")
    public void saveOverrideHint(boolean showHint) {
        this.prefs
                .edit()
                .putBoolean("modeldetect_overr_hint_pref", showHint)
                .commit();
    }

    // preference loading functions
    public boolean isLightTheme() {
        // Unset keys fall back to resource defaults.
        return this.prefs.getBoolean("light_theme_pref", this.resources.getBoolean(R.bool.light_theme_pref_default));
    }

    public int getRefreshCount() {
        // 0 until the first refresh tap is saved.
        return this.prefs.getInt("RefreshCount", 0);
    }

    public boolean isAutoUpdate() {
        return this.prefs.getBoolean("auto_upd_pref", this.resources.getBoolean(R.bool.auto_upd_pref_default));
    }

    public String getTempUnit() {
        return this.prefs.getString("temp_unit_pref", this.resources.getString(R.string.temp_unit_pref_default));
    }

    public boolean isModelOverride() {
        return this.prefs.getBoolean("model_detect_override", this.resources.getBoolean(R.bool.model_detect_override_pref_default));
    }

    public boolean shouldShowOverrideHint() {
        // Defaults to true, so the hint shows until saveOverrideHint(false) is called.
        return this.prefs.getBoolean("modeldetect_overr_hint_pref", true);
    }
}
