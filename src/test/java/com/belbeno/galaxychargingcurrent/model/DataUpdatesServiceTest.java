/*
 * Tests DataUpdatesService, which runs while charging: its foreground notification, the
 * low-current alert with id 1338, the repeat alarm, the battery log, the chat-head overlay and the
 * power-connected receiver. setUp creates the service once, and each run sends another start
 * command to that same instance. State such as whether the alert was already shown therefore
 * carries from one run to the next, as with repeated alarm ticks. Preferences are written before a
 * run, and the tests rely on each run reading them again.
 */
package com.belbeno.galaxychargingcurrent.model;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.belbeno.galaxychargingcurrent.Device;
import com.belbeno.galaxychargingcurrent.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DataUpdatesServiceTest {
    private Application app;
    private SharedPreferences prefs;
    /**
     * One controller per test, so every run reaches the same service instance.
     */
    private ServiceController<DataUpdatesService> controller;
    private ShadowNotificationManager notifications;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        Device.reset();
        Device.plug(true);
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        controller = Robolectric.buildService(DataUpdatesService.class).create();
    }

    private DataUpdatesService run(Intent intent) {
        // Sets the intent and calls onStartCommand with flags 0 and start id 1.
        controller.withIntent(intent).startCommand(0, 1);
        return controller.get();
    }

    private DataUpdatesService run() {
        return run(new Intent(app, DataUpdatesService.class));
    }

    private List<View> chatHeads() {
        // Chat heads are views the service adds through its own WindowManager; the shadow keeps a
        // list of them.
        ShadowWindowManagerImpl windows = Shadow.extract(controller.get().getSystemService(Context.WINDOW_SERVICE));
        return windows.getViews();
    }

    @Test
    public void chargingPostsTheFieldAlertsOnceBelowTheThresholdAndArmsTheAlarm() {
        prefs.edit().putBoolean("persist_notification_enabled_pref", true)
                .putBoolean("low_current_notification_enabled_pref", true)
                .putString("low_current_notification_threshold_pref", "1300").commit();
        // The reading is 1245, below the 1300 threshold, so the alert is posted.
        DataUpdatesService service = run();

        // The notification title shows the now field with its label.
        assertEquals("Now: 1245 mA", shadowOf(service).getLastForegroundNotification()
                .extras.getCharSequence(NotificationCompat.EXTRA_TITLE).toString());
        assertNotNull(notifications.getNotification(1338));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // Robolectric's clock does not move on its own, so the alarm time is exactly 5000 ms after
        // now.
        assertEquals(SystemClock.elapsedRealtime() + 5000, alarm.getTriggerAtMs());

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1338);
        run();
        // The second run still reads 1245, yet no alert comes back: it is shown once, not on every
        // run below the threshold.
        assertNull(notifications.getNotification(1338));
        // Still charging, so the service keeps running.
        assertFalse(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void noAlertAtOrAboveTheThreshold() {
        prefs.edit().putBoolean("low_current_notification_enabled_pref", true)
                .putString("low_current_notification_threshold_pref", "1245").commit();
        run();

        assertNull(notifications.getNotification(1338));
    }

    @Test
    public void unpluggedWithNothingLeftTheServiceCancelsTheAlertAndStops() throws Exception {
        prefs.edit().putBoolean("low_current_notification_enabled_pref", true)
                .putString("low_current_notification_threshold_pref", "1300")
                .putBoolean("log_enabled_pref", false).commit();
        DataUpdatesService service = run();
        assertNotNull(notifications.getNotification(1338));
        // Takes the first run's alarm off the shadow's list, so the null check below shows the
        // unplugged run scheduled none.
        alarms.getNextScheduledAlarm();

        Device.plug(false);
        // Turns the alert off too; with nothing enabled, the unplugged run must clear up and stop.
        prefs.edit().putBoolean("low_current_notification_enabled_pref", false).commit();
        run();
        assertNull(notifications.getNotification(1338));
        assertNull(alarms.getNextScheduledAlarm());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void chargingReadingsGoToTheLogOnlyWhileLoggingIsOn() throws Exception {
        // Logging is on by default here, and each run while charging adds one entry.
        DataUpdatesService service = run();
        Device.write("battery/current_now", "1100");
        run();
        // Entries come oldest first, so index 1 holds the second run, whose now reading of 1100 is
        // stored as ref.
        List<BatteryLogEntry> log = service.publisher.getLogEntries();
        assertEquals(2, log.size());
        assertEquals(Integer.valueOf(2000), log.get(1).max);
        assertEquals(Integer.valueOf(1190), log.get(1).avg);
        assertEquals(Integer.valueOf(1100), log.get(1).ref);
        // The level and temperature match the stubs' capacity and temp files.
        assertEquals(Integer.valueOf(76), log.get(1).batLevel);
        assertEquals(31.2f, log.get(1).batTemp, 0.001);

        prefs.edit().putBoolean("log_enabled_pref", false).commit();
        // With logging off, this run adds nothing, so the count stays at 2.
        run();
        assertEquals(2, service.publisher.getLogEntries().size());
    }

    @Test
    public void chatHeadShowsTheValueMovesAndSavesWhereItIsDropped() {
        // The position is stored as "x,y".
        prefs.edit().putBoolean("chathead_enabled_pref", true).putString("chathead_position_pref", "100,50")
                .putString("chathead_bg_color_pref", "#FF1565C0").commit();
        run();
        View head = chatHeads().get(0);
        assertEquals("1245 mA", ((TextView) head.findViewById(R.id.txview_value)).getText().toString());
        assertEquals(0xFF1565C0, ((ColorDrawable) head.getBackground()).getColor());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) head.getLayoutParams();
        assertEquals(100, params.x);

        long t = SystemClock.uptimeMillis();
        // The drag moves 40 right and 60 down from the down point, so the head goes from 100,50 to
        // 140,110.
        head.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
        head.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 340, 360, 0));
        assertEquals(140, params.x);
        assertEquals(110, params.y);
        // Moving does not save the position; only lifting the finger does.
        assertEquals("100,50", prefs.getString("chathead_position_pref", ""));
        head.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 340, 360, 0));
        assertEquals("140,110", prefs.getString("chathead_position_pref", ""));
    }

    @Test
    public void chatHeadIsRebuiltOnReloadAndRemovedWhenUnplugged() throws Exception {
        // No stored position, so the head starts at y 0.
        prefs.edit().putBoolean("chathead_enabled_pref", true).commit();
        run();
        View first = chatHeads().get(0);
        assertEquals(0, ((WindowManager.LayoutParams) first.getLayoutParams()).y);

        prefs.edit().putString("chathead_text_color_pref", "#FFFFD600").commit();
        // The reload extra makes the service drop the head and add a new one with the new text
        // colour.
        run(new Intent(app, DataUpdatesService.class).putExtra("EXTRA_RELOAD_CHATHEAD", true));
        assertEquals(1, chatHeads().size());
        View second = chatHeads().get(0);
        // A different view object, while there is still only one head.
        assertFalse(first == second);
        assertEquals(0xFFFFD600, ((TextView) second.findViewById(R.id.txview_value)).getCurrentTextColor());

        Device.plug(false);
        run();
        // When unplugged, the head is removed.
        assertTrue(chatHeads().isEmpty());
    }

    @Test
    public void powerConnectedStartsTheService() {
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        // Delivers the broadcast to the manifest receiver, which starts the service.
        shadowOf(app.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DataUpdatesService.class.getName(), started.getComponent().getClassName());
    }
}
