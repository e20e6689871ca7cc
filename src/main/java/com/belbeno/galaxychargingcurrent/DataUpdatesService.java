/*
 * Keeps the widgets, the notification and a floating overlay view refreshed with current readings
 * while external power is connected. Each start runs handleUpdate, which reads an
 * EXTRA_UPDATE_TARGET extra (1 widgets, 2 notification and overlay, anything else both) and posts
 * the matching runnables one second later on a main-thread Handler. While the device is plugged
 * in, it also sets a one-shot alarm that restarts the service with the same target. onStartCommand
 * must load prefs and settings before handleUpdate, because every preference getter reads them.
 * When nothing is scheduled or power is disconnected, the service cancels its low-current
 * notification, removes the overlay and stops itself.
 */
package com.belbeno.galaxychargingcurrent;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.belbeno.galaxychargingcurrent.model.AppSettings;

public class DataUpdatesService extends Service 
{
	/**
	 * Rebuilt on every start command; its model-detect override flag decides how currentReader is
	 * constructed.
	 */
	private AppSettings settings;
	/**
	 * Null until the first onStartCommand; each preference getter below dereferences it without a
	 * check.
	 */
	private SharedPreferences prefs = null;
	/**
	 * Created lazily in handleUpdate and replaced whenever the model-detect override flag flips;
	 * showLowCurrentNotification reads from it.
	 */
	CurrentReader currentReader;
	
	/**
	 * Compared with settings.isModelDetectOverride() on every update; a mismatch rebuilds
	 * currentReader and stores the new value.
	 */
	private Boolean lastState = false; //cached value to force redraw in case the model changes
	/**
	 * When true, updateNotification calls stopForeground(true) once both the persistent and the
	 * low-current notifications are disabled.
	 */
	Boolean foreground = false;
	/**
	 * Set after the low-current notification (id 1338) is posted and cleared only when
	 * handleUpdate shuts the service down, so the alert appears at most once per run of the
	 * service.
	 */
	private Boolean notificationShown = false;
	
	
	/**
	 * On API 16 and up the priority is set to max or min before build(); older releases fall back
	 * to getNotification() with no priority applied. The annotation lets the newer calls compile
	 * against a lower minimum API.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	protected Notification buildNotification(Notification.Builder builder, Boolean high_priority)
	{
		Notification notif;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			//sets the priority of the notification where it is supported
			if(high_priority)
				builder.setPriority(Notification.PRIORITY_MAX);
			else
				builder.setPriority(Notification.PRIORITY_MIN);
			
			notif = builder.build();
		}else
		{
			notif = builder.getNotification();
		}
		
		return notif;
	}
	
	/**
	 * Returns true whenever the widget frequency is positive, even when schedule is false; in that
	 * case the widgets still get one refresh after a second, but no alarm is set. Example: a
	 * stored frequency of "30" gives 30000 ms, so the service is restarted with target 1 at
	 * elapsedRealtime() + 30000. A frequency of 0 or an unparsable value skips both steps.
	 */
	protected Boolean scheduleWidgetUpdate(Boolean schedule)
	{
		Boolean rescheduled = false;
		
		Integer update_freq_ms = getWidgetUpdateFreq()*1000;
		if(update_freq_ms > 0)
		{
			rescheduled = true;
			
			Handler refreshHandler = new Handler();
			refreshHandler.postDelayed(new WidgetUpdateRunnable(this), 1000);
			
			if(schedule)
			{
				Intent updIntent = new Intent(this, DataUpdatesService.class);
				updIntent.putExtra("EXTRA_UPDATE_TARGET", 1);
				// Request code 1 keeps this PendingIntent distinct from the target-2 one, because
				// intents that differ only in extras would otherwise match and share one
				// PendingIntent.
				PendingIntent pendingIntent = PendingIntent.getService(this, 1, updIntent, 0);
				AlarmManager alarm = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
				// ELAPSED_REALTIME does not wake the device; a due alarm is delivered when the
				// device next wakes. Each alarm fires once, so the chain continues only while
				// handleUpdate keeps rescheduling.
				alarm.set(AlarmManager.ELAPSED_REALTIME,
						SystemClock.elapsedRealtime() + update_freq_ms, pendingIntent);
				
				Log.v("DataUpdatesService", "Widgets alarm set: "+update_freq_ms );
			}	
		}
		
		return rescheduled;
	}

	/**
	 * The frequency is stored as a string in seconds; a non-numeric value is logged and yields 0,
	 * which turns widget refresh off.
	 */
	protected Integer getWidgetUpdateFreq()
	{
		Integer widget_update_freq = 0;
		try
		{
			Resources resources=getResources();
			widget_update_freq = Integer.parseInt(prefs.getString(MainSettingsActivity.widgetUpdFreqPref, 
					resources.getString(R.string.widget_upd_freq_pref_default)));
		} catch (NumberFormatException e) {
			Log.e("DataUpdatesService","WidgetUpdateFreq: Not int");
		}

		return widget_update_freq;
	}
	
