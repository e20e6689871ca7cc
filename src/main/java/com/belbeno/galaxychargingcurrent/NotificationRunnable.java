/*
 * Builds the text for the service's chosen current field. Depending on two flags fixed at
 * construction, it asks the service to run its low-current check and posts a foreground
 * notification showing that value. The field index from the service serves both as the
 * display_fields label index and as the formatCurrent type code.
 */
package com.belbeno.galaxychargingcurrent;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

/**
 * Runnable to check the low current notification and show the persistent notification.
 */
class NotificationRunnable implements Runnable {

    final DataUpdatesService service;
    final Context context;
    final Boolean lowCurrentEnabled;
    final Boolean showNotification;

    NotificationRunnable(DataUpdatesService service, Context context, Boolean lowCurrentEnabled, Boolean showNotification) {
        this.service = service;
        this.context = context;
        this.lowCurrentEnabled = lowCurrentEnabled;
        this.showNotification = showNotification;
    }

    @Override
    public void run() {
        Integer notificationValueId = this.service.getNotificationField();
        String title = this.service.getResources().getStringArray(R.array.display_fields)[notificationValueId];
        String value = this.service.currentReader.formatCurrent(notificationValueId, true, this.context);
        String text = title + ": " + value;

        // lowCurrentEnabled gates the low-current check, independently of the persistent
        // notification.
        if (this.lowCurrentEnabled)
            this.service.showLowCurrentNotification(notificationValueId, this.context);

        if (this.showNotification) {
            // Tapping the notification opens MainActivity, using request code 0 and no flags.
            PendingIntent contentIntent = PendingIntent.getActivity(
                    this.context,
                    0,
                    new Intent(this.context, MainActivity.class),
                    0
            );

            Notification.Builder builder = new Notification.Builder(this.context);

            builder.setContentTitle(title)
                    .setContentText(value)
                    .setTicker(text)
                    .setSmallIcon(R.mipmap.ic_notif)
                    .setLargeIcon(BitmapFactory.decodeResource(this.context.getResources(), R.mipmap.ic_launcher))
                    .setContentIntent(contentIntent);
            Notification notification = this.service.buildNotification(builder, false);

            // Reusing the fixed id 1337 on each run replaces the same foreground notification
            // instead of adding new ones. The service's foreground flag is set after it is posted.
            this.service.startForeground(1337, notification);
            this.service.foreground = true;
        }
    }
}
