/*
 * Shows device-specific help: a spinner lists devices from a string-array resource, and each
 * selection formats the matching help string into a scrollable text view.
 */
package com.belbeno.galaxychargingcurrent;

import android.content.res.Resources;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

public class HelpActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		Toolbar actionbar = (Toolbar) findViewById(R.id.actionbar);
	    setSupportActionBar(actionbar);
	    
	    Spinner spinner = (Spinner) findViewById(R.id.device_spinner);
	    
	    //Create and apply an ArrayAdapter using the appropriate item layout
	    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
	            R.array.help_devices_array, android.R.layout.simple_spinner_item);
	    //Specify the layout to use when the list of choices appears
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	  //Apply the adapter to the spinner
	    spinner.setAdapter(adapter);
	    
	    //Set the listener, to perform actions based on item selection
	    spinner.setOnItemSelectedListener(this);
	    
	    TextView help_text = (TextView) findViewById(R.id.help_text_view);
	    // ScrollingMovementMethod lets the long help text scroll inside the TextView itself.
	    help_text.setMovementMethod(new ScrollingMovementMethod());
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating a menu, so the action bar shows no menu items.
		return true;
	}
	/**
	 * Chooses the help template by the selected label's text, so labels in the array must match
	 * these literals exactly; anything else gets the generic help. The Galaxy S3 and Note 2 share
	 * one template filled with the device name and three device-specific numbers, while the S4,
	 * Note 3 and S5 share another that takes only the name.
	 */
	@Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
    {
        // Show the help text for the selected device
        String selection = parent.getItemAtPosition(pos).toString();
        
        TextView help_text = (TextView) findViewById(R.id.help_text_view);
        // Resets the scroll so each new text starts at the top.
        help_text.scrollTo(0, 0);
        Resources res = this.getResources();
        
        if(selection.equals("Galaxy S3"))
        {
        	help_text.setText(
        			String.format(
        					res.getString(R.string.help_s3),
        					selection,999,466,1000)
        			);
        }else if(selection.equals("Galaxy Note 2"))
        {
        	help_text.setText(
        			String.format(
        					res.getString(R.string.help_s3),
        					selection,1689,466,2000)
        			);
        }else if(selection.equals("Galaxy S4") || 
        		 selection.equals("Galaxy Note 3") ||
        		 selection.equals("Galaxy S5"))
        {
        	help_text.setText(
        			String.format(
        					res.getString(R.string.help_s4),
        					selection)
        			);
        }else
        {
        	help_text.setText(
        				res.getString(R.string.help_other)
        			);
        }
    }
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Defers to the base class.
		return super.onOptionsItemSelected(item);
	}
}
