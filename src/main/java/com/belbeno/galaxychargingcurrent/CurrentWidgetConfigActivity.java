package com.belbeno.galaxychargingcurrent;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

// Handles the widget creation process
public class CurrentWidgetConfigActivity extends AppCompatActivity {

	/**
	 * Stays INVALID_APPWIDGET_ID unless the launching intent carries an id. In that case onCreate
	 * calls finish().
	 */
	protected int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	
	/**
	 * Stores the spinner position under "WidgetField" in the same preferences file that
	 * SimpleWidgetService reads. With nothing selected, position 0 is stored.
	 */
	final void saveWidgetField()
	{
		Spinner spn_field = (Spinner) findViewById(R.id.spn_field);
        int fieldId = spn_field.getSelectedItemPosition();
        if(fieldId==AdapterView.INVALID_POSITION){
        	fieldId = 0;
        }
		// save this field to shared prefs
		SharedPreferences prefs = getSharedPreferences("com.belbeno.galaxychargingcurrent_widget_preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor preferencesEditor = prefs.edit();
		preferencesEditor.putInt("WidgetField", fieldId);
		preferencesEditor.commit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setTheme(R.style.AppTheme);
	    // Set the result to CANCELED, if user does not complete widget creation. This will cause the widget host to cancel out of the widget placement.
	    setResult(RESULT_CANCELED);
	    setContentView(R.layout.current_widget_config);
	    Toolbar actionbar = (Toolbar) findViewById(R.id.actionbar);
	    setSupportActionBar(actionbar);
	    
	    // Determine which widget is being configured
	    Bundle extras = getIntent().getExtras();
	    if (extras != null) {
	        widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
	    }
	    // If no widget ID was passed in, exit now
	    if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
	        finish();
	    }
	    
		Button bt_create_widget = (Button) findViewById(R.id.bt_create_widget);
		bt_create_widget.setOnClickListener(createWidgetListener);
	}

	/**
	 * Built by a field initializer, so it exists before onCreate runs and holds a reference to
	 * this activity.
	 */
	private View.OnClickListener createWidgetListener = new WidgetConfigClickListener(this);
}
