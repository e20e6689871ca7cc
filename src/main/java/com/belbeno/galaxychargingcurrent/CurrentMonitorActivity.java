/*
 * Main screen that shows the live charging current, battery level, status and temperature.
 * Preferences are loaded before the theme is chosen; onCreate then wires the views, builds a
 * CurrentReader and fills the now, average and max rows. A java.util.Timer ticks once a second
 * and, through TemperatureTimerTask and UpdateUiRunnable, rereads the currents on the UI thread.
 * BatteryStatusReceiver fills in the level, status and temperature from battery broadcasts. The
 * timer and receiver start in onResume and stop in onPause, and changed settings are applied in
 * onActivityResult.
 */
package com.belbeno.galaxychargingcurrent;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belbeno.galaxychargingcurrent.model.AppSettings;

import java.util.Timer;

public class CurrentMonitorActivity extends AppCompatActivity {

    protected AppSettings appPrefs;
    protected CurrentReader currentReader;
    /**
     * Package-private so BatteryStatusReceiver can write the status line and level bar directly.
     */
    TextView statusText;
    ProgressBar progressBar;
    private TextView tempText;
    /**
     * Compared only against "F"; any other value is shown as Celsius. TempToggleListener flips it
     * and saves it.
     */
    protected String tempUnit;

    // status variables
    protected Boolean lightTheme = false;
    protected int refreshCount = 0;
    /**
     * Degrees Celsius as last set by BatteryStatusReceiver; it stays 0 until the first battery
     * broadcast arrives.
     */
    protected float temperature = 0;
    protected Boolean modelOverride = false;
    protected Boolean autoUpdate = true;

    /**
     * Replaced on every scheduleUpdates(true) call, because a cancelled Timer cannot schedule new
     * tasks.
     */
    protected Timer timer = new Timer();

    private BroadcastReceiver batteryReceiver = new BatteryStatusReceiver(this);

