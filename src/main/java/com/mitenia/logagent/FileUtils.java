/*
 * Appends timestamped lines to a text file; writeLogToFile is static and synchronized on the
 * class, so calls from different threads never interleave their writes.
 */
package com.mitenia.logagent;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File helpers of the log agent.
 */
public class FileUtils {

    /**
     * Appends one time-stamped line to file, creating it and its folders as needed.
     */
    public static synchronized void writeLogToFile(File file, String log) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileWriter writer = null;
        try {
            // The true flag opens the file in append mode, so each call adds a line after the
            // earlier ones; FileWriter creates the file if it is missing.
            writer = new FileWriter(file, true);
            writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            writer.write(" ");
            writer.write(log);
            writer.write("\n");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
