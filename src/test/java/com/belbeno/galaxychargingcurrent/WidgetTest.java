/*
 * Robolectric tests for the home-screen widget: the configuration screen, WidgetService filling
 * the widget, the refresh tap and the repeat alarm. Each test starts from the stock file tree with
 * the charger plugged in and one widget created through ShadowAppWidgetManager. Services are run
 * by hand with runWidgetService, so the widget views are updated on the test thread before
 * widgetText reads them.
 */
package com.belbeno.galaxychargingcurrent;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.belbeno.galaxychargingcurrent.model.WidgetProvider;
import com.belbeno.galaxychargingcurrent.view.activity.CurrentWidgetConfigActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private Application app;
    private ShadowAppWidgetManager widgets;
    private int widgetId;

    @Before
    public void setUp() throws Exception {
        Device.reset();
        Device.plug(true);
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        widgetId = widgets.createWidget(WidgetProvider.class, R.layout.widget_layout_light);
        // Empties the started-service list, so getNextStartedService later returns what the config
        // screen or the tap started, not anything started while the widget was created.
        shadowOf(app).clearStartedServices();
    }

    // runs WidgetService on an intent as its worker thread would
    private void runWidgetService(Intent intent) {
        // Calls onHandleIntent on the test thread instead of the service's worker thread, so the
        // update is finished when this returns.
        Robolectric.buildIntentService(WidgetService.class, intent).create().get().onHandleIntent(intent);
    }

    private String widgetText(int id) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(id)).getText().toString();
    }

    @Test
    public void configScreenSavesTheFieldAndTheWidgetShowsItInTheChosenStyle() {
        // The background colour checked at the end of this test follows this stored style value.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("widget_layout_style_pref", "1").commit();
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        CurrentWidgetConfigActivity config = Robolectric.buildActivity(CurrentWidgetConfigActivity.class, configure).setup().get();
        ((Spinner) config.findViewById(R.id.spn_field)).setSelection(1);
        config.findViewById(R.id.bt_create_widget).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertEquals(widgetId, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(config.isFinishing());
        // The create button started the widget service; its intent is run here so the widget is
        // redrawn.
        runWidgetService(shadowOf(app).getNextStartedService());
        assertEquals("Avg", widgetText(R.id.tv_widget_label));
        // The widget shows the bare number with no unit.
        assertEquals("1190", widgetText(R.id.tv_widget_value));
        assertEquals(0xFF212121, ((ColorDrawable) widgets.getViewFor(widgetId).getBackground()).getColor());
    }

    @Test
    public void configScreenWithoutAWidgetIdCloses() {
        // Built with no intent extras, so there is no widget id to configure.
        CurrentWidgetConfigActivity config = Robolectric.buildActivity(CurrentWidgetConfigActivity.class).setup().get();
        assertTrue(config.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(config).getResultCode());
    }

    @Test
    public void tapRefreshesAndToastsAndTheAlarmRunsOnlyWhileCharging() throws Exception {
        // No field was chosen for this widget, so it shows the default field, max.
        runWidgetService(new Intent(app, WidgetService.class));
        assertEquals("Max", widgetText(R.id.tv_widget_label));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // getNextScheduledAlarm takes the alarm off the shadow's list, so each later check sees
        // only alarms scheduled since then.
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

        // A new max value, so the refresh shows a change from the stubs' 2000.
        Device.write("battery/current_max", "1800");
        View widget = widgets.getViewFor(widgetId);
        // The click fires the widget's pending intent, which starts the service.
        widget.performClick();
        runWidgetService(shadowOf(app).getNextStartedService());
        // Lets the toast posted to the main thread appear.
        shadowOf(app.getMainLooper()).idle();
        assertEquals("1800", widgetText(R.id.tv_widget_value));
        assertEquals("Current updated", ShadowToast.getTextOfLatestToast());
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

        // Writes Discharging and sends the battery broadcast again, so the next run sees the
        // charger gone.
        Device.plug(false);
        runWidgetService(new Intent(app, WidgetService.class));
        assertEquals("--", widgetText(R.id.tv_widget_value));
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }
}
