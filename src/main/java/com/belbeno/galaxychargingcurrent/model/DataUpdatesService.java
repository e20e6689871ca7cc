/*
 * Runs the background monitoring loop. Each start command reads the extras, syncs the pause and
 * active state on the charge monitor, then lets publishData, updateNotification and updateChatHead
 * each report whether they need the service to stay up. If the monitor is active and any of them
 * did, the service reschedules itself through an AlarmManager intent after the notification
 * interval. Otherwise it clears the low-current alert and stops, except on Android O and later
 * while something still wants the foreground. onCreate must run first, because it injects
 * settings, monitor and publisher and builds the chat head controller that handleIntent uses.
 */
package com.belbeno.galaxychargingcurrent.model;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.belbeno.galaxychargingcurrent.App;
import com.belbeno.galaxychargingcurrent.FeatureFlags;
import com.belbeno.galaxychargingcurrent.R;
import com.belbeno.galaxychargingcurrent.view.activity.MainActivity;

import javax.inject.Inject;

public class DataUpdatesService extends Service {

    /**
     * Last power state seen. Because it starts at false, a first start while unplugged leaves the
     * monitor's active state untouched.
     */
    private Boolean lastCharging = false;
    private Boolean foregroundStarted = false;
    /**
     * Set once the low-current alert is posted, so the alert fires at most once until the service
     * winds down and clears it.
     */
    private Boolean lowCurrentNotified = false;

    private MainBroadcastReceiver receiver;
    @Inject
    AppSettings settings;
    @Inject
    ChargeMonitor monitor;
    @Inject
    DataPublisher publisher;
    private ChatHeadController chatHeads = null;

    public DataUpdatesService() {

    }

    private void createNotificationChannels() {
        // Notification channels exist only on Android O and later.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager notificationManager =
                getSystemService(NotificationManager.class);

        String name = getString(R.string.persistent_notif_channel_name);
        NotificationChannel mChannel = new NotificationChannel("PERSISTENT_CHANNEL", name, NotificationManager.IMPORTANCE_MIN);
        notificationManager.createNotificationChannel(mChannel);

        name = getString(R.string.low_curr_notif_channel_name);
        mChannel = new NotificationChannel("LOW_CURR_CHANNEL", name, NotificationManager.IMPORTANCE_HIGH);
        notificationManager.createNotificationChannel(mChannel);
    }

