package com.synelix.sdk.platformtools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.synelix.sdk.core.ECGlobalConstants;
import com.synelix.sdk.core.model.NetworkStatistic;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers of the call and request code.
 */
public class VoiceUtil {

    /** Time stamp format of signed requests. */
    public static String formatTimestamp(long time) {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(time));
    }

    /** Lower-case hex MD5 of the UTF-8 text. */
    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * An id of this device: the MD5 of its Android id.
     */
    public static String createDeviceNo(Context context) {
        String id = null;
        if (context != null) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return md5(id == null ? "unknown" : id);
    }

    /**
     * Extension without the dot ("a/b.amr" gives "amr"); "" when there is none.
     */
    public static String getExtensionName(String filename) {
        if (filename == null) {
            return "";
        }
        int slash = filename.lastIndexOf('/');
        int dot = filename.lastIndexOf('.');
        if (dot <= slash || dot == filename.length() - 1) {
            return "";
        }
        return filename.substring(dot + 1);
    }

    /**
     * Whether external storage is mounted and has at least sizeMB megabytes free.
     */
    public static boolean isAvaiableSpace(int sizeMB) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return false;
        }
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            long free = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
            return free >= sizeMB * 1024L * 1024L;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Whether the callee is a phone number (landline or mobile, optionally with "+" or "00"
     * prefix) rather than a VoIP account; such calls leave the P2P path.
     */
    public static boolean isP2LCallNumnber(String number) {
        if (number == null) {
            return false;
        }
        return number.trim().matches("(\\+|00)?[0-9]{3,13}");
    }

    /**
     * Splits on the separator, dropping empty parts; null for null or empty text.
     */
    public static String[] split(String text, String separator) {
        if (text == null || text.length() == 0) {
            return null;
        }
        List<String> parts = new ArrayList<String>();
        for (String s : text.split(Pattern.quote(separator))) {
            if (s.length() > 0) {
                parts.add(s);
            }
        }
        return parts.toArray(new String[parts.size()]);
    }

    /**
     * The engine's traffic figures: the first five numbers of the text, in the order duration,
     * sent bytes, received bytes, sent over Wi-Fi, received over Wi-Fi (missing ones are 0).
     */
    public static NetworkStatistic parserTrafficStats(String stats) {
        long[] v = new long[5];
        Matcher m = Pattern.compile("[0-9]+").matcher(stats);
        for (int i = 0; i < v.length && m.find(); i++) {
            try {
                v[i] = Long.parseLong(m.group());
            } catch (NumberFormatException e) {
                v[i] = 0;
            }
        }
        return new NetworkStatistic(v[0], v[1], v[2], v[3], v[4]);
    }

    /**
     * The current network as one of ECGlobalConstants.NETWORK_*.
     */
    public static int transferNetType(Context context) {
        if (context == null) {
            return ECGlobalConstants.NETWORK_NONE;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return ECGlobalConstants.NETWORK_NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return ECGlobalConstants.NETWORK_WIFI;
            case ConnectivityManager.TYPE_ETHERNET:
                return ECGlobalConstants.NETWORK_LAN;
            case ConnectivityManager.TYPE_MOBILE:
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        return ECGlobalConstants.NETWORK_GPRS;
                    default:
                        return ECGlobalConstants.NETWORK_3G;
                }
            default:
                return ECGlobalConstants.NETWORK_LAN;
        }
    }
}
