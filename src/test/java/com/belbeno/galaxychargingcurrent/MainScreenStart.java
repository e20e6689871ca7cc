/*
 * Builds the launcher activity after a battery broadcast, reads the status, level, temperature and
 * three current rows from its views, and draws its window into a PNG.
 */
package com.belbeno.galaxychargingcurrent;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): opens the launcher activity as the launcher does, with the
 * battery state of the sysfs stand-in, prints what the main screen shows and saves
 * target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenStart {

    @Test
    public void start() throws Exception {
        // Sent first, so a sticky battery intent already exists when the activity is built.
        Device.sendBatteryBroadcast();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Finds the launcher class from the manifest, so the test names no activity class.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs tasks posted to the main looper, so views filled by posted work show their values
        // before they are read.
        shadowOf(activity.getMainLooper()).idle();

        System.out.println("Status:      " + text(activity, R.id.batt_status_textview));
        System.out.println("Level:       " + ((ProgressBar) activity.findViewById(R.id.batt_level_progressbar)).getProgress() + "%");
        System.out.println("Temperature: " + text(activity, R.id.batt_temp_textview));
        // Each row is one layout with its own label and text views, so the lookups go through the
        // row view.
        for (int row : new int[]{R.id.current_now, R.id.current_avg, R.id.current_max}) {
            View view = activity.findViewById(row);
            System.out.println(((TextView) view.findViewById(R.id.label)).getText() + " "
                    + ((TextView) view.findViewById(R.id.text)).getText());
        }

        View root = activity.getWindow().getDecorView();
        // setup has already laid out the window, so its size is not zero; NATIVE graphics mode
        // makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // This fails if the target directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot:  target/main-screen.png");
    }

    private static CharSequence text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }
}
