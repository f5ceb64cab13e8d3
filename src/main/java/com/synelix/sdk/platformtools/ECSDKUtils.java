package com.synelix.sdk.platformtools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Small conversions used by the parsers and requests.
 */
public class ECSDKUtils {

    /** Time format of the server's dateCreated values. */
    public static final String DEFAULT_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static boolean isNullOrNil(String s) {
        return s == null || s.length() == 0;
    }

    public static String nullAsNil(String s) {
        return s == null ? "" : s;
    }

    public static int getInt(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static long getLong(String s, int def) {
        try {
            return s == null ? def : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * Milliseconds of a server time in DEFAULT_TIME_FORMAT; 0 when it does not parse.
     */
    public static long formatTime(String time) {
        return formatTime(time, DEFAULT_TIME_FORMAT);
    }

    public static long formatTime(String time, String format) {
        if (isNullOrNil(time)) {
            return 0;
        }
        try {
            return new SimpleDateFormat(format, Locale.US).parse(time.trim()).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * A phone number reduced to its digits, with a leading "+" written as the "00" prefix.
     */
    public static String getStandardMDN(String number) {
        if (number == null) {
            return null;
        }
        String n = number.trim();
        StringBuilder sb = new StringBuilder();
        if (n.startsWith("+")) {
            sb.append("00");
        }
        for (int i = 0; i < n.length(); i++) {
            char c = n.charAt(i);
            if (c >= '0' && c <= '9') {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
