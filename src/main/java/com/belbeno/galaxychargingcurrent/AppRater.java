/*
 * Both links are built from the running activity's own package name, so the listing that opens
 * always matches the installed package.
 */
package com.belbeno.galaxychargingcurrent;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens this app's page in the store, or on the web where no store app is installed.
 */
public class AppRater {

    public static void openRatingPage(Activity activity) {
        String id = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
        }
    }
}
