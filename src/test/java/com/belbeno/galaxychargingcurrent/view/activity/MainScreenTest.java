/*
 * Drives the main battery screen under Robolectric against a simulated device that each test
 * resets to the same charging state, and checks what the screen shows and does. Every test builds
 * a fresh MainActivity through launch(), then clicks views, menu items or dialog buttons and reads
 * the text back with small view helpers. AppSettings is read and written directly, both to set up
 * conditions such as click counts and the last run version and date, and to check what the screen
 * saved. Work posted to the main looper runs only when idle() is called, so tests that depend on
 * listeners, dialogs or timed refreshes call it before asserting.
 */
package com.belbeno.galaxychargingcurrent.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private AppSettings settings;

    @Before
    public void setUp() throws Exception {
        // Device.reset restores the default battery readings that the assertions rely on: 76%
        // level, 31ºC, and 1245, 1190 and 2000 mA for now, average and maximum. plug(true) makes
        // the state charging, and tests that need another state change it before launching.
        Device.reset();
        Device.plug(true);
        // The settings come from the application's component, so values set here before launch()
        // shape what the activity does, and values the activity saves can be checked here.
        settings = ((App) RuntimeEnvironment.getApplication()).getAppComponent().getSettings();
    }

    /**
     * setup() runs create, start, resume and visible, so the returned activity has already read
     * the battery once and started its service.
     */
    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Each current row is its own layout holding a label view and a value view. This reads the
     * value view inside the row with the given id, for example "1245 mA" inside current_now.
     */
    private static String row(Activity activity, int row) {
        return ((TextView) activity.findViewById(row).findViewById(R.id.text)).getText().toString();
    }

    /**
     * Work posted to the main looper waits until the looper is idled. This runs everything due at
     * the current time, such as selection callbacks, dialog button handlers and refresh ticks.
     */
    private static void idle() {
        shadowOf(RuntimeEnvironment.getApplication().getMainLooper()).idle();
    }

    @Test
    public void showsBatteryStateAndTheThreeCurrentsAndStartsTheService() {
        MainActivity activity = launch();

        assertEquals("Charging: 76%", text(activity, R.id.batt_status_textview));
        assertEquals(76, ((ProgressBar) activity.findViewById(R.id.batt_level_progressbar)).getProgress());
        assertEquals("31\u00baC", text(activity, R.id.batt_temp_textview));
        assertEquals("Now:", ((TextView) activity.findViewById(R.id.current_now).findViewById(R.id.label)).getText().toString());
        assertEquals("1245 mA", row(activity, R.id.current_now));
        assertEquals("1190 mA", row(activity, R.id.current_avg));
        assertEquals("2000 mA", row(activity, R.id.current_max));
        // Consuming the next started service confirms that launching starts DataUpdatesService.
        assertEquals(DataUpdatesService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void unpluggedShowsDashesAndTheDischargingState() throws Exception {
        // Unplugging before launch means the first read already sees the device discharging. The
        // current rows then show "--" and the root card stays hidden.
        Device.plug(false);
        MainActivity activity = launch();

        assertEquals("Discharging: 76%", text(activity, R.id.batt_status_textview));
        assertEquals("--", row(activity, R.id.current_now));
        assertEquals(View.GONE, activity.findViewById(R.id.root_request).getVisibility());
    }

    @Test
    public void refreshRereadsCountsClicksAndGivesTheTipOnTheThirdClickOnly() throws Exception {
        MainActivity activity = launch();
        View refresh = activity.findViewById(R.id.button_refresh);
        // The value is written after launch, so 900 mA instead of the default 1245 proves that a
        // refresh reads the battery again.
        Device.write("battery/current_now", "900");

        refresh.performClick();
        assertEquals("900 mA", row(activity, R.id.current_now));
        // Each refresh click raises the stored count by one. The tip appears when the count
        // reaches 3 and not on the first two clicks.
        assertEquals(1, settings.getClickCount());
        refresh.performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        refresh.performClick();
        assertEquals(3, settings.getClickCount());
        assertEquals("Tip", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void noTipWithAutoRefreshOn() {
        // commit() writes synchronously, so the preference is in place before the activity reads
        // it at launch.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("auto_upd_pref", true).commit();
        MainActivity activity = launch();
        for (int i = 0; i < 3; i++)
            activity.findViewById(R.id.button_refresh).performClick();

        // With auto refresh on, the same three clicks produce no tip.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void autoRefreshRereadsEverySecond() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("auto_upd_pref", true).commit();
        MainActivity activity = launch();
        Device.write("battery/current_avg", "640");

        // Real time has to pass for the once-a-second refresh to come due. After 1.5 s, idle()
        // runs the pending refresh, which picks up the 640 written after launch.
        Thread.sleep(1500);
        idle();
        assertEquals("640 mA", row(activity, R.id.current_avg));
    }

    @Test
    public void temperatureTapTogglesTheUnitAndSavesIt() {
        MainActivity activity = launch();

        activity.findViewById(R.id.temp_layout).performClick();
        // 31ºC converts to 87.8ºF, which is shown as 88. The second tap goes back to 31ºC, and
        // each tap stores the new unit.
        assertEquals("88\u00baF", text(activity, R.id.batt_temp_textview));
        assertEquals("F", settings.getTempUnit());

        activity.findViewById(R.id.temp_layout).performClick();
        assertEquals("31\u00baC", text(activity, R.id.batt_temp_textview));
        assertEquals("C", settings.getTempUnit());
    }

    @Test
    public void failedReadShowsTheRootCardWhoseEnableButtonReadsThroughSu() throws Exception {
        // Removing all three current files makes the first read fail, and that failure is what
        // reveals the root request card.
        Device.delete("battery/current_now");
        Device.delete("battery/current_avg");
        Device.delete("battery/current_max");
        MainActivity activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.root_request).getVisibility());
        ShadowActivity shadow = shadowOf(activity);
        // Drains the service started at launch, so the next call sees only the start caused by the
        // enable button.
        shadow.getNextStartedService();

        // Restoring the files lets the read triggered by the enable button succeed, so the row
        // shows the default 1245 mA again and the card hides.
        Device.reset();
        activity.findViewById(R.id.but_enable).performClick();

        assertEquals(View.GONE, activity.findViewById(R.id.root_request).getVisibility());
        assertEquals("1245 mA", row(activity, R.id.current_now));
        assertTrue(settings.isRootEnabled());
        // The restarted service carries EXTRA_ENABLE_ROOT set to true.
        assertTrue(shadow.getNextStartedService().getBooleanExtra("EXTRA_ENABLE_ROOT", false));
    }

    /**
     * Prepares the state in which the rating card is due. The last run version is set to 54 and
     * the last run date to four days back (4 × 24 × 3600 × 1000 = 345,600,000 ms). The click count
     * is set so that the next click is number clicks + 1.
     */
    private void makeRatingDue(int clicks) {
        settings.setLastRunVersion(54);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("LastRunDate", System.currentTimeMillis() - 4L * 24 * 3600 * 1000).commit();
        settings.setClickCount(clicks);
    }

    @Test
    public void ratingCardOnATenthClickWhenDueWithLaterNoAndRate() {
        // With nine stored clicks, the first refresh is the tenth click and shows the card.
        // "Later" hides the card without counting as an answer, and ten more clicks (20 in all)
        // show it again.
        makeRatingDue(9);
        MainActivity activity = launch();
        View card = activity.findViewById(R.id.rating_request);
        View refresh = activity.findViewById(R.id.button_refresh);

        refresh.performClick();
        assertEquals(View.VISIBLE, card.getVisibility());
        activity.findViewById(R.id.but_later).performClick();
        assertEquals(View.GONE, card.getVisibility());
        assertFalse(settings.isRatingAnswered());

        for (int i = 0; i < 10; i++)
            refresh.performClick();
        assertEquals(View.VISIBLE, card.getVisibility());
        // "Rate" counts as an answer, hides the card and opens the store page through an
        // ACTION_VIEW intent.
        activity.findViewById(R.id.but_rate).performClick();
        assertEquals(View.GONE, card.getVisibility());
        assertTrue(settings.isRatingAnswered());
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.belbeno.galaxychargingcurrent", store.getDataString());

        // Once the rating is answered, another ten clicks (30 in all) leave the card hidden.
        for (int i = 0; i < 10; i++)
            refresh.performClick();
        assertEquals(View.GONE, card.getVisibility());
    }

    @Test
    public void ratingNoIsAnAnswerAndNoCardBeforeThreeDays() {
        makeRatingDue(9);
        MainActivity activity = launch();
        activity.findViewById(R.id.button_refresh).performClick();
        // "No" is recorded as an answer too.
        activity.findViewById(R.id.but_no).performClick();
        assertTrue(settings.isRatingAnswered());

        // Clearing the answer and updating the last run date isolates the date rule. With the date
        // no longer four days back, the tenth click on a fresh launch shows no card.
        settings.setRatingAnswered(false);
        settings.updateLastRunDate();
        settings.setClickCount(9);
        activity = launch();
        activity.findViewById(R.id.button_refresh).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.rating_request).getVisibility());
    }

    @Test
    public void modelDetectHintAndVersionNoticeShowOnce() {
        // With this manufacturer and model set, launch shows the model detect hint as an androidx
        // AlertDialog and turns the hint off for later launches.
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setModel("SM-N910F");
        launch();
        assertTrue(ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(settings.shouldShowModelDetectHint());

        // After resetting the shadow and setting the last run version to 45, the next launch shows
        // a platform AlertDialog notice with the oreo_persist_notif_info message instead of the
        // hint.
        ShadowDialog.reset();
        settings.setLastRunVersion(45);
        launch();
        assertFalse(ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.oreo_persist_notif_info),
                shadowOf(notice).getMessage().toString());
        // The neutral button's handler runs only after idle(). It marks the notice as shown, and
        // the last run version ends at 54.
        notice.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(settings.isOreoNotifInfoShown());
        assertEquals(54, settings.getLastRunVersion());

        // A further launch from version 45 shows no notice, because it has already been shown
        // once.
        ShadowAlertDialog.reset();
        settings.setLastRunVersion(45);
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void menuOpensHelpLogAndSettings() {
        MainActivity activity = launch();
        ShadowActivity shadow = shadowOf(activity);

        // Each menu item starts its own activity, and getNextStartedActivity consumes those
        // intents in order.
        shadow.clickMenuItem(R.id.menu_help);
        assertEquals(HelpActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        shadow.clickMenuItem(R.id.menu_log);
        assertEquals(LogActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        shadow.clickMenuItem(R.id.menu_settings);
        assertEquals(MainSettingsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void helpSpinnerPicksTheTextForTheDevice() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        Spinner spinner = help.findViewById(R.id.device_spinner);

        // idle() lets the posted selection callback run. Position 4 formats help_s4 with "Galaxy
        // S5", position 1 formats help_s3 with a name and three numbers, and position 5 uses
        // help_other unformatted.
        spinner.setSelection(4);
        idle();
        assertEquals(String.format(help.getString(R.string.help_s4), "Galaxy S5"), text(help, R.id.help_text_view));
        spinner.setSelection(1);
        idle();
        assertEquals(String.format(help.getString(R.string.help_s3), "Galaxy Note 2", 1689, 466, 2000), text(help, R.id.help_text_view));
        spinner.setSelection(5);
        idle();
        assertEquals(help.getString(R.string.help_other), text(help, R.id.help_text_view));
    }

    @Test
    public void backFromSettingsAppliesUnitAndAutoRefreshOrRestartsForATheme() throws Exception {
        MainActivity activity = launch();
        ShadowActivity shadow = shadowOf(activity);
        shadow.clickMenuItem(R.id.menu_settings);
        // Settings is started for a result. Keeping its intent lets receiveResult deliver
        // RESULT_OK back as if the settings screen had closed.
        Intent settingsIntent = shadow.getNextStartedActivityForResult().intent;

        settings.setTempUnit("F");
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("auto_upd_pref", true).commit();
        // The unit and auto refresh changes are applied in place. The activity keeps running,
        // shows 88ºF, and after more than a second of real time its refresh reads the 777 written
        // after the result.
        shadow.receiveResult(settingsIntent, Activity.RESULT_OK, null);
        Device.write("battery/current_now", "777");
        Device.sendBatteryBroadcast();
        Thread.sleep(1500);
        idle();
        assertEquals("88\u00baF", text(activity, R.id.batt_temp_textview));
        assertEquals("777 mA", row(activity, R.id.current_now));
        assertFalse(activity.isFinishing());

        shadow.clickMenuItem(R.id.menu_settings);
        settingsIntent = shadow.getNextStartedActivityForResult().intent;
        // A theme change instead finishes the activity and starts MainActivity again.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("light_theme_pref", true).commit();
        shadow.receiveResult(settingsIntent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
