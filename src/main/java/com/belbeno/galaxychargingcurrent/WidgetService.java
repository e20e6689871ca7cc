/*
 * Draws the home-screen widgets and keeps them current. Every intent, whether from WidgetProvider,
 * a widget tap or its own alarm, enters through onHandleIntent, which fetches settings and the
 * charge monitor from the app component once and then calls handleWidgetIntent to redraw one
 * widget or all of them. updateWidget builds RemoteViews from the chosen layout, fills in the
 * label and value of the selected field, and rebinds the tap intent back to this service. While
 * the monitor is active, scheduleAlarm queues another intent with no id, so the widgets keep
 * refreshing in a loop until the monitor goes inactive.
 */
package com.belbeno.galaxychargingcurrent;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.belbeno.galaxychargingcurrent.di.AppComponent;
import com.belbeno.galaxychargingcurrent.model.AppSettings;
import com.belbeno.galaxychargingcurrent.model.ChargeMonitor;
import com.belbeno.galaxychargingcurrent.model.WidgetProvider;

public class WidgetService extends IntentService {

    /**
     * Created when the service is constructed on the main thread, so runnables posted here run
     * there rather than on the IntentService worker thread, which Toasts need.
     */
    private Handler handler = new Handler();
    /**
     * Shared state: updateWidget sets it and getDisplayFieldLabel reads it, so it must be set
     * before the label is looked up.
     */
    private int fieldIndex = 0;

    private AppSettings preferences;
    private ChargeMonitor monitor;
    private AppComponent component;

    public WidgetService() {
        this("GalaxyChargingCurrent_WidgetService");
    }

    public WidgetService(String name) {
        super(name);
    }

    /**
     * An index past the end of the display_fields array throws ArrayIndexOutOfBoundsException.
     */
    private String getDisplayFieldLabel(){
        return getResources().getStringArray(R.array.display_fields)[fieldIndex];
    }

    private void refreshWidgets(int widgetId, int widgetAction) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        // Turns monitoring on or off from the power state before drawing, so both the shown value
        // and the later alarm decision follow it.
        monitor.setActive(preferences.isPowerConnected());

        // Intents without an id, like the alarm one, redraw every widget.
        if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            updateWidget(appWidgetManager, widgetId);
        } else {
            updateAllWidgets(appWidgetManager);
        }
    }

    private void updateAllWidgets(AppWidgetManager appWidgetManager) {
        // Get all ids
        ComponentName thisWidget = new ComponentName(this, WidgetProvider.class);

        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        for (int widgetId : appWidgetIds) {
            updateWidget(appWidgetManager, widgetId);
        }
    }

    private void updateWidget(AppWidgetManager appWidgetManager, int widgetId) {

        // A custom field from settings wins; otherwise the widget's own preferences file supplies
        // "WidgetField", defaulting to field 0.
        fieldIndex = preferences.hasCustomField() ? preferences.getCustomField() :
                getApplicationContext().getSharedPreferences("com.belbeno.galaxychargingcurrent_widget_preferences", Context.MODE_PRIVATE).getInt("WidgetField", 0);

        int layout;
        // Style 0 and any unlisted number fall back to the light layout.
        switch (preferences.getLayoutStyle()) {
            case 1:
                layout = R.layout.widget_layout_dark;
                break;
            case 3:
                layout = R.layout.widget_layout_text_light;
                break;
            case 4:
                layout = R.layout.widget_layout_text_dark;
                break;
            case 2:
                layout = R.layout.widget_layout_glass;
                break;
            case 0:
            default:
                layout = R.layout.widget_layout_light;
                break;
        }
        RemoteViews views = new RemoteViews(getPackageName(), layout);

        views.setTextViewText(R.id.tv_widget_label, getDisplayFieldLabel());
        views.setTextViewText(R.id.tv_widget_value, monitor.formatValue(fieldIndex, false));

        // bind a intent back to the app when the widget is clicked
        bindClickIntent(views, widgetId);

        appWidgetManager.updateAppWidget(widgetId, views);
    }

    private void handleWidgetIntent(Intent intent) {
        int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        // 1 means the widget was clicked
        int widgetAction = intent.getIntExtra("WidgetAction", 0);

        // Update the widget with the current values
        refreshWidgets(widgetId, widgetAction);

        // The stored request flag is cleared after the first redraw; on a tap while the monitor
        // still reports a request, it is set again and the widgets are drawn a second time.
        if (monitor.isRefreshRequested()){
            preferences.setRefreshRequested(false);
        }

        // If the user pressed the widget, update all the fields
        if (widgetAction == 1 &&
                monitor.isRefreshRequested()) {
            // Set a new refresh request and update again
            preferences.setRefreshRequested(true);
            refreshWidgets(widgetId, widgetAction);
        }

        // Toast a message if refresh was requested by the user
        if (widgetAction == 1) {
            // onHandleIntent runs on a worker thread, so the Toast is posted to the main-thread
            // handler.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), "Current updated", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void bindClickIntent(RemoteViews views, int widgetId) {
        Intent clickIntent = new Intent(this, WidgetService.class);
        // The widget id in the data URI makes each widget's intent distinct. Extras are ignored
        // when PendingIntents are matched, so without it every widget would share one
        // request-code-0 PendingIntent, and FLAG_UPDATE_CURRENT would give all of them the last
        // widget's id.
        clickIntent.setData(Uri.parse("content://" + getPackageName() + "/update_widget/widget_id/" + widgetId));
        clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        clickIntent.putExtra("WidgetAction", 1);

        PendingIntent pi = PendingIntent.getService(this, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.widget_layout_id, pi);
    }

    private void scheduleAlarm() {
        // Schedule a new intent to come back
        Integer millis = preferences.getWidgetIntervalSeconds() * 1000;
        if (millis <= 0) {
            return;
        }

        // With no extras, this intent redraws every widget. Because it is identical each time, its
        // PendingIntent matches the previous one, so set replaces any pending alarm instead of
        // adding another.
        Intent intent = new Intent(this, WidgetService.class);
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, 0);

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + millis, pendingIntent);

        Log.v("WidgetService", "Widgets alarm set: " + millis);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Dependencies are fetched lazily on the first intent; IntentService handles intents one
        // at a time on one worker thread, so this check does not race.
        if (component == null) {
            component = ((App) getApplication()).getAppComponent();
            preferences = component.getSettings();
            monitor = component.getMonitor();
        }

        monitor.setPaused(preferences.isPaused());

        handleWidgetIntent(intent);
        // Only an active monitor keeps the refresh loop going; once it is inactive, no alarm is
        // set and the widgets wait for the next outside intent.
        if (monitor.isActive()) {
            scheduleAlarm();
        }
    }
}
