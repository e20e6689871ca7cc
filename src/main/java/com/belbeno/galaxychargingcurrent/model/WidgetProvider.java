/*
 * Forwards each widget update the system requests to WidgetService, starting it once for every
 * widget id.
 */
package com.belbeno.galaxychargingcurrent.model;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.belbeno.galaxychargingcurrent.WidgetService;

public class WidgetProvider extends AppWidgetProvider {

    /**
     * Without a "WidgetAction" extra, the service treats this as a plain redraw, not a tap.
     */
    public static void sendUpdate(Context context, int widgetId) {
        Intent intent = new Intent(context, WidgetService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        context.startService(intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int widgetId : appWidgetIds) {
            sendUpdate(context, widgetId);
        }
    }
}
