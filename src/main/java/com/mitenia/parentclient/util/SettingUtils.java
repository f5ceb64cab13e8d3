package com.mitenia.parentclient.util;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import com.mitenia.parentclient.activity.SettingsPage;

/**
 * Opens system settings that keep the app alive in the background.
 */
public class SettingUtils {

    /**
     * Asks the system to leave this app out of battery optimisation (the "white list"), or opens
     * the app's settings page where that is not available or already granted.
     */
    @SuppressLint("BatteryLife")
    public static void enterWhiteListSetting(SettingsPage activity) {
        String pkg = activity.getPackageName();
        Intent intent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager pm = (PowerManager) activity.getSystemService(android.content.Context.POWER_SERVICE);
            if (pm != null && !pm.isIgnoringBatteryOptimizations(pkg)) {
                intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + pkg));
            }
        }
        if (intent == null) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + pkg));
        }
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }
}
