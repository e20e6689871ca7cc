/*
 * The flag is a compile-time constant, so its value is inlined into code that reads it.
 */
package com.belbeno.galaxychargingcurrent;

/**
 * Switches for features as a whole.
 */
public class FeatureFlags {
    public static final boolean chatHeadsEnabled = true;
}
