/*
 * Times how long each activity or page stays on screen: the start calls store
 * SystemClock.elapsedRealtime under a prefixed key, and the matching end call removes it, computes
 * the elapsed milliseconds and appends the line through FileUtils.
 */
package com.mitenia.logagent;

import android.app.Activity;
import android.os.Environment;
import android.os.SystemClock;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Records how long the user stays on each activity and page. Each visit is appended to the
 * agent's log file as "activity|page name duration-ms".
 */
public class LogAgent {

    /** The agent's log file. */
    public static final String DEFAULT_REPORT_POLICY_PATH = Environment.getExternalStorageDirectory().getPath()
            + "/.mitenia/logagent/report.log";

    /**
     * Guarded by the class lock; a second start for the same key overwrites the first time.
     */
    private static final Map<String, Long> sStartTimes = new HashMap<>();

    public static void onResume(Activity activity) {
        start("activity " + activity.getClass().getName());
    }

    public static void onPause(Activity activity) {
        end("activity " + activity.getClass().getName());
    }

    public static void onPageStart(String pageName) {
        start("page " + pageName);
    }

    public static void onPageEnd(String pageName) {
        end("page " + pageName);
    }

    private static synchronized void start(String key) {
        sStartTimes.put(key, SystemClock.elapsedRealtime());
    }

    private static void end(String key) {
        Long start;
        synchronized (LogAgent.class) {
            start = sStartTimes.remove(key);
        }
        // An end without a stored start, such as a repeated pause, writes nothing.
        if (start == null) {
            return;
        }
        // For example, a start of 5000 and an end of 8200 give 3200 ms.
        long duration = SystemClock.elapsedRealtime() - start;
        FileUtils.writeLogToFile(new File(DEFAULT_REPORT_POLICY_PATH), key + " " + duration);
    }
}
