/*
 * Subclass of BaseMainActivity that adds one-time notices and click-driven prompts and opens the
 * settings screen from the menu. onVersionChanged may show a persistent-notification notice on
 * Android O and later. onRefresh shows an auto-refresh tip on the third click and otherwise
 * considers the rating banner on every tenth click.
 */
package com.belbeno.galaxychargingcurrent.view.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.MenuItem;

import com.belbeno.galaxychargingcurrent.R;

public class MainActivity extends BaseMainActivity {
    @Override
    protected void onVersionChanged(int oldVer, int newVer) {
        super.onVersionChanged(oldVer, newVer);
        // Runs only for a previous stored value below 50, on Android O or later, and until OK is
        // pressed, since only the OK handler sets the shown flag.
        if (oldVer < 50 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !settings.isOreoNotifInfoShown()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.just_so_you_know);
            builder.setMessage(R.string.oreo_persist_notif_info);

            builder.setNeutralButton(android.R.string.ok, (dialog1, which) -> {
                dialog1.dismiss();
                settings.setOreoNotifInfoShown(true);
            });
            // This hook runs from initState, before super.onCreate, so showing is guarded and a
            // failure is only logged.
            try {
                builder.show();
            } catch (Exception e) {
                Log.e(MainActivity.class.toString(), e.toString());
            }
        }
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();

        // The tip needs exactly three clicks with auto refresh off. With auto refresh on, the
        // third click falls to the else branch, where 3 % 10 is not zero.
        if (clickCount == 3 && !autoRefresh
                && !isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setTitle("Tip");
            builder.setMessage(R.string.doyouknow_auto_refresh);
            builder.setPositiveButton(android.R.string.ok, null);
            try {
                builder.show();
            } catch (Exception e) {
                Log.e(MainActivity.class.toString(), e.toString());
            }
        } else if (clickCount % 10 == 0) {
            maybeShowRatingRequest();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_settings) {
            Intent i = new Intent(this, MainSettingsActivity.class);
            // Opened for a result so BaseMainActivity.onActivityResult can apply theme, refresh,
            // model-detection and unit changes.
            startActivityForResult(i, 0);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
