/*
 * Appends readings to battery_log.txt and parses them back into entries. Every method is
 * synchronized on the one instance, so within the process a publish and a read never interleave.
 * The writer opens lazily in append mode and stays open until release or clearLog, so earlier
 * lines are kept across restarts.
 */
package com.belbeno.galaxychargingcurrent.model;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The battery log: one line per published reading, "time;max;avg;ref;level;temp", in a file in
 * the app's private storage, so the log outlives the service.
 */
@Singleton
public class DataPublisher {

    private final File logFile;
    private Writer writer;

    @Inject
    public DataPublisher(Context context) {
        logFile = new File(context.getFilesDir(), "battery_log.txt");
    }

    public synchronized void publish(BatteryLogEntry entry) {
        try {
            if (writer == null)
                writer = new FileWriter(logFile, true);
            // String concatenation prints each value, so a null field is written as the text
            // "null".
            writer.write(entry.time + ";" + entry.max + ";" + entry.avg + ";" + entry.ref + ";"
                    + entry.batLevel + ";" + entry.batTemp + "\n");
            // Flushing each entry puts the line in the file before getLogEntries, which opens its
            // own reader, can see it.
            writer.flush();
        } catch (IOException e) {
            // A failed write is only printed. The entry is lost and the writer is kept for the
            // next call.
            e.printStackTrace();
        }
    }

    // oldest first
    public synchronized List<BatteryLogEntry> getLogEntries() {
        List<BatteryLogEntry> entries = new ArrayList<>();
        // With no file yet, as before the first publish or after clearLog, the result is an empty
        // list.
        if (!logFile.exists())
            return entries;
        try (BufferedReader reader = new BufferedReader(new FileReader(logFile))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Fields come in the order time;max;avg;ref;level;temp, which is the constructor's
                // argument order.
                String[] f = line.split(";");
                entries.add(new BatteryLogEntry(f[0], Integer.valueOf(f[1]), Integer.valueOf(f[2]),
                        Integer.valueOf(f[3]), Integer.valueOf(f[4]), Float.valueOf(f[5])));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return entries;
    }

    public synchronized void clearLog() {
        // Closing first means the next publish opens a new file rather than writing through a
        // writer whose file is gone.
        release();
        logFile.delete();
    }

    // closes the file until the next reading is published
    public synchronized void release() {
        try {
            if (writer != null)
                writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        writer = null;
    }
}
