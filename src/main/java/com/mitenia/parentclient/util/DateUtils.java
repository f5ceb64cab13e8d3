package com.mitenia.parentclient.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date and duration formatting.
 */
public class DateUtils {

    public static String formatDate(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /**
     * A duration in milliseconds as hours, minutes, seconds and milliseconds, leaving out the
     * leading parts that are zero, e.g. "1分5秒20毫秒".
     */
    public static String getMillOrMsorSecOrHour(long millis) {
        long ms = millis % 1000;
        String rest = formatSeconds(millis / 1000, ms == 0);
        if (ms == 0) {
            return rest;
        }
        return rest + ms + "毫秒";
    }

    /**
     * A duration in milliseconds as hours, minutes and seconds, leaving out the leading parts that
     * are zero, e.g. "2小时0分10秒"; under a second gives "0秒".
     */
    public static String getMillOrSecOrHour(long millis) {
        return formatSeconds(millis / 1000, true);
    }

    private static String formatSeconds(long totalSec, boolean showZeroSec) {
        long hour = totalSec / 3600;
        long min = totalSec % 3600 / 60;
        long sec = totalSec % 60;
        StringBuilder sb = new StringBuilder();
        if (hour > 0) {
            sb.append(hour).append("小时");
        }
        if (hour > 0 || min > 0) {
            sb.append(min).append("分");
        }
        if (sec > 0 || sb.length() > 0 || showZeroSec) {
            sb.append(sec).append("秒");
        }
        return sb.toString();
    }
}
