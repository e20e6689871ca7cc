/*
 * Writes the formatted value of the service's chosen current field into the view's txview_value
 * text and makes the view visible.
 */
package com.belbeno.galaxychargingcurrent;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * Runnable to show the current value in the view.
 */
class WidgetValueRunnable implements Runnable  {

    final DataUpdatesService service;
    final Context context;
    final View view;

    WidgetValueRunnable(DataUpdatesService service, Context context, View view) {
        this.service = service;
        this.context = context;
        this.view = view;
    }

    @Override
    public void run() {
        // The same index selects the file read: 2 for now, 1 for average, any other for max.
        Integer notificationValueId = this.service.getNotificationField();
        String value = this.service.currentReader.formatCurrent(notificationValueId, true, this.context);
        ((TextView) this.view.findViewById(R.id.txview_value)).setText(value);
        // The view is made visible on every run, even when the value is a placeholder such as "--"
        // or "N/A".
        this.view.setVisibility(View.VISIBLE);
    }
}
