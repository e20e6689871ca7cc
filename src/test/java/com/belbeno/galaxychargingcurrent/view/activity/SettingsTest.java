/*
 * Exercises the preference screen of MainSettingsActivity under Robolectric, opened the way a user
 * reaches it, from the main screen's settings menu item. Tests change preferences through the
 * fragment's Preference objects. They then check what AppSettings reads back, which services the
 * screen starts, and which dialogs or enabled states follow. Services started during launch are
 * cleared in setUp, so any start a test sees comes from the preference change under test.
 */
package com.belbeno.galaxychargingcurrent.view.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.TwoStatePreference;

import com.belbeno.galaxychargingcurrent.App;
import com.belbeno.galaxychargingcurrent.Device;
import com.belbeno.galaxychargingcurrent.R;
import com.belbeno.galaxychargingcurrent.model.AppSettings;
import com.belbeno.galaxychargingcurrent.model.DataUpdatesService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private AppSettings settings;
    private MainSettingsActivity activity;
    private PreferenceFragment fragment;
    private ShadowApplication app;

    @Before
    public void setUp() throws Exception {
        Device.reset();
        Device.plug(true);
        settings = ((App) RuntimeEnvironment.getApplication()).getAppComponent().getSettings();
        // Launching the main screen first and reusing the intent its menu item starts means the
        // settings screen receives the same intent as on the real path.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        Intent intent = shadowOf(main).getNextStartedActivity();
        activity = Robolectric.buildActivity(MainSettingsActivity.class, intent).setup().get();
        // The preference fragment lives in the R.id.container view, and the helpers below look up
        // preferences through it by key.
        fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.container);
        app = shadowOf(RuntimeEnvironment.getApplication());
        // Clears the service started by MainActivity at launch, so later assertions see only
        // starts caused by a setting.
        app.clearStartedServices();
    }

    /**
     * Setting the value on the Preference persists it to the preferences. Idling the main looper
     * then lets work posted by change listeners run before the test asserts.
     */
    private void check(String key, boolean on) {
        ((TwoStatePreference) fragment.findPreference(key)).setChecked(on);
        shadowOf(activity.getMainLooper()).idle();
    }

    private void choose(String key, String value) {
        ((ListPreference) fragment.findPreference(key)).setValue(value);
        shadowOf(activity.getMainLooper()).idle();
    }

    private void type(String key, String value) {
        ((EditTextPreference) fragment.findPreference(key)).setText(value);
        shadowOf(activity.getMainLooper()).idle();
    }

    @Test
    public void everySettingIsStoredWhereItsReaderLooks() {
        // Stores a non-default value under every key and then checks the matching AppSettings
        // getter, so a key written under a different name than the reader uses fails here. Colors
        // are chosen as strings such as "#FF1565C0" and read back as the int 0xFF1565C0, and
        // numeric text such as "12" reads back as 12.
        check("light_theme_pref", true);
        check("auto_upd_pref", true);
        choose("temp_unit_pref", "F");
        check("persist_notification_enabled_pref", true);
        choose("notification_field_pref", "1");
        type("notification_update_freq_pref", "12");
        check("low_current_notification_enabled_pref", true);
        type("low_current_notification_threshold_pref", "321");
        check("chathead_over_system_bar_pref", true);
        choose("chathead_bg_color_pref", "#FF1565C0");
        choose("chathead_text_color_pref", "#FFFFD600");
        type("widget_upd_freq_pref", "45");
        choose("widget_layout_style_pref", "3");
        check("log_enabled_pref", false);

        assertTrue(settings.isLightTheme());
        assertTrue(settings.isAutoRefreshEnabled());
        assertEquals("F", settings.getTempUnit());
        assertTrue(settings.isShowingNotificationField());
        assertEquals(Integer.valueOf(1), settings.getSelectedField());
        assertEquals(Integer.valueOf(12), settings.getNotificationIntervalSeconds());
        assertTrue(settings.isLowCurrentAlertEnabled());
        assertEquals(Integer.valueOf(321), settings.getLowCurrentThreshold());
        assertTrue(settings.isOverlayEnabled());
        assertEquals(0xFF1565C0, settings.getChatHeadBackgroundColor());
        assertEquals(0xFFFFD600, settings.getChatHeadTextColor());
        assertEquals(Integer.valueOf(45), settings.getWidgetIntervalSeconds());
        assertEquals(3, settings.getLayoutStyle());
        assertFalse(settings.isLogEnabled());
    }

    @Test
    public void serviceKeysRestartTheServiceAndChatHeadKeysAskForAReload() {
        // A temperature unit change starts no service. A notification interval change restarts
        // DataUpdatesService without EXTRA_RELOAD_CHATHEAD.
        choose("temp_unit_pref", "F");
        assertNull(app.getNextStartedService());

        type("notification_update_freq_pref", "9");
        Intent started = app.getNextStartedService();
        assertEquals(DataUpdatesService.class.getName(), started.getComponent().getClassName());
        assertFalse(started.hasExtra("EXTRA_RELOAD_CHATHEAD"));

        // A chat head color change restarts the service with EXTRA_RELOAD_CHATHEAD set to true.
        choose("chathead_text_color_pref", "#FF1565C0");
        started = app.getNextStartedService();
        assertEquals(DataUpdatesService.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("EXTRA_RELOAD_CHATHEAD", false));
    }

    @Test
    public void chatHeadHintShowsUntilItWasPlaced() {
        // Turning the chat head on before any position is stored shows the extended summary as a
        // hint and asks the service to reload the chat head.
        check("chathead_enabled_pref", true);
        AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.pref_chathead_enabled_extended_summ), shadowOf(hint).getMessage().toString());
        assertTrue(app.getNextStartedService().getBooleanExtra("EXTRA_RELOAD_CHATHEAD", false));

        // Once a position such as "10,20" is stored, switching the chat head on again shows no
        // hint.
        ShadowAlertDialog.reset();
        check("chathead_enabled_pref", false);
        settings.setChatHeadPosition("10,20");
        check("chathead_enabled_pref", true);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void thresholdFollowsTheAlertSwitchAndModelOverrideIsHiddenWhereModelsAgree() {
        // The threshold preference stays disabled until the alert switch is on.
        assertFalse(fragment.findPreference("low_current_notification_threshold_pref").isEnabled());
        check("low_current_notification_enabled_pref", true);
        assertTrue(fragment.findPreference("low_current_notification_threshold_pref").isEnabled());
        // the test device is no model with a preferred directory
        assertNull(fragment.findPreference("model_detect_override"));
    }

    @Test
    public void homeArrowClosesTheScreen() {
        // android.R.id.home is the action bar's up arrow, and clicking it finishes the settings
        // activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
