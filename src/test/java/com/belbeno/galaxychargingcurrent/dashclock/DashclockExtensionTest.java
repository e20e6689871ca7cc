/*
 * Tests the DashClock extension through DashClockHostExample: what it publishes while charging,
 * how its settings screen changes the field, that the app's update broadcast makes it publish
 * again, and that it hides itself when unplugged. Each test starts from the stock files with the
 * charger plugged in.
 */
package com.belbeno.galaxychargingcurrent.dashclock;

import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import com.belbeno.galaxychargingcurrent.Device;
import com.belbeno.galaxychargingcurrent.view.activity.MainActivity;
import com.google.android.apps.dashclock.api.ExtensionData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashclockExtensionTest {

    @Before
    public void setUp() throws Exception {
        Device.reset();
        Device.plug(true);
    }

    @Test
    public void pluggedInShowsTheFieldChosenInItsSettingsAndOpensTheApp() throws Exception {
        ExtensionData data = DashClockHostExample.requestUpdate();
        assertTrue(data.visible());
        // The default field is max, which is 2000 in the stubs.
        assertEquals("2000 mA", data.status());
        assertEquals("Max: 2000 mA", data.expandedTitle());
        assertEquals("Galaxy Charging Current", data.expandedBody());
        assertEquals(MainActivity.class.getName(), data.clickIntent().getComponent().getClassName());

        PreferenceActivity settings = Robolectric.buildActivity(DashclockExtensionSettingsActivity.class).setup().get();
        ((ListPreference) settings.findPreference("pref_field")).setValue("2");
        assertEquals("Now: 1245 mA", DashClockHostExample.requestUpdate().expandedTitle());

        // The home button closes the settings screen.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void theAppsUpdateBroadcastPublishesAnUpdate() throws Exception {
        BlockingQueue<ExtensionData> published = new LinkedBlockingQueue<>();
        // The queue stays with the bound extension's host, so publishes made after this call also
        // land in it.
        DashClockHostExample.requestUpdate(published);
        // Changes max so the new publish can be told apart from the first.
        Device.write("battery/current_max", "1500");

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.belbeno.galaxychargingcurrent.UPDATE_WIDGETS"));
        // Delivers the broadcast to the registered receivers.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1500 mA", published.poll(10, TimeUnit.SECONDS).status());
    }

    @Test
    public void unpluggedTheExtensionIsHidden() throws Exception {
        // The hidden extension still publishes data, with an empty title.
        Device.plug(false);
        ExtensionData data = DashClockHostExample.requestUpdate();
        assertFalse(data.visible());
        assertEquals("", data.expandedTitle());
    }
}
