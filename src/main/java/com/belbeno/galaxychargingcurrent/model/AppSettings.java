/*
 * Reads and writes settings and run-state flags in the default SharedPreferences. Getters for
 * settings-screen keys fall back to resource defaults, so an unset key reads the same as the
 * screen's first value. State flags default to false or 0. Setters commit synchronously, so a
 * value is stored by the time the call returns and every later reader sees it. Numeric preferences
 * go through getInt, which parses the text the settings screen stores.
 */
package com.belbeno.galaxychargingcurrent.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.belbeno.galaxychargingcurrent.CurrentReader;
import com.belbeno.galaxychargingcurrent.R;

import java.util.Date;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Wrapper over the default shared preferences. The keys must match those used by the settings
 * screen.
 */
@Singleton
public class AppSettings {

    /**
     * Used only to look up default values for keys that are unset.
     */
    Resources resources;
    private SharedPreferences prefs;
    /**
     * Kept for isPowerConnected, which needs a context to read the battery broadcast.
     */
    private Context context;

    @Inject
    public AppSettings(Context context) {
        this.resources = context.getResources();
        this.context = context;

        // PreferenceFragment screens write to this same default file, so values changed on the
        // settings screen are read here under the same keys.
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * commit() writes synchronously; the annotation only silences the lint check.
     */
    @SuppressLint("CommitPrefEdits")
    public void setClickCount(int refreshCount) {
        // Stored under "RefreshCount", the key that getClickCount reads, though the parameter is
        // named refreshCount.
        this.prefs
                .edit()
                .putInt("RefreshCount", refreshCount)
                .commit();
    }

    @SuppressLint("CommitPrefEdits")
    public void setTempUnit(String unit) {
        this.prefs
                .edit()
                .putString("temp_unit_pref", unit)
                .commit();
    }

    @SuppressLint("CommitPrefEdits")
    public void setShowModelDetectHint(boolean showHint) {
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

    public int getClickCount() {
        // 0 until the first refresh tap is saved.
        return this.prefs.getInt("RefreshCount", 0);
    }

    public boolean isAutoRefreshEnabled() {
        return this.prefs.getBoolean("auto_upd_pref", this.resources.getBoolean(R.bool.auto_upd_pref_default));
    }

    /**
     * setTempUnit writes this same key, so code and the settings screen share one value.
     */
    public String getTempUnit() {
        return this.prefs.getString("temp_unit_pref", this.resources.getString(R.string.temp_unit_pref_default));
    }

    public boolean isModelDetectOverride() {
        // ChargeMonitor passes the negation of this value to CurrentReader, so true builds the
        // reader without model detection.
        return this.prefs.getBoolean("model_detect_override", this.resources.getBoolean(R.bool.model_detect_override_pref_default));
    }

    public boolean shouldShowModelDetectHint() {
        // Defaults to true, so the hint shows until setShowModelDetectHint(false) is called.
        return this.prefs.getBoolean("modeldetect_overr_hint_pref", true);
    }

    // the live plug state from the sticky battery broadcast, not a stored setting
    public boolean isPowerConnected() {
        return CurrentReader.isPluggedIn(this.context);
    }

    public boolean isRootEnabled() {
        // There is no resource default here: root reads stay off until setRootEnabled(true) is
        // committed.
        return this.prefs.getBoolean("root_enabled", false);
    }

    public void setRootEnabled(boolean enabled) {
        this.prefs.edit().putBoolean("root_enabled", enabled).commit();
    }

    public int getLastRunVersion() {
        // 0 means no version has been recorded yet.
        return this.prefs.getInt("LastRunVersion", 0);
    }

    public void setLastRunVersion(int version) {
        this.prefs.edit().putInt("LastRunVersion", version).commit();
    }

    public Date getLastRunDate() {
        // An unset key yields the present time, so before the first updateLastRunDate the last run
        // reads as now, never as the epoch.
        return new Date(this.prefs.getLong("LastRunDate", System.currentTimeMillis()));
    }

    public void updateLastRunDate() {
        this.prefs.edit().putLong("LastRunDate", System.currentTimeMillis()).commit();
    }

    public boolean isRatingAnswered() {
        return this.prefs.getBoolean("RatingAnswered", false);
    }

    public void setRatingAnswered(boolean answered) {
        this.prefs.edit().putBoolean("RatingAnswered", answered).commit();
    }

    public void setRated(boolean rated) {
        this.prefs.edit().putBoolean("Rated", rated).commit();
    }

    public boolean isOreoNotifInfoShown() {
        return this.prefs.getBoolean("OreoNotifInfoShown", false);
    }

    public void setOreoNotifInfoShown(boolean shown) {
        this.prefs.edit().putBoolean("OreoNotifInfoShown", shown).commit();
    }

    public boolean isPaused() {
        return this.prefs.getBoolean("paused", false);
    }

    public boolean isRefreshRequested() {
        return this.prefs.getBoolean("refresh_requested", false);
    }

    /**
     * ChargeMonitor.isRefreshRequested reads this key through this class on every call.
     */
    public void setRefreshRequested(boolean requested) {
        this.prefs.edit().putBoolean("refresh_requested", requested).commit();
    }

    public boolean isLogEnabled() {
        return this.prefs.getBoolean("log_enabled_pref", this.resources.getBoolean(R.bool.log_enabled_pref_default));
    }

    public boolean isShowingNotificationField() {
        return this.prefs.getBoolean("persist_notification_enabled_pref", this.resources.getBoolean(R.bool.persist_notification_enabled_pref_default));
    }

    public boolean isLowCurrentAlertEnabled() {
        return this.prefs.getBoolean("low_current_notification_enabled_pref", this.resources.getBoolean(R.bool.low_current_notification_enabled_pref_default));
    }

    public boolean isChatHeadsEnabled() {
        return this.prefs.getBoolean("chathead_enabled_pref", this.resources.getBoolean(R.bool.chathead_enabled_pref_default));
    }

    // the chat head is drawn over the system bar
    public boolean isOverlayEnabled() {
        return this.prefs.getBoolean("chathead_over_system_bar_pref", this.resources.getBoolean(R.bool.chathead_over_system_bar_pref_default));
    }

    public int getChatHeadBackgroundColor() {
        // The stored text goes through Color.parseColor, which accepts forms such as "#RRGGBB" and
        // "#AARRGGBB" and throws IllegalArgumentException for any other text.
        return Color.parseColor(this.prefs.getString("chathead_bg_color_pref", this.resources.getString(R.string.chathead_bg_color_pref_default)));
    }

    public int getChatHeadTextColor() {
        return Color.parseColor(this.prefs.getString("chathead_text_color_pref", this.resources.getString(R.string.chathead_text_color_pref_default)));
    }

    // "x,y" as the chat head was last dropped, or empty when it was never placed
    public String getChatHeadPosition() {
        return this.prefs.getString("chathead_position_pref", "");
    }

    public void setChatHeadPosition(String position) {
        this.prefs.edit().putString("chathead_position_pref", position).commit();
    }

    public Integer getSelectedField() {
        // ChatHeadController passes this number to ChargeMonitor.formatValue as the field: 0 is
        // max, 1 avg and 2 now.
        return getInt("notification_field_pref", R.string.notification_field_pref_default);
    }

    public Integer getLowCurrentThreshold() {
        return getInt("low_current_notification_threshold_pref", R.string.low_current_notification_threshold_pref_default);
    }

    public Integer getNotificationIntervalSeconds() {
        return getInt("notification_update_freq_pref", R.string.notification_update_freq_pref_default);
    }

    public Integer getWidgetIntervalSeconds() {
        return getInt("widget_upd_freq_pref", R.string.widget_upd_freq_pref_default);
    }

    /**
     * getInt never returns null, so unboxing to int here cannot throw.
     */
    public int getLayoutStyle() {
        return getInt("widget_layout_style_pref", R.string.widget_layout_style_pref_default);
    }

    // a field chosen for every widget, over each widget's own choice
    public boolean hasCustomField() {
        // This is true whenever the key exists, even if the stored text is not a number.
        return this.prefs.contains("widget_field_pref");
    }

    public int getCustomField() {
        // Falls back to the notification field's default resource. hasCustomField tells an
        // explicit choice apart from this fallback.
        return getInt("widget_field_pref", R.string.notification_field_pref_default);
    }

    /**
     * The settings screen stores numbers as text. Text that is not a whole number reads as 0.
     */
    private Integer getInt(String key, int defaultRes) {
        try {
            // A missing key parses the resource default instead. For example "30" gives 30, while
            // "", "1.5" or "abc" give 0.
            return Integer.parseInt(this.prefs.getString(key, this.resources.getString(defaultRes)));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
