/*
 * Plain holder with public fields. It is filled either with the present time for a new reading, or
 * with a time string that DataPublisher reads back from its log file.
 */
package com.belbeno.galaxychargingcurrent.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One logged reading: max, avg and now ("ref") current in mA, charge level in percent and
 * temperature in degrees Celsius.
 */
public class BatteryLogEntry {
    public String time;
    public Integer ref;
    public Integer max;
    public Integer avg;
    public Integer batLevel;
    public Float batTemp;

    public BatteryLogEntry(Integer max, Integer avg, Integer ref, Integer batLevel, Float batTemp) {
        // The fixed pattern and Locale.US keep the digits ASCII, so the text round-trips through
        // the log file. The time zone is the device default.
        this(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()), max, avg, ref, batLevel, batTemp);
    }

    /**
     * Package-private and used when parsing log lines. Note that its arguments run max, avg, ref,
     * while the fields are declared ref, max, avg.
     */
    BatteryLogEntry(String time, Integer max, Integer avg, Integer ref, Integer batLevel, Float batTemp) {
        this.time = time;
        this.max = max;
        this.avg = avg;
        this.ref = ref;
        this.batLevel = batLevel;
        this.batTemp = batTemp;
    }
}
