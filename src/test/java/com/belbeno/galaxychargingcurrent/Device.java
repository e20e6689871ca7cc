/*
 * Test helper that changes the phone's power-supply files directly and rebuilds the battery
 * broadcast from them, so the app sees one consistent state. Tests call reset first, then write,
 * delete or plug. plug and sendBatteryBroadcast read status, capacity and temp back from the
 * files, so those files must exist, and capacity and temp must hold whole numbers.
 */
package com.belbeno.galaxychargingcurrent;

import android.content.Intent;
import android.os.BatteryManager;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * The phone in tests: its sysfs files are the stubs/power_supply tree that stubs/with-sysfs.sh
 * mounts over /sys/class/power_supply, and its battery service is the sticky battery broadcast
 * made here from that tree's status, capacity and temp files.
 */
public class Device {
    public static final String ROOT = "/sys/class/power_supply/";

    // puts the tree back as stubs/ ships it
    public static void reset() throws IOException {
        // Reverse order visits children before their directories, so each directory is already
        // empty when it is deleted; the filter keeps ROOT itself.
        try (Stream<Path> files = Files.walk(Paths.get(ROOT))) {
            files.sorted(Comparator.reverseOrder()).filter(p -> !p.toString().equals(new File(ROOT).getPath()))
                    .forEach(p -> p.toFile().delete());
        }
        Path stubs = Paths.get("stubs/power_supply");
        try (Stream<Path> files = Files.walk(stubs)) {
            // The cast turns the stream into an Iterable so the loop body may throw IOException,
            // which a forEach lambda could not.
            for (Path p : (Iterable<Path>) files::iterator) {
                // Files.walk yields each directory before its contents, so the directory exists
                // before a file is copied into it.
                Path target = Paths.get(ROOT, stubs.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(target);
                else Files.copy(p, target);
            }
        }
    }

    public static void write(String file, String value) throws IOException {
        Path path = Paths.get(ROOT, file);
        // Creates missing directories, so tests can add files in directories the stubs tree lacks,
        // such as max77843-charger.
        Files.createDirectories(path.getParent());
        // The trailing newline mirrors a sysfs file; read trims it off again.
        Files.write(path, (value + "\n").getBytes());
    }

    public static String read(String file) throws IOException {
        return new String(Files.readAllBytes(Paths.get(ROOT, file))).trim();
    }

    /**
     * The result is ignored, so deleting a missing file does no harm.
     */
    public static void delete(String file) {
        new File(ROOT, file).delete();
    }

    // "Charging" or "Discharging" in battery/status, then the battery broadcast
    public static void plug(boolean pluggedIn) throws IOException {
        write("battery/status", pluggedIn ? "Charging" : "Discharging");
        sendBatteryBroadcast();
    }

    public static void sendBatteryBroadcast() throws IOException {
        // Any status but "Charging", such as "Full", counts as unplugged.
        boolean charging = read("battery/status").equals("Charging");
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_PLUGGED, charging ? BatteryManager.BATTERY_PLUGGED_AC : 0);
        intent.putExtra(BatteryManager.EXTRA_STATUS, charging ? BatteryManager.BATTERY_STATUS_CHARGING
                : BatteryManager.BATTERY_STATUS_DISCHARGING);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, Integer.parseInt(read("battery/capacity")));
        intent.putExtra(BatteryManager.EXTRA_SCALE, 100);
        intent.putExtra(BatteryManager.EXTRA_TEMPERATURE, Integer.parseInt(read("battery/temp")));
        // The broadcast is sticky, so receivers registered later still get this state, and each
        // send replaces the one before.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(intent);
    }
}
