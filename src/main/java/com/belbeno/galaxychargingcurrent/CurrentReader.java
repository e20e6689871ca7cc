/*
 * Reads charging current values from kernel sysfs files. The constructor orders a fixed list of
 * power-supply directories, putting the one picked for the device model first. readSysFile then
 * walks that list and reads the first existing file named current_now, current_avg or current_max.
 * readCurrent parses the value as an integer and formatCurrent turns it into display text; both
 * first check through isPluggedIn that a charger is connected and return a placeholder otherwise.
 */
package com.belbeno.galaxychargingcurrent;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;

public class CurrentReader {

    /**
     * Candidate directories, each ending with a slash so a file name can be appended directly.
     * modelOffset returns an index into this array.
     */
    private static final String[] batteryPaths = {
            "/sys/class/power_supply/battery/",
            "/sys/class/power_supply/sec-charger/",
            "/sys/class/power_supply/max77843-charger/",
            "/sys/devices/platform/samsung-battery/power_supply/battery/" // Galaxy Note3 Neo
    };

    public ArrayList<String> sources;

    /**
     * For example, a model mapped to 2 gives the order max77843-charger, battery, sec-charger,
     * samsung-battery; without auto-detection the array order is kept.
     */
    public CurrentReader(boolean autoDetectModel) {
        this.sources = new ArrayList<>();

        int initialPathIndex = 0;
        if(autoDetectModel) {
            initialPathIndex = modelOffset();

            // Falls back to the first path if the model table ever points past the array.
            if (initialPathIndex >= CurrentReader.batteryPaths.length)
                initialPathIndex = 0;
        }

        this.sources.add(batteryPaths[initialPathIndex]);

        // add all the other paths
        for (int i = 0; i < CurrentReader.batteryPaths.length; i++) {
            if (i != initialPathIndex)
                this.sources.add(batteryPaths[i]);
        }


    }

    // determines if model detect override should be enabled
    public static boolean hasCurrentOffset() {
        // True whenever the detected model maps to a path other than the first one.
        return modelOffset() != 0;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static boolean isPluggedIn(Context context) {
        // Passing a null receiver only fetches the sticky battery intent, without registering
        // anything.
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        // && binds tighter than ||, so the SDK check gates only the wireless case. Any other
        // plugged value, including the -1 default, counts as unplugged.
        return plugged == BatteryManager.BATTERY_PLUGGED_AC ||
                plugged == BatteryManager.BATTERY_PLUGGED_USB ||
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) &&
                        (plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS);
    }

    protected static int modelOffset() {
        String model = DeviceModel.getName();

        // substring(8) drops "Samsung" plus the character after it, so "Samsung Galaxy S6" becomes
        // "Galaxy S6".
        if (model.startsWith("Samsung"))
            model = model.substring(8);

        switch (model) {
            case "Galaxy S5":
                return 0;

            case "Galaxy Note Edge":
                return 2;

            case "Galaxy Note3":
                return 0;

            case "Galaxy Note3 Neo":
                return 3;

            case "Galaxy Note2":
                return 0;

            case "Galaxy Note4":
                // Among Note4 devices, models ending in SM-N910P or SM-N910U keep the first path;
                // other variants use index 2.
                if (!Build.MODEL.endsWith("SM-N910P") &&
                        !Build.MODEL.endsWith("SM-N910U")) {
                    return 2;
                } else {
                    return 0;
                }

            case "Galaxy S6":
                return 2;

            case "Galaxy S6 Edge":
                return 2;

            case "Galaxy S3":
                return 0;

            case "Galaxy S4":
                return 0;

            default:
                return 0;
        }
    }

    public int readCurrent(int type, Context context) {
        // Returns -1 when unplugged, when no source file exists, when the first line is null, or
        // when the text is not an integer; the broad catch covers all of these.
        Integer current = -1;
        if (isPluggedIn(context)) {
            try {
                current = Integer.parseInt(this.readSysFile(type).trim());
            } catch (Exception e) {
                current = -1;
            }
        }

        return current;
    }

    protected String readSysFile(int type) throws FileNotFoundException {
        // read the value from the first existing file among the sources
        String filename;

        // Any type other than 1 or 2 reads current_max.
        switch (type) {
            case 2:
                filename = "current_now";
                break;

            case 1:
                filename = "current_avg";
                break;

            default:
                filename = "current_max";
                break;
        }

        for (String curPath : this.sources) {
            File file = new File(curPath + filename);

            // Sources are tried in constructor order and the first existing file wins; an
            // IOException while opening or reading moves on to the next path.
            if (file.exists()) {
                BufferedReader reader = null;

                try {
                    reader = new BufferedReader(openFile(file));
                    // Returns the first line as is, which is null for an empty file; the finally
                    // block still closes the reader.
                    return reader.readLine();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        // Reached only when no source yielded a line.
        throw new FileNotFoundException();
    }

    // Opens one sysfs file; a subclass may read it another way.
    protected Reader openFile(File file) throws IOException {
        return new FileReader(file);
    }

    public String formatCurrent(int type, Boolean withUnit, Context context) {
        // "--" when unplugged, "N/A" for a null first line or no file, "??" for an empty one.
        // Otherwise the raw text, with " mA" appended on request.
        String val = "--";

        if (isPluggedIn(context)) {
            try {
                // FileNotFoundException is an IOException, so a missing file ends up as "N/A"; a
                // line "450" becomes "450 mA".
                val = this.readSysFile(type);
            } catch (IOException e) {
                val = null;
            }

            if (val == null) {
                val = "N/A";
            } else if (val.isEmpty()) {
                val = "??";
            } else if (withUnit) {
                val = val + " mA";
            }
        }


        return val;
    }
}
