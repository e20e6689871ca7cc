/*
 * Extends CurrentReader so that reads pass through the overridden readSysFile and openFile.
 * openFile chooses between a direct reader and an su process. readSysFile records whether the last
 * read found a file. Dagger makes one instance, so the root flag, the directory order and the
 * active and paused flags set by one holder are seen by every other holder.
 */
package com.belbeno.galaxychargingcurrent.model;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.belbeno.galaxychargingcurrent.CurrentReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The app's one CurrentReader: field 0 is current_max, 1 current_avg, 2 current_now. With root
 * enabled the same files are read through "su -c cat". It also holds the monitoring state that
 * the services share.
 */
@Singleton
public class ChargeMonitor extends CurrentReader {

    /**
     * Present charge level in percent and battery temperature in degrees Celsius, from the sticky
     * battery broadcast.
     */
    public static class ChargeReading {
        public int chargeLevel;
        public float temperature;
    }

    private final Context context;
    private final AppSettings settings;
    private boolean rootEnabled = false;
    private boolean readFailed = false;
    private boolean active = false;
    private boolean paused = false;

    @Inject
    public ChargeMonitor(Context context, AppSettings settings) {
        // The setting means "override detection", so its negation is the detect flag.
        super(!settings.isModelDetectOverride());
        this.context = context;
        this.settings = settings;
    }

    /**
     * The settings screen makes the same CurrentReader check to decide whether to offer the
     * model-override checkbox.
     */
    public static boolean isModelDetectionUncertain() {
        return hasCurrentOffset();
    }

    // Rebuilds the directory order, with the model's preferred directory first when detecting.
    public void setAutoDetectModel(boolean autoDetect) {
        // A temporary CurrentReader is built only to take its sources, so switching detection
        // needs no new ChargeMonitor.
        this.sources = new CurrentReader(autoDetect).sources;
    }

    public void setRootEnabled(boolean rootEnabled) {
        this.rootEnabled = rootEnabled;
    }

    // true after a read found no readable file, until a read succeeds
    public boolean hasReadFailed() {
        return readFailed;
    }

    public String getCurrentText(int field, boolean withUnit) {
        return formatCurrent(field, withUnit, context);
    }

    /**
     * Gives the same result as getCurrentText. ChatHeadController calls this one.
     */
    public String formatValue(int field, boolean withUnit) {
        return formatCurrent(field, withUnit, context);
    }

    // -1 when unplugged or unreadable
    public Integer getFieldValue(int field) {
        return readCurrent(field, context);
    }

    public ChargeReading getReading() {
        // A null receiver returns the last sticky ACTION_BATTERY_CHANGED intent without
        // registering anything.
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        ChargeReading reading = new ChargeReading();
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Level 45 of scale 100 gives 45, and 180 of 200 gives 90. A missing extra or a scale of 0
        // gives -1 instead of dividing by zero.
        reading.chargeLevel = (level >= 0 && scale > 0) ? level * 100 / scale : -1;
        // The extra is in tenths of a degree: 312 gives 31.2, and a missing extra gives -0.1.
        reading.temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1) / 10f;
        return reading;
    }

    @Override
    protected String readSysFile(int type) throws FileNotFoundException {
        try {
            // Only FileNotFoundException sets the flag, and success clears it, so it tracks the
            // most recent read. The exception is rethrown so the caller still sees the failure.
            String value = super.readSysFile(type);
            readFailed = false;
            return value;
        } catch (FileNotFoundException e) {
            readFailed = true;
            throw e;
        }
    }

    @Override
    protected Reader openFile(File file) throws IOException {
        if (!rootEnabled)
            return super.openFile(file);
        // Each read starts a new su process, and the returned reader reads that process's standard
        // output.
        Process su = Runtime.getRuntime().exec(new String[]{"su", "-c", "cat " + file.getPath()});
        return new InputStreamReader(su.getInputStream());
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void pause() {
        setPaused(true);
    }

    /**
     * Unlike pause, this also clears active. Both leave paused set to true.
     */
    public void stop() {
        active = false;
        paused = true;
    }

    public boolean isRefreshRequested() {
        // Read from settings on each call rather than cached, so a flag committed by another
        // component is seen at once.
        return settings.isRefreshRequested();
    }
}