	/**
	 * Posts a single tappable alert when the reading is non-negative and below the threshold.
	 * Example: with a threshold of 500, a reading of 300 posts it, while 500, 650 or -1 do not. A
	 * threshold of 0 or less, including an unparsable one, disables it.
	 */
	protected void showLowCurrentNotification(int status, Context context)
	{
		//dont show if a notification was previously shown, the notification is active or if the flag has not been cleared in the handleUpdate()
		if(notificationShown)
			return;
		
		Integer lowCurrentNotificationTreshold = getLowCurrentThreshold();
		if(lowCurrentNotificationTreshold<=0)//disabled
			return;
		
		Integer current_value = currentReader.readCurrent(status, context);
		if(current_value<0 || current_value>=lowCurrentNotificationTreshold)
		{
			return;
		}
		
		//build the pending intent that goes off when the notification is pressed
		Intent resultIntent = new Intent(context, MainActivity.class);
		// Tapping the notification opens MainActivity, and auto-cancel removes it on tap.
		PendingIntent pending = PendingIntent.getActivity(context, 0, resultIntent,	0);

		Notification.Builder notifBuilder = new Notification.Builder(context);
		notifBuilder.setContentTitle(context.getString(R.string.notif_low_current_title))
		.setContentText(context.getString(R.string.notif_low_current_text, lowCurrentNotificationTreshold))
		.setTicker(context.getString(R.string.notif_low_current_title))
		.setSmallIcon(R.mipmap.ic_notif)
		.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
		.setAutoCancel(true).setContentIntent(pending);

		final Notification notif = this.buildNotification(notifBuilder, true);

		NotificationManager mNotifyMgr =  (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The id must stay 1338, because handleUpdate cancels by that same id.
		mNotifyMgr.notify(1338, notif);
		
		notificationShown = true;
	}
	
	/**
	 * Decides which parts to refresh, refreshes them, and stops the service unless something was
	 * scheduled and power is still connected.
	 */
	public void handleUpdate(Intent intent) 
	{
		Boolean use_accurate_current = settings.isModelDetectOverride();
		if(this.currentReader==null || lastState!= use_accurate_current )
		{
			currentReader = new CurrentReader(!use_accurate_current); // if use_accurate_current is true, then the app is not
																	// supposed to read the current from the file system
			lastState = use_accurate_current;
		}
		
		Boolean update_widget = false;
		Boolean usb_plugged_in = CurrentReader.isPluggedIn(this);
		
		Boolean updateWidgets = false;
		Boolean updateNotifications = false;
		int target;

		// A null intent, which START_STICKY delivers when the system restarts the service, or
		// missing extras fall through to target 0, which refreshes everything.
		if(intent!=null)
		{
			try
			{
				Bundle e = intent.getExtras();
				if (e != null)
				{
					target = e.getInt("EXTRA_UPDATE_TARGET", 0);
				}
				else
				{
					target = 0;
				}
			}catch (Exception e) {
				Log.v("DataUpdatesService", e.getMessage());
				target = 0;
			}
		}
		else
		{
			target = 0;
		}

		// 1: widgets only, 2: notification/chathead only, anything else: both
		switch(target)
		{
		case 1: updateWidgets = true; break;
		case 2: updateNotifications = true; break;
		default: updateWidgets = true; updateNotifications = true; break;
		}

		if(updateWidgets)
		{
			// |= stays true if either path scheduled work.
			update_widget |= scheduleWidgetUpdate(usb_plugged_in);
		}
		if(updateNotifications)
		{
			update_widget |= this.scheduleNotificationUpdate(usb_plugged_in);
		}
		
		// & on the two Booleans is a plain logical and. Example: plugged in, widget frequency 0,
		// and every notification kind and the overlay disabled gives false & true, so the service
		// stops. Once power is unplugged it always stops, even if a widget refresh was just
		// posted.
		if( !(update_widget & usb_plugged_in) )
		{
	        Log.v("DataUpdatesService", "Service going down");
	        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	        if(notificationShown)
	        {
	            if (notificationManager != null)
	        		notificationManager.cancel(1338);
	        }
	        notificationShown = false; //clear the flag 
	        updateChatHead(false); // remove the overlay, since no later run of this service holds it
			stopSelf();
		}
	}
	
	/**
	 * Start-only service; binding is not supported.
	 */
	@Override
	public IBinder onBind(Intent intent) 
	{
		return null;
	}
	
	/**
	 * Preferences and settings are reloaded on every start so handleUpdate sees the latest values;
	 * START_STICKY asks the system to recreate the service after it is killed.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		prefs = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
		settings = new AppSettings(this.getBaseContext());
		handleUpdate(intent);
		return START_STICKY;
	}
	
	/**
	 * The position is stored as "x,y" by saveChatHeadPosition. With nothing stored, it defaults to
	 * the horizontal centre of the default display at the top edge, e.g. x = 540 on a
	 * 1080-pixel-wide screen. Numbers that fail to parse fall back to 0,0.
	 */
	protected Point getChatHeadPosition()
	{
		String point_string = prefs.getString(MainSettingsActivity.chatheadPositionPref, "");
		Log.d("DataUpdatesService", "ChatHead position : " + point_string);
		Point point = new Point();
		Display display;
		
		if(point_string.isEmpty())
		{
			WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
			display = wm.getDefaultDisplay();
			
			display.getSize(point);
			point.x= point.x/2;
			point.y = 0;		
		}else
		{
			String[] coords = point_string.split(",");
			try
			{
				point.x = Integer.parseInt(coords[0]);
				point.y = Integer.parseInt(coords[1]);
			}catch (NumberFormatException e) {
				point.x = 0;
				point.y = 0;
			}
		}
		
		return point;
	}
	
	protected Boolean isPersistNotificationEnabled()
	{
		Boolean persist_notification = false;
		try
		{
			persist_notification = prefs.getBoolean(MainSettingsActivity.persistNotificationEnabledPref, 
					getResources().getBoolean(R.bool.persist_notification_enabled_pref_default));
			Log.d("DataUpdatesService", "Persist Notif enabled: " + persist_notification);
		} catch (NumberFormatException e) {
			Log.e("DataUpdatesService","PersistentNotificationEnabled: Not bool");
		}

		return persist_notification; 
	}
	
	/**
	 * Reads the chosen notification field index from a string preference, yielding 0 on a
	 * non-numeric value.
	 */
	protected Integer getNotificationField()
	{
		Integer notification_field = 0;
		try
		{
			Resources resources=getResources();
			notification_field = Integer.parseInt(prefs.getString(MainSettingsActivity.notificationFieldPref, 
					resources.getString(R.string.notification_field_pref_default)));
		} catch (NumberFormatException e) {
			Log.e("DataUpdatesService","NotificationDisplayField: Not int");
		}

		return notification_field;
	}
	
	/**
	 * Returns true only when a NotificationRunnable was posted, which tells
	 * scheduleNotificationUpdate to set the next alarm. With show false it returns at once without
	 * touching anything. With both notification kinds disabled, it leaves foreground state and
	 * removes its notification when foreground is set.
	 */
	protected Boolean updateNotification(Boolean show)
	{
		Boolean updated = false;
		Log.v("DataUpdatesService", "Updating notification");
		if(!show)
		{
			return false;
		}
		
		Boolean persist_notification_enabled = isPersistNotificationEnabled();
		
		Boolean low_current_notification_enabled = isLowCurrentNotificationEnabled();

		if(!persist_notification_enabled && !low_current_notification_enabled)
		{
			if(foreground)
			{
				this.stopForeground(true);
			}
			return false;
		}
		
		Handler refreshHandler = new Handler();
		refreshHandler.postDelayed(new NotificationRunnable(this, this, low_current_notification_enabled, persist_notification_enabled), 1000);
		updated = true;

		return updated;
	}
	
	/**
	 * Seconds between notification and overlay refreshes, or 0 when the stored value is not
	 * numeric.
	 */
	protected Integer getNotificationUpdateFreq()
	{
		Integer upd_freq = 0;
		try
		{
			Resources resources=getResources();
			upd_freq = Integer.parseInt(prefs.getString(MainSettingsActivity.notificationUpdateFreqPref, 
					resources.getString(R.string.notification_update_freq_pref_default)));
			Log.d("DataUpdatesService", "Notif freq: " + upd_freq);
		} catch (NumberFormatException e) {
			Log.e("DataUpdatesService","NotificationUpdateFreq: Not int");
		}

		return upd_freq;
	}
	
	/**
	 * Both updates run on every call, since |= does not short-circuit, so the overlay is added,
	 * refreshed or removed regardless of the notification result. Example: a frequency of "5"
	 * restarts the service with target 2 after 5000 ms, while 0 sets the alarm for the current
	 * time.
	 */
	protected Boolean scheduleNotificationUpdate(Boolean schedule)
	{
		Boolean timed_notification = false;
		timed_notification |= this.updateNotification(schedule);
		timed_notification |= this.updateChatHead(schedule);
		
		if(timed_notification)
		{		
			Integer update_freq_ms = getNotificationUpdateFreq()*1000;
			
			Intent updIntent = new Intent(this, DataUpdatesService.class);
			updIntent.putExtra("EXTRA_UPDATE_TARGET", 2);
			// Request code 2 keeps this alarm's PendingIntent separate from the widget alarm's.
			PendingIntent pendingIntent = PendingIntent.getService(this, 2, updIntent, 0);

			AlarmManager alarm = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
			alarm.set(AlarmManager.ELAPSED_REALTIME,
					SystemClock.elapsedRealtime() + update_freq_ms, pendingIntent);
			Log.v("DataUpdatesService", "Notif/chathead alarm set: " + update_freq_ms);
		}

		return timed_notification;
	}
	
	/**
	 * Removes the overlay when it is hidden or disabled; otherwise adds it once and, on each call,
	 * posts a WidgetValueRunnable to refresh its contents after a second.
	 */
	protected Boolean updateChatHead(Boolean show)
	{
		Boolean updated = false;
		
		Log.v("DataUpdatesService", "Updating chathead");
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Boolean chathead_enabled = isChatHeadEnabled();

		if(!show || !chathead_enabled)
		{
			if(chatHeadView!=null)
			{
				wm.removeView(chatHeadView);
				chatHeadView = null;
			}
			return false;
		}

		if(chatHeadView == null)
		{		
			LayoutInflater inflater = LayoutInflater.from(this);
			chatHeadView = inflater.inflate(R.layout.notification_chat_head, null);
			
			// The overlay sits above other apps; FLAG_NOT_FOCUSABLE and FLAG_NOT_TOUCH_MODAL let
			// key events and touches outside it reach the app beneath.
			WindowManager.LayoutParams mParams = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT, 
					WindowManager.LayoutParams.WRAP_CONTENT, 
					WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
					PixelFormat.TRANSLUCENT);
			
			Point chathead_point = getChatHeadPosition();
			// With TOP|LEFT gravity, x and y are offsets from the screen's top-left corner, the
			// same frame used for the stored position.
			mParams.gravity = Gravity.TOP | Gravity.LEFT;
			mParams.x= chathead_point.x;
			mParams.y= chathead_point.y;
			chatHeadView.setVisibility(View.INVISIBLE);
			// add the view to the window
			wm.addView(chatHeadView, mParams);
			chatHeadView.setOnTouchListener(new WidgetTouchListener(this, mParams, wm));
		}

		if(chatHeadView != null)
		{
			Handler refreshHandler = new Handler();
			refreshHandler.postDelayed(new WidgetValueRunnable(this, this, chatHeadView), 1000);
			updated = true;
		}

		return updated;
	}
	