    /**
     * Below O, only the persistent field notification counts; on O and later, the low-current
     * alert, chat heads and overlay also count.
     */
    public static boolean shouldRunInForeground(AppSettings settings) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return settings.isShowingNotificationField();
        }
        return settings.isShowingNotificationField()
                || settings.isLowCurrentAlertEnabled()
                || settings.isChatHeadsEnabled()
                || settings.isOverlayEnabled();
    }

    protected void notifyLowCurrent(int fieldIndex, Context context){
        if (lowCurrentNotified){
            return;
        }

        Integer threshold = settings.getLowCurrentThreshold();
        // A threshold of 0 or less disables the alert.
        if (threshold <= 0){
            return;
        }
        Integer fieldValue = monitor.getFieldValue(fieldIndex);
        // Negative readings are skipped; for example, with a threshold of 500, a value of 320
        // posts the alert, while 500 or -1 does not.
        if (fieldValue >= 0 && fieldValue < threshold){
            Intent notifIntent = new Intent(context, MainActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notifIntent, 0);

            NotificationCompat.Builder builder = new
                    NotificationCompat.Builder(context, "LOW_CURR_CHANNEL")
                    .setContentTitle(context.getString(R.string.notif_low_current_title))
                    .setContentText(context.getString(R.string.notif_low_current_text, threshold))
                    .setTicker(context.getString(R.string.notif_low_current_title))
                    .setSmallIcon(R.drawable.ic_notif)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setPriority(NotificationCompat.PRIORITY_HIGH);

            // The fixed id 1338 lets the teardown path in handleIntent cancel this alert.
            NotificationManagerCompat.from(context).notify(1338, builder.build());
            lowCurrentNotified = true;
        }
    }

    public void handleIntent(Intent intent) {
        boolean reloadChatHead = false;
        boolean enableRoot = false;

        try {
            // A restart after START_STICKY can deliver a null intent, which leaves both flags
            // false.
            Bundle extras = (intent != null) ? intent.getExtras() : null;
            if (extras != null) {
                reloadChatHead = extras.getBoolean("EXTRA_RELOAD_CHATHEAD", false);
                enableRoot = extras.getBoolean("EXTRA_ENABLE_ROOT", false);
            }
        }catch (Exception e){
            Log.v("DataUpdatesService", e.getMessage());
        }

        monitor.setPaused(settings.isPaused());

        boolean isCharging = settings.isPowerConnected();
        // Change monitoring state depending on app start or charging state change
        if (lastCharging != isCharging || enableRoot) {
            monitor.setActive(isCharging || enableRoot);
            lastCharging = isCharging;
        }

        if (reloadChatHead){
            // chatHeads is built in onCreate, so it is always set by the time a start command
            // arrives.
            chatHeads.reload();
        }

        // Captured before the refresh check below, so a one-shot refresh still counts as active
        // for this pass.
        Boolean isActive = monitor.isActive();
        Boolean foreground = false;
        // The non-short-circuit |= makes all three updates run on every pass, even after an
        // earlier one has already asked to stay up.
        foreground |= publishData(isActive);
        foreground |= updateNotification(isActive);
        foreground |= updateChatHead(isActive);

        // The next pass then sees an inactive monitor and winds down; since lastCharging is
        // unchanged, the monitor stays off until the power state changes or root is requested.
        if (monitor.isRefreshRequested()) {
            // One refresh is enough in this case
            monitor.setActive(false);
        }

        if (isActive && foreground) {
            // Schedule the service to run again after the notification's refresh interval
            Integer millis = settings.getNotificationIntervalSeconds() * 1000;
            Intent intentSrv = new Intent(this, DataUpdatesService.class);
            PendingIntent pendingIntent = PendingIntent.getService(this, 0, intentSrv, 0);

            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + millis, pendingIntent);

            Log.v("DataUpdatesService", "Alarm set: " + millis);
        } else {
            Log.v("DataUpdatesService", "Service going down");
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancel the low current notification if it was shown
            if (lowCurrentNotified && notificationManager != null){
                notificationManager.cancel(1338);
            }
            lowCurrentNotified = false;

            // On O and later, a service that still wants the foreground stays alive with
            // monitoring off; in every other case it stops.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || !foreground) {
                this.stopSelf();
            }
        }
    }

    /**
     * Returns true only when a log entry was published, which counts as a reason to keep the loop
     * alive.
     */
    protected boolean publishData(Boolean isActive){
        if (isActive == false) {
            return false; //not recording reading while device is not charging
        }

        if (!settings.isLogEnabled()){
            return false;
        }

        // Field indices 0, 1 and 2 are read as max, avg and now. The entry takes them in that
        // order.
        Integer max = monitor.getFieldValue(0);
        Integer now = monitor.getFieldValue(2);
        Integer avg = monitor.getFieldValue(1);

        // Charge level and temperature come from the monitor's current reading, alongside the
        // three field values.
        ChargeMonitor.ChargeReading reading = monitor.getReading();

        BatteryLogEntry entry = new BatteryLogEntry(
                max,
                avg,
                now,
                reading.chargeLevel,
                reading.temperature
        );
        publisher.publish(entry);

        return true;
    }

    /**
     * Returns false when the feature flag is off; otherwise the controller's answer decides
     * whether chat heads keep the service up.
     */
    protected Boolean updateChatHead(Boolean isCharging){
        Log.v("DataUpdatesService", "Updating chathead");
        if (!FeatureFlags.chatHeadsEnabled){
            return false;
        }
        return chatHeads.update(isCharging);
    }

    protected Boolean updateNotification(Boolean isCharging){
        Log.v("DataUpdatesService", "Updating notification");

        // Below O, the notification is handled only while active; on O and later it runs in both
        // states, so the foreground notification can show the discharging message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O || isCharging) {
            Boolean isShowingNotification = shouldRunInForeground(settings);
            Boolean isShowingField = settings.isShowingNotificationField();
            Boolean isLowCurrentEnabled = settings.isLowCurrentAlertEnabled();
            // Proceed if the persistent notification or the low current alert is enabled
            if (isShowingNotification || isLowCurrentEnabled) {
                // With the field shown, the title is the field's label, ": ", then its formatted
                // value, and there is no text line; without it, only the charging message is set.
                String message = "", title = "", ticker = "";

                if (isCharging) {
                    Integer field = settings.getSelectedField();
                    if (isShowingField) {
                        String label = getResources().getStringArray(R.array.display_fields)[field];
                        title = label + ": " + monitor.formatValue(field, true);
                        ticker = title;
                    } else {
                        message = getString(R.string.charging);
                    }
                    if (isLowCurrentEnabled){
                        notifyLowCurrent(field, this);
                    }
                } else {
                    message = getString(R.string.discharging);
                }

                if (isShowingNotification) {
                    Intent resultIntent = new Intent(this, MainActivity.class);
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, resultIntent, 0);

                    NotificationCompat.Builder builder =
                            new NotificationCompat.Builder(this, "PERSISTENT_CHANNEL")
                                    .setTicker(ticker)
                                    .setSmallIcon(R.drawable.ic_notif)
                                    .setContentIntent(pendingIntent)
                                    .setPriority(NotificationCompat.PRIORITY_MIN);

                    if (!message.isEmpty()) builder.setContentText(message);
                    if (!title.isEmpty()) builder.setContentTitle(title);

                    // Reusing id 1337 replaces the foreground notification on each pass instead of
                    // stacking new ones.
                    startForeground(1337, builder.build());

                    foregroundStarted = true;
                }
                // Also true when only the low-current alert is enabled, which keeps the loop
                // running without a foreground notification.
                return true;
            }
            // Remove the foreground notification when nothing is enabled
            else {
                // Only a service that called startForeground earlier removes it, and its
                // notification goes with it.
                if (foregroundStarted) {
                    stopForeground(true);
                }
            }
        }
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service: binding returns no interface.
        return null;
    }

    @Override
    public void onCreate() {
        ((App) getApplication()).getAppComponent().inject(this);
        // Injection comes first, so settings and monitor are set before the chat head controller
        // below receives them.
        super.onCreate();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The power-change receiver is registered only on O and later and lives as long as the
            // service.
            receiver = new MainBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_POWER_CONNECTED);
            filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
            registerReceiver(receiver, filter);
        }
        chatHeads = new ChatHeadController(settings, monitor, this);

        // Create the notification channels
        createNotificationChannels();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        // START_STICKY lets the system restart the service after it is killed, then with a null
        // intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // receiver exists only on O and later, so it is unregistered only there.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        publisher.release();
        monitor.stop();
    }


}
