/*
 * Sends each log line to logcat and, while an output path is set, appends it to that file with a
 * time stamp, level letter, module and account. The path, module and account are shared static
 * state, set and read under the class lock.
 */
package com.synelix.sdk.debug;

import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Log of the SDK: every line goes to logcat and, once setOutputPath has named a file, is also
 * appended to that file with time, level, module and account.
 */
public class ECLog4Util {

    private static String sOutputPath;
    private static String sModule;
    private static String sAccount;

    /**
     * Passing a null path turns file output off; module and account apply only to lines written
     * after this call.
     */
    public static synchronized void setOutputPath(String path, String module, String account) {
        sOutputPath = path;
        sModule = module;
        sAccount = account;
    }

    public static void v(String tag, String msg) {
        // String.valueOf turns a null message into "null" before it goes to logcat.
        Log.v(tag, String.valueOf(msg));
        write("V", tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
        write("D", tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
        write("I", tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
        write("W", tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        write("E", tag, msg);
    }

    private static synchronized void write(String level, String tag, String msg) {
        // Without a path, only logcat gets the line.
        if (sOutputPath == null) {
            return;
        }
        Writer writer = null;
        try {
            // The file is opened in append mode and closed again for each line, so no stream stays
            // open between calls.
            writer = new OutputStreamWriter(new FileOutputStream(sOutputPath, true), "UTF-8");
            // Locale.US keeps the time digits and format the same whatever the device locale is.
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            // Each line reads time, level/module[account], tag, message, and ends with a newline.
            writer.write(time + " " + level + "/" + sModule + "[" + sAccount + "] " + tag + ": " + msg + "\n");
        } catch (IOException e) {
            // the file became unwritable: keep logging to logcat only
            sOutputPath = null;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