	protected Boolean isChatHeadEnabled()
	{
		Boolean chathead_enabled = false;
		try
		{
			chathead_enabled = prefs.getBoolean(MainSettingsActivity.chatheadEnabledPref, 
					getResources().getBoolean(R.bool.chathead_enabled_pref_default));
			Log.d("DataUpdatesService", "Chathead enabled: " + chathead_enabled);
		} catch (NumberFormatException e) {
			Log.e("DataUpdatesService","ChatHeadEnabled: Not bool");
		}

		return chathead_enabled;
	}

	/**
	 * Writes "x,y" in the format getChatHeadPosition parses; commit() writes synchronously.
	 */
	protected void saveChatHeadPosition(Point position)
	{
		String point_string = position.x + "," + position.y;
		Log.d("DataUpdatesService", "Saving ChatHead position : " + point_string);

		SharedPreferences.Editor preferencesEditor = prefs.edit();
		preferencesEditor.putString(MainSettingsActivity.chatheadPositionPref, point_string);
		preferencesEditor.commit();
	}
	
	/**
	 * A non-numeric value yields 0, which showLowCurrentNotification treats as disabled.
	 */
	protected Integer getLowCurrentThreshold()
	{
		Integer threshold = 0;
		try
		{
			Resources resources=getResources();
			threshold = Integer.parseInt(prefs.getString(
					MainSettingsActivity.lowCurrentNotificationThresholdPref, 
					resources.getString(R.string.low_current_notification_threshold_pref_default)));
			Log.d("DataUpdatesService", "Low current notif threshold : " + threshold);
		} catch (NumberFormatException e) {
			Log.e("DataUpdatesService", "LowCurrentNotificationThreshold: Not int");
		}

		return threshold;
	}
	
	protected Boolean isLowCurrentNotificationEnabled()
	{
		Boolean low_current_notification_enabled = false;
		try
		{
			low_current_notification_enabled = prefs.getBoolean(
					MainSettingsActivity.lowCurrentNotificationEnabledPref, 
					getResources().getBoolean(R.bool.low_current_notification_enabled_pref_default));
			Log.d("DataUpdatesService", "Low current notif enabled : " + low_current_notification_enabled);
		} catch (NumberFormatException e) {
			Log.e("DataUpdatesService", "LowCurrentNotificationEnabled: Not int");
		}

		return low_current_notification_enabled;
	}
	
	/**
	 * Non-null exactly while this service has the overlay attached to the window manager.
	 */
	View chatHeadView = null;
}
