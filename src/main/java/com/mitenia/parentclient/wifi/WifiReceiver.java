/*
 * Maps three Wi-Fi broadcast actions onto five abstract callbacks that a subclass implements. A
 * change of adapter state gives onWifiEnabled or onWifiDisabled, and new scan results give
 * onScanResultsAvailable with the list read from the WifiManager. A change of network state gives
 * onWifiConnected with the current SSID, or onWifiDisconnected. In-between states and any other
 * action give no callback.
 */
package com.mitenia.parentclient.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Turns the Wi-Fi broadcasts (state, scan results, network state) into the five callbacks.
 */
public abstract class WifiReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            // With WIFI_STATE_UNKNOWN as the default, an intent that lacks the extra matches
            // neither branch below and is ignored.
            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            if (state == WifiManager.WIFI_STATE_ENABLED) {
                onWifiEnabled();
            } else if (state == WifiManager.WIFI_STATE_DISABLED) {
                onWifiDisabled();
            }
        } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
            // The scan list is fetched from the system service rather than read from the intent.
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            onScanResultsAvailable(wm.getScanResults());
        } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // Without NetworkInfo the state cannot be told, so the broadcast is dropped.
            if (info == null) {
                return;
            }
            if (info.getState() == NetworkInfo.State.CONNECTED) {
                WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wm.getConnectionInfo();
                // Falls back to an empty string, so onWifiConnected never receives null.
                String ssid = wifiInfo != null && wifiInfo.getSSID() != null ? wifiInfo.getSSID() : "";
                onWifiConnected(ssid);
            } else if (info.getState() == NetworkInfo.State.DISCONNECTED) {
                onWifiDisconnected();
            }
        }
    }

    public abstract void onScanResultsAvailable(List<ScanResult> scanResults);

    public abstract void onWifiEnabled();

    public abstract void onWifiDisabled();

    public abstract void onWifiDisconnected();

    public abstract void onWifiConnected(String ssid);
}
