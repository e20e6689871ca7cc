/*
 * Main screen that shows live charging-current figures, battery level, status and temperature, and
 * hosts the rating and root-access banners. onCreate injects dependencies and runs initState
 * before the theme is set. Battery broadcasts feed the status text, progress bar and temperature.
 * A one-second Timer or the refresh button calls updateCurrentViews, which pulls now, average and
 * max text from the ChargeMonitor. onResume starts the timer and receiver and onPause stops them.
 * onActivityResult re-reads settings when the help, log or settings screens return. Subclasses
 * hook in through onVersionChanged and onRefresh.
 */
package com.belbeno.galaxychargingcurrent.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.belbeno.galaxychargingcurrent.App;
import com.belbeno.galaxychargingcurrent.AppRater;
import com.belbeno.galaxychargingcurrent.R;
import com.belbeno.galaxychargingcurrent.model.AppSettings;
import com.belbeno.galaxychargingcurrent.model.ChargeMonitor;
import com.belbeno.galaxychargingcurrent.model.DataUpdatesService;
import com.belbeno.galaxychargingcurrent.view.RatingRequest;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

public class BaseMainActivity extends AppCompatActivity
{
    /**
     * Bound to R.id.rating_request and R.id.root_request by ButterKnife.bind in onCreate, and null
     * before that call.
     */
    RatingRequest _ratingRequest;
    View _rootRequestView;

    private static final String TAG =
            BaseMainActivity.class.getName();
    private ProgressBar batteryProgressBar;
    private TextView statusTextView;
    private TextView tempTextView;

    /**
     * Theme chosen at creation; onActivityResult compares it with the stored setting to decide
     * whether to restart the activity.
     */
    protected Boolean lightTheme = false;
    /**
     * Count of refresh clicks, mirrored to settings by onRefresh and read by subclasses to time
     * tips and rating prompts.
     */
    protected int clickCount = 0;
    /**
     * Degrees Celsius from the last battery broadcast, kept so updateTemperatureText can redraw it
     * when the unit is toggled without waiting for another broadcast.
     */
    protected float temperature = 0;
    protected Boolean autoRefresh = true;
    /**
     * A cancelled Timer cannot be scheduled again, so scheduleRefresh replaces this instance each
     * time it turns refreshing on.
     */
    protected Timer refreshTimer = new Timer();
    /**
     * Set by initState when more than two whole days have passed since the stored last-run date.
     */
    protected Boolean ratingDue = false;
    /**
     * Guards unregisterReceiver in onPause, which throws if the receiver is not registered.
     */
    Boolean receiverRegistered = false;
    /**
     * Any value other than "F" is displayed as Celsius.
     */
    protected String tempUnit;

    @Inject
    protected ChargeMonitor stats;
    @Inject
    protected AppSettings settings;

    @Override
    protected void onDestroy()
    {
        // Stops the timer thread so it no longer posts view updates to a destroyed activity.
        scheduleRefresh(false);
        super.onDestroy();
    }

