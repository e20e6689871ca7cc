/*
 * Maps Build.MODEL to a readable model name by substring match, and puts the capitalised
 * manufacturer in front of it.
 */
package com.belbeno.galaxychargingcurrent;

import android.os.Build;

/**
 * Names the device from android.os.Build, e.g. "Samsung Galaxy S5" for an SM-G900F.
 */
public class DeviceModel {

    /**
     * Samsung model code prefixes and their names. A code may stand anywhere in Build.MODEL, as
     * in "SAMSUNG-SM-N910A".
     */
    private static final String[][] models = {
            {"SM-G900", "Galaxy S5"},
            {"SM-N915", "Galaxy Note Edge"},
            {"SM-N900", "Galaxy Note3"},
            {"SM-N750", "Galaxy Note3 Neo"},
            {"GT-N710", "Galaxy Note2"},
            {"SM-N910", "Galaxy Note4"},
            {"SM-G920", "Galaxy S6"},
            {"SM-G925", "Galaxy S6 Edge"},
            {"GT-I930", "Galaxy S3"},
            {"GT-I950", "Galaxy S4"}
    };

    public static String getName() {
        String model = Build.MODEL;
        // The first entry whose code occurs anywhere in the model wins. With no match the raw
        // Build.MODEL is kept. For example "SAMSUNG-SM-N910A" contains "SM-N910" and becomes
        // "Galaxy Note4".
        for (String[] entry : models) {
            if (model.contains(entry[0])) {
                model = entry[1];
                break;
            }
        }

        String brand = Build.MANUFACTURER;
        if (brand.isEmpty())
            return model;
        // Only the first letter is upper-cased and the rest is kept as given, so "samsung" with
        // "Galaxy Note4" gives "Samsung Galaxy Note4".
        return Character.toUpperCase(brand.charAt(0)) + brand.substring(1) + " " + model;
    }
}
