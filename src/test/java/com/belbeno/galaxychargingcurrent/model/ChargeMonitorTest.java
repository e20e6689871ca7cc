/*
 * Tests how ChargeMonitor picks and reads the current files: the model-based directory order, the
 * override setting, plug state, empty or missing files, and reading through su. The stubs' battery
 * directory gives max 2000, average 1190 and now 1245, and fields 0, 1 and 2 select those three.
 */
package com.belbeno.galaxychargingcurrent.model;

import android.app.Application;

import com.belbeno.galaxychargingcurrent.App;
import com.belbeno.galaxychargingcurrent.Device;
import com.belbeno.galaxychargingcurrent.DeviceModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChargeMonitorTest {
    private Application app;
    private AppSettings settings;

    @Before
    public void setUp() throws Exception {
        Device.reset();
        Device.plug(true);
        app = RuntimeEnvironment.getApplication();
        // Uses the app's own settings object, so preferences written in a test reach the monitor.
        settings = ((App) app).getAppComponent().getSettings();
    }

    @Test
    public void galaxyNote4ReadsTheMaxChargerDirectoryFirstExceptN910PAndU() throws Exception {
        // Device.write creates this charger directory, which the stubs tree lacks.
        Device.write("max77843-charger/current_now", "1500");
        ShadowBuild.setManufacturer("samsung");
        // Set before the monitor is built, because the monitor takes the model into account.
        ShadowBuild.setModel("SM-N910F");
        assertEquals("Samsung Galaxy Note4", DeviceModel.getName());
        ChargeMonitor monitor = new ChargeMonitor(app, settings);
        assertTrue(ChargeMonitor.isModelDetectionUncertain());
        // The 1500 from the charger directory wins over the 1245 in battery/.
        assertEquals("1500 mA", monitor.getCurrentText(2, true));
        // current_avg only exists in battery/
        assertEquals("1190 mA", monitor.getCurrentText(1, true));

        // With detection off, only battery/ is read, which gives 1245.
        monitor.setAutoDetectModel(false);
        assertEquals("1245 mA", monitor.getCurrentText(2, true));

        ShadowBuild.setModel("SAMSUNG-SM-N910P");
        // formatValue with false gives the bare number; this model variant reads battery/ first.
        assertEquals("1245", new ChargeMonitor(app, settings).formatValue(2, false));
        assertFalse(ChargeMonitor.isModelDetectionUncertain());
    }

    @Test
    public void modelOverrideSettingKeepsTheDefaultOrder() throws Exception {
        Device.write("max77843-charger/current_now", "1500");
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setModel("SM-G920F");
        settings.setShowModelDetectHint(false);
        // The override setting keeps the default order even though the charger file exists, so the
        // 1245 in battery/ is read.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("model_detect_override", true).commit();

        assertEquals("1245 mA", new ChargeMonitor(app, settings).getCurrentText(2, true));
    }

    @Test
    public void valuesAndTextFollowThePlugAndTheFiles() throws Exception {
        ChargeMonitor monitor = new ChargeMonitor(app, settings);
        assertEquals(Integer.valueOf(2000), monitor.getFieldValue(0));

        // An empty file reads as "??" and -1, not as zero.
        Device.write("battery/current_max", "");
        assertEquals("??", monitor.formatValue(0, true));
        assertEquals(Integer.valueOf(-1), monitor.getFieldValue(0));

        Device.plug(false);
        // When unplugged, the text is "--" and the value is -1, though current_now still holds
        // 1245.
        assertEquals("--", monitor.formatValue(2, true));
        assertEquals(Integer.valueOf(-1), monitor.getFieldValue(2));
    }

    @Test
    public void readFailsWithNoFileUntilAReadSucceeds() throws Exception {
        ChargeMonitor monitor = new ChargeMonitor(app, settings);
        // With the file gone, the read fails and sets the flag.
        Device.delete("battery/current_now");
        monitor.getCurrentText(2, true);
        assertTrue(monitor.hasReadFailed());

        // The next good read clears the flag.
        Device.write("battery/current_now", "10");
        assertEquals("10 mA", monitor.getCurrentText(2, true));
        assertFalse(monitor.hasReadFailed());
    }

    @Test
    public void rootReadsTheSameFilesThroughSu() {
        ChargeMonitor monitor = new ChargeMonitor(app, settings);
        // With root on, the same file gives the same 1190 and no failure.
        monitor.setRootEnabled(true);

        assertEquals("1190 mA", monitor.getCurrentText(1, true));
        assertFalse(monitor.hasReadFailed());
    }
}
