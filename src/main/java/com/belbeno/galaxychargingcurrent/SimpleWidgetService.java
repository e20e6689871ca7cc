package com.belbeno.galaxychargingcurrent;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.widget.RemoteViews;

import com.belbeno.galaxychargingcurrent.model.AppSettings;
import com.belbeno.galaxychargingcurrent.model.WidgetProvider;

/**
 * IntentService: onHandleIntent runs on a worker thread, one intent at a time.
 */
public class SimpleWidgetService extends IntentService {
	
	private CurrentReader currentReader;
	private AppSettings settings;
	
	private Boolean lastState = false; //cached value to force redraw in case the model changes
	private int displayField = 0;
	/**
	 * Created with the service on the main thread. Posting to it runs the toast there, since the
	 * worker thread has no Looper.
	 */
	private Handler handler = new Handler();
	SharedPreferences prefs;
	
	public SimpleWidgetService(String name) {
		super(name);
	}
	
	/**
	 * Services are instantiated through their no-argument constructor.
	 */
	public SimpleWidgetService() {
		this("GalaxyChargingCurrent_WidgetService");
	}
	
	private String getDisplayFieldName()
	{
		String[] display_fields = getResources().getStringArray(R.array.display_fields);
		
		// The stored "WidgetField" must be a valid index into display_fields.
		return display_fields[displayField];
	}
	
	private void updateAllWidgets(AppWidgetManager appWidgetManager)
	{
		ComponentName widgetProvider = new ComponentName(this, WidgetProvider.class);
		int[] widgetIds = appWidgetManager.getAppWidgetIds(widgetProvider);
		for (int widgetid : widgetIds) 
		{
			updateWidget(appWidgetManager, widgetid);
		}
	}
	
	private void updateWidget(AppWidgetManager appWidgetManager, int widgetId)
	{
		int new_displayField = 0;
		// onStart normally sets prefs; this covers the case where it is still null.
		if(prefs==null) prefs = getApplicationContext().getSharedPreferences("com.belbeno.galaxychargingcurrent_widget_preferences", Context.MODE_PRIVATE);
		if(prefs!=null)
		{
			// All widgets share one "WidgetField" key, so every widget shows the field chosen most
			// recently.
			new_displayField = prefs.getInt("WidgetField",0);
		}
		
		displayField = new_displayField;
		
		if(this.settings==null)
		{
			this.settings = new AppSettings(this.getApplicationContext());
		}
		
		Boolean use_accurate_current = settings.isModelDetectOverride();
		if(this.currentReader==null || this.lastState!= use_accurate_current)
		{
			this.currentReader = new CurrentReader(!use_accurate_current); // if use_accurate_current is true, then the app is not
																	// supposed to read the current from the file system
			this.lastState = use_accurate_current;
		}
		
		RemoteViews widgetViews = new RemoteViews(getPackageName(), R.layout.widget_layout);
		
		widgetViews.setTextViewText(R.id.tv_widget_label, getDisplayFieldName());
		widgetViews.setTextViewText(R.id.tv_widget_value, currentReader.formatCurrent(displayField, false, this));
		
		// When user clicks on widget, update it
		setClickIntent(widgetViews, widgetId);
		
		appWidgetManager.updateAppWidget(widgetId, widgetViews);
	}
	
	private void setClickIntent(RemoteViews widgetViews, int widgetId)
	{
		// Register an onClickListener
		Intent clickIntent = new Intent(this, this.getClass());
		
		// Use content URI to ensure each instance of widget has its own data, 
		// without interference from each other
		clickIntent.setData(Uri.parse("content://"+getPackageName()+"/update_widget/widget_id/"+widgetId));
		
		// This is needed to make sure that the widget ID is available in the Activity/Service being started
		clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		
		// action 1: widget was clicked
		clickIntent.putExtra("WidgetAction", 1);
		
		// Every widget uses request code 0. The distinct data URI keeps their PendingIntents
		// apart, and FLAG_UPDATE_CURRENT refreshes the extras.
		PendingIntent pendingIntent = PendingIntent.getService(this, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		widgetViews.setOnClickPendingIntent(R.id.widget_layout_id, pendingIntent); 


	}

	@Override
	protected void onHandleIntent(Intent widgetIntent) {
		
		// The Intent is received and processed here as a normal Intent; IntentService
        // will receive the Intent and handle the Intent, and add it to a queue to be processed 
		
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
		// Intents without a widget id, such as alarms, update every widget.
		int widgetId = widgetIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		int widgetAction = widgetIntent.getIntExtra("WidgetAction", 0);
		
		// Update specific widget, or get a list of all the widgets and act on them.
		if (widgetId!=AppWidgetManager.INVALID_APPWIDGET_ID)
		{
			updateWidget(appWidgetManager, widgetId);
		}
		else
		{
			updateAllWidgets(appWidgetManager);
		}
		
		// Respond based on widgetAction
        switch (widgetAction)
        {
        	case 1:
        		// Only click intents from setClickIntent carry action 1.
        		handler.post(new ToastRunnable(this)); //call post() so that we can display a toast
        		break;
        	default:
        }
		
	}
	
    @Override
    public void onStart(Intent intent, int startId)
    {
        super.onStart(intent, startId);
        prefs = getApplicationContext().getSharedPreferences("com.belbeno.galaxychargingcurrent_widget_preferences", Context.MODE_PRIVATE);
    }
}