    private void registerBatteryReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        this.registerReceiver(this.batteryReceiver, filter);
    }

    /**
     * Always cancels the running timer first, so calling this from both onCreate and onResume
     * leaves at most one task running. With enable true, a fresh timer fires every 1000 ms after a
     * 1000 ms delay.
     */
    protected void scheduleUpdates(Boolean enable) {
        this.timer.cancel();
        this.timer.purge();

        if (enable) {
            this.timer = new Timer();
            this.timer.scheduleAtFixedRate(new TemperatureTimerTask(this), 1000, 1000);
        }
    }

    protected void loadPreferences() {
        // Must run before the theme is set in onCreate, since lightTheme decides which style is
        // applied.
        this.appPrefs = new AppSettings(this.getBaseContext());

        this.lightTheme = this.appPrefs.isLightTheme();
        this.refreshCount = this.appPrefs.getClickCount();
        this.autoUpdate = this.appPrefs.isAutoRefreshEnabled();
        this.tempUnit = this.appPrefs.getTempUnit();
        this.modelOverride = this.appPrefs.isModelDetectOverride();
    }

    protected void tintProgressBars() {
        TypedValue typedValue = new TypedValue();
        // Reads colorAccent from the current theme, and getColor falls back to 0 when the
        // attribute is missing. The array is recycled right after the read.
        TypedArray a = obtainStyledAttributes(typedValue.data, new int[]{R.attr.colorAccent});
        int color = a.getColor(0, 0);
        a.recycle();

        // Both the indeterminate and the determinate drawables are tinted; onCreate calls this
        // only below Lollipop.
        this.progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        this.progressBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    protected View.OnClickListener refreshListener = new RefreshClickListener(this);

    protected void tintTempImage() {
        TypedValue typedValue = new TypedValue();
        TypedArray a = this.obtainStyledAttributes(typedValue.data, new int[]{R.attr.colorAccent});
        int color = a.getColor(0, 0);
        a.recycle();

        ImageView image = ((ImageView) this.findViewById(R.id.termo_image));
        image.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    protected View.OnClickListener tempListener = new TempToggleListener(this);

    protected void updateTemperature() {
        float temp = this.temperature;

        String strTemp;
        // Converts from Celsius only for display. For example, 31.5 gives round(32 + 56.7) = 89ºF,
        // or round(31.5) = 32ºC.
        if (tempUnit.compareTo("F") == 0)
            strTemp = (int) Math.round(32 + (temp * 9 / 5)) + "\u00baF";
        else
            strTemp = (int) Math.round(temp) + "\u00baC";

        this.tempText.setText(strTemp);
    }

    // increments the refresh counter and refreshes the current values
    protected void bumpRefreshCount() {
        // Counts manual refreshes up to 9999 and saves each increment; past that, the counter is
        // set back to 1000 in memory only.
        if (this.refreshCount < 9999) {
            this.refreshCount++;
            this.appPrefs.setClickCount(this.refreshCount);
        } else {
            this.refreshCount = 1000;
        }
        // A refresh happens on every click, whether or not the counter advanced.
        this.updateCurrentDisplay();
    }

    protected void updateCurrentDisplay() {
        // UI refresh stuff

        // 2 = current_now, 1 = current_avg, 0 = current_max
        String now = this.currentReader.formatCurrent(2, true, this);
        String avg = this.currentReader.formatCurrent(1, true, this);
        String max = this.currentReader.formatCurrent(0, true, this);

        View viewMax = this.findViewById(R.id.current_max);
        View viewNow = this.findViewById(R.id.current_now);
        View viewAvg = this.findViewById(R.id.current_avg);

        if (now != null) {
            TextView viewNowText = (TextView) viewNow.findViewById(R.id.text);
            viewNowText.setText(now);
        } else
            viewNow.setVisibility(View.GONE);

        if (avg != null) {
            TextView viewAvgText = (TextView) viewAvg.findViewById(R.id.text);
            viewAvgText.setText(avg);
        } else
            viewAvg.setVisibility(View.GONE);

        if (max != null) {
            TextView viewMaxText = (TextView) viewMax.findViewById(R.id.text);
            viewMaxText.setText(max);
        } else
            viewMax.setVisibility(View.GONE);
    }

    /**
     * Called on return from the activity started with startActivityForResult. Settings are reread
     * and compared with the cached copies, and only changed ones are acted on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // check if theme changed
        if (this.appPrefs.isLightTheme() != this.lightTheme) {
            // restart activity so theme is applied
            Intent intent = getIntent();
            // Calling finish and then startActivity with the same intent rebuilds the screen, so
            // onCreate can apply the other theme before inflating views.
            finish();
            startActivity(intent);
        } else {
            Boolean refreshToAutoUpdate = this.appPrefs.isAutoRefreshEnabled();
            if (refreshToAutoUpdate != this.autoUpdate) {
                this.autoUpdate = refreshToAutoUpdate;
                // Starts or stops the timer to match the new setting.
                this.scheduleUpdates(this.autoUpdate);
            }
            Boolean modelOverride = this.appPrefs.isModelDetectOverride();
            if (modelOverride != this.modelOverride) {
                this.modelOverride = modelOverride;
                // A new reader rebuilds its path order, with auto-detection on exactly when the
                // override is off.
                this.currentReader = new CurrentReader(!this.modelOverride);
            }
            // The unit is reloaded unconditionally; the text changes on the next updateTemperature
            // call.
            this.tempUnit = this.appPrefs.getTempUnit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.loadPreferences();

        // setTheme has to come before super.onCreate and setContentView, or the inflated views
        // keep the default theme.
        if (this.lightTheme)
            this.setTheme(R.style.AppThemeLight);
        else
            this.setTheme(R.style.AppTheme);

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main_new);

        Toolbar toolbar = (Toolbar) findViewById(R.id.actionbar);
        this.setSupportActionBar(toolbar);

        this.progressBar = (ProgressBar) this.findViewById(R.id.batt_level_progressbar);
        this.statusText = (TextView) this.findViewById(R.id.batt_status_textview);
        this.tempText = (TextView) this.findViewById(R.id.batt_temp_textview);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            this.tintProgressBars();
        this.tintTempImage();

        Button refreshButton = (Button) this.findViewById(R.id.button_refresh);
        refreshButton.setOnClickListener(this.refreshListener);

        View tempLayout = this.findViewById(R.id.temp_layout);
        tempLayout.setOnClickListener(this.tempListener);

        TextView lblNow = (TextView) this.findViewById(R.id.current_now).findViewById(R.id.label);
        // Each label comes from display_fields at the same index used as that row's formatCurrent
        // type code, followed by a colon.
        lblNow.setText(this.getResources().getStringArray(R.array.display_fields)[2] + ":");
        TextView lblMax = (TextView) this.findViewById(R.id.current_max).findViewById(R.id.label);
        lblMax.setText(this.getResources().getStringArray(R.array.display_fields)[0] + ":");
        TextView lblAvg = (TextView) this.findViewById(R.id.current_avg).findViewById(R.id.label);
        lblAvg.setText(this.getResources().getStringArray(R.array.display_fields)[1] + ":");

        // Auto-detection is turned off when the user has enabled the model override.
        this.currentReader = new CurrentReader(!this.modelOverride);
        this.updateCurrentDisplay();
        // The timer starts here and again in onResume; scheduleUpdates cancels the old one each
        // time.
        this.scheduleUpdates(this.autoUpdate);

        // The hint appears only when the detected model prefers a path other than the first. It
        // appears at most once, since the flag is cleared right after showing.
        if (CurrentReader.hasCurrentOffset() && this.appPrefs.shouldShowModelDetectHint()) {
            AlertDialog.Builder popupBuilder = new AlertDialog.Builder(this);
            popupBuilder.setTitle(this.getString(R.string.suggestion));
            popupBuilder.setMessage(String.format(this.getString(R.string.model_detect_override_hint), this.getString(R.string.pref_model_det_override)));
            popupBuilder.setPositiveButton(R.string.got_it, null);
            popupBuilder.show();

            this.appPrefs.setShowModelDetectHint(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        this.getMenuInflater().inflate(R.menu.activity_main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so its task no longer posts work to a destroyed activity.
        this.scheduleUpdates(false);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_help) {

            // Uses request code 0; the result leads to the preference check in onActivityResult.
            startActivityForResult(new Intent(this, HelpActivity.class), 0);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // The timer and receiver are released here and recreated in onResume, so register and
        // unregister calls stay paired.
        this.scheduleUpdates(false);
        this.unregisterReceiver(this.batteryReceiver);
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        return true;
    }

    @Override
    protected void onResume() {
        this.scheduleUpdates(this.autoUpdate);
        // Battery-changed is a sticky broadcast, so the receiver gets the latest state soon after
        // registering and the status fills in without waiting for a change.
        this.registerBatteryReceiver();
        super.onResume();
    }
}
