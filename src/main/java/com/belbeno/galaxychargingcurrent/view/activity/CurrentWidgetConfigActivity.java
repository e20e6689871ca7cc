package com.belbeno.galaxychargingcurrent.view.activity;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.belbeno.galaxychargingcurrent.R;
import com.belbeno.galaxychargingcurrent.model.WidgetProvider;

// Handles the widget creation process
public class CurrentWidgetConfigActivity extends AppCompatActivity {

	/**
	 * Stays INVALID_APPWIDGET_ID unless the launching intent carries an id. In that case onCreate
	 * calls finish().
	 */
	protected int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	
	/**
	 * Stores the spinner position under "WidgetField" in the same preferences file that
	 * WidgetService reads. With nothing selected, position 0 is stored.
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
	    
		// bt_create_widget calls createWidget
		ButterKnife.bind(this);
	}

	/**
	 * Confirm button of the widget setup screen.
	 */
	void createWidget() {
        // When the button is clicked, save the field
        saveWidgetField();

        // It is the responsibility of the configuration activity to update the app widget
        WidgetProvider.sendUpdate(this, widgetId);

        // Make sure we pass back the original appWidgetId
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // Without RESULT_OK and the widget id, the host treats setup as cancelled and drops the
        // widget.
        setResult(RESULT_OK, resultValue);
        finish();
	}
}
