/*
 * Collects four labelled settings shortcuts for the permission page, each a PermissionIntentInfo
 * that pairs a caption with the Intent opening that screen. getPressionData builds them in a fixed
 * order: auto-start, battery optimisation, notifications, then the app details page. The first
 * entry comes from autoStartIntent, which maps Build.MANUFACTURER to a maker's own settings
 * activity. The battery and notification entries fall back to the app details page on older API
 * levels. The two public static helpers read Build.MANUFACTURER on their own and need no instance.
 */
package com.mitenia.parentclient.activity.presenter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.mitenia.parentclient.activity.PermissionActivity;
import com.mitenia.parentclient.entry.PermissionIntentInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the entries of the permission page: auto-start (the phone maker's own screen, if known),
 * battery optimisation, notifications and the app's system settings page.
 */
public class PermissionActivityPresenter {

    /**
     * Source of the package name used in every package: URI and extra built below.
     */
    private final PermissionActivity mActivity;

    public PermissionActivityPresenter(PermissionActivity activity) {
        mActivity = activity;
    }

    /**
     * Returns a new list on each call, always with four entries in the same order.
     */
    public List<PermissionIntentInfo> getPressionData() {
        String pkg = mActivity.getPackageName();
        List<PermissionIntentInfo> list = new ArrayList<>();
        // Always added, even when autoStartIntent returns null for an unknown maker, so the list
        // length never changes.
        list.add(new PermissionIntentInfo("允许自启动", autoStartIntent()));

        Intent battery;
        // The request-ignore action exists only from API 23 (M); below that the app details page
        // is opened instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            battery = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + pkg));
        } else {
            battery = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + pkg));
        }
        list.add(new PermissionIntentInfo("忽略电池优化", battery));

        Intent notify;
        // The per-app notification settings action and EXTRA_APP_PACKAGE exist from API 26 (O); on
        // older releases this entry opens the same page as the last one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notify = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            notify.putExtra(Settings.EXTRA_APP_PACKAGE, pkg);
        } else {
            notify = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + pkg));
        }
        list.add(new PermissionIntentInfo("允许通知", notify));

        // Always the app details page, with a package: URI naming this app.
        list.add(new PermissionIntentInfo("应用权限",
                new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + pkg))));
        return list;
    }

    /** The maker's auto-start screen, or null when the maker is not known. */
    private static Intent autoStartIntent() {
        // Lower-cased once so the contains checks below match any capitalisation; a null
        // MANUFACTURER becomes empty, matches nothing and gives null.
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        ComponentName cn = null;
        // Branches are tried in order and the first substring match wins; the second branch covers
        // two maker names with one component.
        if (maker.contains("xiaomi")) {
            cn = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        } else if (maker.contains("huawei") || maker.contains("honor")) {
            cn = new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
        } else if (maker.contains("oppo")) {
            cn = new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity");
        } else if (maker.contains("vivo")) {
            cn = new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity");
        } else if (maker.contains("samsung")) {
            cn = new ComponentName("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.ram.AutoRunActivity");
        }
        if (cn == null) {
            return null;
        }
        Intent intent = new Intent();
        intent.setComponent(cn);
        // NEW_TASK lets the intent be started from a non-Activity context as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * An exact case-insensitive comparison, unlike the substring match in autoStartIntent, so a
     * maker string that only contains the word returns false here.
     */
    public static boolean isXiaoMiPhone() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** On Samsung phones, says where the setting is to be made by hand. */
    public static void sumsangTipsShow(Context context) {
        // Exact case-insensitive match as well; on any other maker nothing is shown.
        if ("samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
            Toast.makeText(context, "请在 设置-应用程序 中找到本应用，手动开启相关权限", Toast.LENGTH_LONG).show();
        }
    }
}
