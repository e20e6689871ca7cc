package com.belbeno.galaxychargingcurrent;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

/**
 * Confirm button of the widget setup screen.
 */
class WidgetConfigClickListener implements View.OnClickListener {

    final CurrentWidgetConfigActivity activity;

    WidgetConfigClickListener(CurrentWidgetConfigActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final CurrentWidgetConfigActivity context = this.activity;

        // When the button is clicked, save the field
        this.activity.saveWidgetField();

        // It is the responsibility of the configuration activity to update the app widget
        SimpleWidgetProvider.updateAppWidget(context, this.activity.widgetId);

        // Make sure we pass back the original appWidgetId
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.activity.widgetId);
        // Without RESULT_OK and the widget id, the host treats setup as cancelled and drops the
        // widget.
        this.activity.setResult(Activity.RESULT_OK, resultValue);
        this.activity.finish();
    }
}
