/*
 * Tests LogActivity on entries written by DataUpdatesService: the newest-first table, the text
 * view built in the background, refresh and clear, and the notice shown when logging is off.
 * recordReading puts a value in current_now and sends one start command, which logs one entry
 * while charging with logging on. Each log screen is built after the readings it should show,
 * because a later reading appears only after a refresh.
 */
package com.belbeno.galaxychargingcurrent.view.activity;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbeno.galaxychargingcurrent.Device;
import com.belbeno.galaxychargingcurrent.R;
import com.belbeno.galaxychargingcurrent.model.DataUpdatesService;
import com.belbeno.galaxychargingcurrent.view.BatteryLogDataView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LogScreenTest {
    private ServiceController<DataUpdatesService> service;

    @Before
    public void setUp() throws Exception {
        Device.reset();
        Device.plug(true);
        service = Robolectric.buildService(DataUpdatesService.class).create();
    }

    /**
     * Each call adds one log entry whose ref is the given value.
     */
    private void recordReading(String now) throws Exception {
        Device.write("battery/current_now", now);
        service.startCommand(0, 1);
    }

    private static RecyclerView table(LogActivity log) {
        RecyclerView table = log.findViewById(R.id.recycler_view_log);
        // Measure and layout make sure the RecyclerView has created its rows, so getChildAt finds
        // them.
        table.measure(0, 0);
        // 800 pixels is tall enough for the few rows these tests add.
        table.layout(0, 0, 480, 800);
        return table;
    }

    private static String nowOfRow(RecyclerView table, int row) {
        // Every row is a BatteryLogDataView.
        return ((BatteryLogDataView) table.getChildAt(row)).getNowTextView().getText().toString();
    }

    @Test
    public void readingsShowNewestFirstInTheTableAndInOrderAsText() throws Exception {
        recordReading("1000");
        recordReading("1100");
        LogActivity log = Robolectric.buildActivity(LogActivity.class).setup().get();
        // The notice is hidden while logging is on.
        assertEquals(View.GONE, log.findViewById(R.id.tv_log_disabled).getVisibility());

        RecyclerView table = table(log);
        assertEquals(2, table.getChildCount());
        // Row 0 is the newest reading.
        assertEquals("1100", nowOfRow(table, 0));
        assertEquals("1000", nowOfRow(table, 1));

        shadowOf(log).clickMenuItem(R.id.menu_text_view);
        // The text is built by a background task; the loop waits up to 5 s (50 tries of 100 ms),
        // idling the main looper so the result can reach the screen.
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < 50 && log.findViewById(R.id.sv_log_text).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        String text = ((TextView) log.findViewById(R.id.tv_log)).getText().toString();
        // A failing assert prints the whole text.
        assertTrue(text, text.startsWith("Time | Ref | Max | Avg | BatLevel | BatTemp"));
        // The text lists entries oldest first, the reverse of the table.
        assertTrue(text, text.indexOf("| 1000 | 2000 | 1190 | 76 | 31.2") < text.indexOf("| 1100 | 2000 | 1190 | 76 | 31.2"));
    }

    @Test
    public void leavingTheTextViewBeforeItsTextIsBuiltDoesNotCrash() throws Exception {
        PausedExecutorService background = new PausedExecutorService();
        // Background tasks are held in this executor until runAll, so the activity can be torn
        // down before the text is built.
        ShadowPausedAsyncTask.overrideExecutor(background);
        recordReading("1000");
        ActivityController<LogActivity> screen = Robolectric.buildActivity(LogActivity.class).setup();
        shadowOf(screen.get()).clickMenuItem(R.id.menu_text_view);
        ShadowLooper.idleMainLooper();

        // Destroys the screen while its text task is still waiting.
        screen.pause().stop().destroy();
        // Runs the held task; a count above zero proves that one was queued.
        assertTrue(background.runAll() > 0);
        // Delivers the task's result to the destroyed activity; the test passes if nothing throws.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void refreshReloadsAndClearEmptiesTheLog() throws Exception {
        recordReading("1000");
        LogActivity log = Robolectric.buildActivity(LogActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(log);
        // Recorded after the screen opened, so the table shows it only after a refresh.
        recordReading("1200");

        shadow.clickMenuItem(R.id.menu_refresh);
        RecyclerView table = table(log);
        assertEquals(2, table.getChildCount());
        assertEquals("1200", nowOfRow(table, 0));

        // Clear empties the table, and the refresh after it shows that the stored log is empty
        // too.
        shadow.clickMenuItem(R.id.menu_clear);
        assertEquals(0, table(log).getChildCount());
        shadow.clickMenuItem(R.id.menu_refresh);
        assertEquals(0, table(log).getChildCount());
    }

    @Test
    public void loggingOffShowsTheNoticeAndRecordsNothing() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("log_enabled_pref", false).commit();
        // With logging off, this start records nothing.
        recordReading("1000");
        LogActivity log = Robolectric.buildActivity(LogActivity.class).setup().get();

        // The notice shows and the table has no rows.
        assertEquals(View.VISIBLE, log.findViewById(R.id.tv_log_disabled).getVisibility());
        assertEquals(0, table(log).getChildCount());
    }
}
