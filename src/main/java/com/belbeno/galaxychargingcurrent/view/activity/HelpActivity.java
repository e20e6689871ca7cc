/*
 * Help screen where a spinner of device names from help_devices_array picks which help text fills
 * a scrollable text view. Selecting an item calls onItemSelected, which formats help_s3 or help_s4
 * with the device name. Any other name gets help_other.
 */
package com.belbeno.galaxychargingcurrent.view.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belbeno.galaxychargingcurrent.R;

public class HelpActivity extends AppCompatActivity
        implements AdapterView.OnItemSelectedListener
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help);

        Toolbar toolbar = (Toolbar) findViewById(R.id.actionbar);
        setSupportActionBar(toolbar);

        Spinner spinner = (Spinner) findViewById(R.id.device_spinner);
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter
                .createFromResource(this,
                        R.array.help_devices_array, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        spinner.setAdapter(adapter);
        // A Spinner reports its initial selection once it has an adapter and listener, so the text
        // view gets filled without user action.
        spinner.setOnItemSelectedListener(this);

        TextView tv = (TextView) findViewById(R.id.help_text_view);
        // Lets the text view scroll on its own; onItemSelected returns it to the top before each
        // new text.
        tv.setMovementMethod(new ScrollingMovementMethod());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returns true without inflating anything, so the action bar shows no menu items here.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id)
    {
        // Branches compare the displayed strings, so renaming an entry in help_devices_array sends
        // that device to help_other.
        String selectedDeviceStr = parent.getItemAtPosition(position).toString();

        TextView tv = (TextView) findViewById(R.id.help_text_view);
        tv.scrollTo(0, 0);

        Resources res = getResources();
        if (selectedDeviceStr.equals("Galaxy S3"))
        {
            // Galaxy S3 and Galaxy Note 2 share help_s3 and differ only in the three numeric
            // format arguments.
            tv.setText(String.format(res.getString(R.string.help_s3),
                    selectedDeviceStr, 999, 466, 1000));
        }
        else if (selectedDeviceStr.equals("Galaxy Note 2"))
        {
            tv.setText(String.format(res.getString(R.string.help_s3),
                    selectedDeviceStr, 1689, 466, 2000));
        }
        else if (selectedDeviceStr.equals("Galaxy S4") ||
                selectedDeviceStr.equals("Galaxy Note 3") ||
                selectedDeviceStr.equals("Galaxy S5"))
        {
            // These three models share help_s4, formatted with the device name alone.
            tv.setText(String.format(res.getString(R.string.help_s4),
                    selectedDeviceStr));
        }
        else
        {
            tv.setText(res.getString(R.string.help_other));
        }
    }

    /**
     * Leaves the current help text in place.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
    }
}