    private void registerBatteryReceiver()
    {
        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current battery state to
        // onReceive at once instead of waiting for the next change.
        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryReceiver, batteryFilter);
        receiverRegistered = true;
    }

    private BroadcastReceiver batteryReceiver = new BroadcastReceiver()
    {

        public void onReceive(Context ctxt, Intent intent)
        {
            // The extra is in tenths of a degree Celsius, e.g. 315 becomes 31.5; a missing extra
            // gives -0.1.
            temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1) /
                    10f;
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

            // Stays -1 when level or scale is missing or scale is zero, so the text then ends in
            // "-1%". Example: level 45, scale 100 gives 45; level 3, scale 4 gives 300 / 4 = 75.
            int percent = -1;
            if (level >= 0 && scale > 0)
            {
                percent = (level * 100) / scale;
            }

            // Unknown status codes leave an empty prefix, so only the percentage is shown.
            String statusStr = "";
            switch (status)
            {
                case BatteryManager.BATTERY_STATUS_CHARGING:
                    statusStr = getString(R.string.charging_label);
                    break;
                case BatteryManager.BATTERY_STATUS_DISCHARGING:
                    statusStr = getString(R.string.discharging_label);
                    break;
                case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                    statusStr = getString(R.string.notcharging);
                    break;
                case BatteryManager.BATTERY_STATUS_FULL:
                    statusStr = getString(R.string.charged);
                    break;
            }
            statusTextView.setText(statusStr + percent + "%");
            batteryProgressBar.setProgress(percent);
            updateTemperatureText();
        }
    };

    /**
     * Must run after injection and before setTheme, since it loads the theme flag and the other
     * preferences the rest of onCreate uses.
     */
    protected void initState()
    {
        this.lightTheme = settings.isLightTheme();
        this.clickCount = settings.getClickCount();
        this.autoRefresh = settings.isAutoRefreshEnabled();
        this.tempUnit = settings.getTempUnit();
        stats.setRootEnabled(settings.isRootEnabled());

        int lastVersionRun = settings.getLastRunVersion();
        // Runs only when the stored value differs from 54. A stored value of 0 or less skips the
        // onVersionChanged hook but still stores 54. Either way the last-run date is reset, so the
        // rating countdown restarts.
        if (54 != lastVersionRun)
        {
            if (lastVersionRun > 0)
                onVersionChanged(lastVersionRun, 54);
            Log.v(TAG, "Updating stored LastRunVersion " + Integer.toString
                    (lastVersionRun) + " -> " +
                    Integer.toString(54));
            settings.setLastRunVersion(54);
            settings.updateLastRunDate();
        }
        Date savedTime = settings.getLastRunDate();
        Date now = new Date(System.currentTimeMillis());
        long millis = now.getTime() - savedTime.getTime();
        // Integer division by 86,400,000 ms truncates: 3 days 5 hours gives 3 (rating due), 2 days
        // 23 hours gives 2 (not due). A clock set earlier than the saved date gives a negative
        // count, which is also not due.
        long daysSinceFirstRun = millis / (1000 * 60 * 60 * 24);
        this.ratingDue = (daysSinceFirstRun > 2);
        Log.v(TAG, "Time since last version run:" +
                Long.toString(daysSinceFirstRun));
    }

    /**
     * Hook called from initState, before super.onCreate and the layout, with the previous stored
     * value and 54; it does nothing here.
     */
    protected void onVersionChanged(int oldVer, int newVer)
    {

    }

    /**
     * Cancels any running timer first, so the calls from onCreate and then onResume still leave a
     * single timer. With true, a new Timer fires after one second and then every second at a fixed
     * rate. Its task runs on the timer thread and hands off to the UI thread because
     * updateCurrentViews touches views. With false, the timer is left cancelled.
     */
    protected void scheduleRefresh(Boolean state)
    {
        refreshTimer.cancel();
        refreshTimer.purge();
        if (state)
        {
            refreshTimer = new Timer();
            refreshTimer.scheduleAtFixedRate(new TimerTask()
            {
                @Override
                public void run()
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            updateCurrentViews();
                        }
                    });
                }
            }, 1000, 1000);
        }
    }

    protected void maybeShowRatingRequest()
    {
        // Skips while the root-access banner is showing, until ratingDue is set, and once the user
        // has answered with Rate or No.
        if (_rootRequestView.getVisibility() != View.VISIBLE && ratingDue && !settings.isRatingAnswered())
        { //ignore if "root enabler" is active or if user has already gave
            // his rating
            showRatingRequest();
        }
    }

    /**
     * Counts clicks up to 9999. The click after that sets the in-memory count to 1000 without
     * saving it, so the stored count stays at 9999.
     */
    protected void onRefresh()
    {
        if (clickCount < 9999)
        {
            clickCount++;
            settings.setClickCount(clickCount);
        }
        else
        {
            clickCount = 1000;
        }

        updateCurrentViews();

    }

    protected void updateCurrentViews()
    {
        // Indexes 2, 1 and 0 match the display_fields indexes used for the now, average and max
        // labels in onCreate.
        String nowStr = stats.getCurrentText(2, true);
        String avgStr = stats.getCurrentText(1, true);
        String maxStr = stats.getCurrentText(0, true);

        View maxView = findViewById(R.id.current_max);
        View nowView = findViewById(R.id.current_now);
        View avgView = findViewById(R.id.current_avg);

        // A null text hides the row; nothing here makes it visible again, so it stays hidden for
        // the activity's lifetime.
        if (nowStr != null)
            ((TextView) nowView.findViewById(R.id.text)).setText(nowStr);
        else
        {
            nowView.setVisibility(View.GONE);
        }

        if (avgStr != null)
            ((TextView) avgView.findViewById(R.id.text)).setText(avgStr);
        else
        {
            avgView.setVisibility(View.GONE);
        }

        if (maxStr != null)
            ((TextView) maxView.findViewById(R.id.text)).setText(maxStr);
        else
        {
            maxView.setVisibility(View.GONE);
        }

        // On a failed read the root setting is turned off and stored, and the root banner replaces
        // the rating banner.
        if (stats.hasReadFailed())
        { //reading failed: offer to enable root access
            settings.setRootEnabled(false);
            _rootRequestView.setVisibility(View.VISIBLE);
            _ratingRequest.setVisibility(View.GONE);
        }
    }

    protected View.OnClickListener refreshClickListener = new View
            .OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            onRefresh();
        }
    };

    protected View.OnClickListener enableRootListener = new View
            .OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Saves the choice, applies it to the monitor, re-reads the values at once, then tells
            // DataUpdatesService through EXTRA_ENABLE_ROOT.
            settings.setRootEnabled(true);
            stats.setRootEnabled(true);
            _rootRequestView.setVisibility(View.GONE);

            updateCurrentViews();

            Intent servIntent = new Intent(BaseMainActivity.this,
                    DataUpdatesService.class);
            servIntent.putExtra("EXTRA_ENABLE_ROOT", true);
            startService(servIntent);
        }
    };

    protected View.OnClickListener tempClickListener = new View
            .OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // "F" becomes "C" and any other value becomes "F"; the new unit is stored, then
            // redrawn from the cached temperature.
            tempUnit = tempUnit.compareTo("F") == 0 ? "C" : "F";
            settings.setTempUnit(tempUnit);
            updateTemperatureText();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        ((App)getApplication()).getAppComponent().inject(this);

        // Relies on the injection above. setTheme must come after initState and before
        // super.onCreate and setContentView for the chosen theme to apply.
        initState();
        setTheme((lightTheme) ? R.style.AppThemeLight : R.style.AppTheme);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // Fills _ratingRequest and _rootRequestView, which updateCurrentViews below uses.
        ButterKnife.bind(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.actionbar);
        setSupportActionBar(toolbar);

        batteryProgressBar =
                (ProgressBar) findViewById(R.id.batt_level_progressbar);
        statusTextView =
                (TextView) findViewById(R.id.batt_status_textview);
        tempTextView =
                (TextView) findViewById(R.id.batt_temp_textview);

        // Only devices before Lollipop get the manual progress-bar tint.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            tintProgressBar();

        tintTermoImage();

        Button refreshButton =
                (Button) findViewById(R.id.button_refresh);
        refreshButton.setOnClickListener(refreshClickListener);

        View tempLayout =
                findViewById(R.id.temp_layout);
        tempLayout.setOnClickListener(tempClickListener);

        Button oneClickRoot =
                (Button) findViewById(R.id.root_request).findViewById(R.id
                        .but_enable);
        oneClickRoot.setOnClickListener(enableRootListener);

        //configure views
        TextView now = (TextView) findViewById(R.id.current_now)
                .findViewById(R.id.label);
        // Labels come from display_fields: index 2 for now, 0 for max and 1 for average, the same
        // indexes updateCurrentViews passes to getCurrentText.
        now.setText(getResources().getStringArray(R.array
                .display_fields)[2] + ":");

        TextView max = (TextView) findViewById(R.id.current_max)
                .findViewById(R.id.label);
        max.setText(getResources().getStringArray(R.array
                .display_fields)[0] + ":");

        TextView avg = (TextView) findViewById(R.id.current_avg)
                .findViewById(R.id.label);
        avg.setText(getResources().getStringArray(R.array
                .display_fields)[1] + ":");

        updateCurrentViews();
        // onResume follows and schedules again; the cancel inside scheduleRefresh keeps this to
        // one timer.
        scheduleRefresh(autoRefresh);

        // Shown at most once, because the flag is cleared right after the dialog is shown.
        if (ChargeMonitor.isModelDetectionUncertain() && settings
                .shouldShowModelDetectHint())
        {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.suggestion));
            builder.setMessage(String.format(getString(R.string
                    .model_detect_override_hint),
                    getString(R.string.pref_model_det_override)));
            builder.setPositiveButton(R.string.got_it, null);
            builder.show();
            settings.setShowModelDetectHint(false);
        }

        startService(new Intent(this, DataUpdatesService.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Intent intent;
        // Help and log are opened for a result so that onActivityResult re-reads settings when
        // they return; other items go to the superclass.
        switch (item.getItemId())
        {
            case R.id.menu_help:
                intent = new Intent(this, HelpActivity.class);
                break;
            case R.id.menu_log:
                intent = new Intent(this, LogActivity.class);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        startActivityForResult(intent, 0);
        return true;
    }

    @Override
    protected void onPause()
    {
        // Stops updates while hidden; onResume restarts both the timer and the receiver.
        scheduleRefresh(false);
        if (receiverRegistered)
        {
            unregisterReceiver(batteryReceiver);
            receiverRegistered = false;
        }
        super.onPause();

        stats.pause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Always reports the menu as ready to show.
        super.onPrepareOptionsMenu(menu);

        return true;
    }

    @Override
    protected void onResume()
    {
        scheduleRefresh(autoRefresh);
        registerBatteryReceiver();
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data)
    {
        // A theme change finishes this activity and starts it again with the same intent so that
        // onCreate applies the new theme; the return skips the remaining steps.
        if (settings.isLightTheme() != lightTheme)
        {
            Intent i = getIntent();
            finish();
            startActivity(i);
            return;
        }
        else
        {
            Boolean newAutoRefresh = settings.isAutoRefreshEnabled();
            // The timer is rescheduled only when the auto-refresh setting actually changed.
            if (newAutoRefresh != autoRefresh)
            {
                autoRefresh = newAutoRefresh;
                scheduleRefresh(autoRefresh);
            }
        }

        stats.setAutoDetectModel(!settings.isModelDetectOverride());
        // No redraw happens here, so the new unit appears on the next battery broadcast or
        // temperature tap.
        tempUnit = settings.getTempUnit();
    }

    protected void tintTermoImage()
    {
        int accentColor = 0;
        TypedValue typedValue = new TypedValue();

        // Resolves the theme's colorAccent, falls back to 0 if it is unresolved, and recycles the
        // TypedArray after reading.
        int[] attr = new int[]{R.attr.colorAccent};
        TypedArray a = obtainStyledAttributes(typedValue.data, attr);
        accentColor = a.getColor(0, 0);
        a.recycle();

        ImageView imv = findViewById(R.id.termo_image);

        // SRC_IN replaces the image's colours with the accent while keeping its alpha shape.
        imv.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
    }

    protected void tintProgressBar()
    {
        int accentColor = 0;
        TypedValue typedValue = new TypedValue();

        // Same accent lookup as tintTermoImage.
        int[] attr = new int[]{R.attr.colorAccent};
        TypedArray a = obtainStyledAttributes(typedValue.data, attr);
        accentColor = a.getColor(0, 0);
        a.recycle();

        // Both the indeterminate and the progress drawables are tinted, so either mode shows the
        // accent.
        batteryProgressBar.getIndeterminateDrawable().setColorFilter(
                accentColor,
                PorterDuff.Mode.SRC_IN);
        batteryProgressBar.getProgressDrawable().setColorFilter(accentColor,
                PorterDuff.Mode.SRC_IN);
    }

    protected void showRatingRequest()
    {
        // Fades in over one second from fully transparent, slowing toward the end.
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(1000);

        _ratingRequest.startAnimation(fadeIn);
        _ratingRequest.setVisibility(View.VISIBLE);

        // Later only hides the banner, so a later maybeShowRatingRequest call can bring it back.
        // No and Rate mark it answered, so it is never offered again.
        _ratingRequest.setLaterButtonListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        _ratingRequest.setVisibility(View.GONE);
                    }
                });
        _ratingRequest.setNoButtonListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        _ratingRequest.setVisibility(View.GONE);
                        settings.setRatingAnswered(true);
                        settings.setRated(false);
                    }
                });
        _ratingRequest.setRateButtonListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        _ratingRequest.setVisibility(View.GONE);
                        settings.setRatingAnswered(true);
                        settings.setRated(true);
                        AppRater.openRatingPage(BaseMainActivity.this);
                    }
                });
    }

    protected void updateTemperatureText()
    {
        // Example: 31.5 °C becomes 31.5*9/5+32 = 88.7, rounded to 89 and shown as 89ºF; in Celsius
        // it rounds to 32ºC.
        float temp = this.temperature;
        String tempStr;
        if (tempUnit.compareTo("F") == 0)
        {
            temp = Math.round((temp * 9) / 5 + 32);
            tempStr = ((int) temp) + "\u00baF";
        }
        else
        {
            temp = Math.round(temp);
            tempStr = ((int) temp) + "\u00baC";
        }
        tempTextView.setText(tempStr);
    }
}
