/*
 * Wraps the system WifiManager for joining a network by name and removing saved entries for it.
 * connectWifi turns Wi-Fi on and waits up to 5 s for it, sleeping on the calling thread. It then
 * reuses the first saved configuration whose unquoted SSID matches; if there is none, it adds one
 * built from the security reported by the scan results. Finally it forces a switch to that
 * network. clearWifiConfig removes every matching saved configuration and saves the change.
 */
package com.mitenia.parentclient.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Thin helper over WifiManager for joining the robot's hotspot and going back to the former network.
 */
public class WifiMgr {

    /**
     * Twenty polls of 250 ms give a wait of at most 5 s.
     */
    private static final int WAIT_ENABLE_STEPS = 20;
    private static final long WAIT_ENABLE_STEP_MS = 250;

    private final WifiManager mWifiManager;

    public WifiMgr(Context context) {
        // Taken from the application context, so the helper holds no reference to the caller's
        // screen.
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public boolean isWifiEnabled() {
        return mWifiManager.isWifiEnabled();
    }

    public void openWifi() {
        if (!mWifiManager.isWifiEnabled()) {
            // Does nothing when Wi-Fi is already on.
            mWifiManager.setWifiEnabled(true);
        }
    }

    public void startScan() {
        mWifiManager.startScan();
    }

    public List<ScanResult> getScanResults() {
        return mWifiManager.getScanResults();
    }

    public WifiInfo getCurrentWifiInfo() {
        return mWifiManager.getConnectionInfo();
    }

    /** Removes every saved configuration of the network named ssid (with or without quotes). */
    public void clearWifiConfig(String ssid) {
        List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
        // A null list or null name returns without removing or saving anything.
        if (configs == null || ssid == null) {
            return;
        }
        // Saved SSIDs are stored in quotes, so both sides are unquoted; "Net" and Net then match.
        String bare = unquote(ssid);
        for (WifiConfiguration config : configs) {
            if (config.SSID != null && unquote(config.SSID).equals(bare)) {
                // Removes every matching entry, not only the first.
                mWifiManager.removeNetwork(config.networkId);
            }
        }
        mWifiManager.saveConfiguration();
    }

    /**
     * Joins the network named ssid. A saved configuration is reused; otherwise one is made with the
     * security the scan results report (open, WEP or WPA). Waits for Wi-Fi to come on first.
     */
    public void connectWifi(String ssid, String pwd, List<ScanResult> scanResults) throws InterruptedException {
        if (ssid == null) {
            return;
        }
        openWifi();
        // Stops as soon as Wi-Fi is on; after 20 polls it carries on even if Wi-Fi is still off.
        for (int i = 0; i < WAIT_ENABLE_STEPS && !mWifiManager.isWifiEnabled(); i++) {
            Thread.sleep(WAIT_ENABLE_STEP_MS);
        }
        String bare = unquote(ssid);
        int netId = -1;
        List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                if (config.SSID != null && unquote(config.SSID).equals(bare)) {
                    // The first saved match wins, and its stored credentials are used; pwd is then
                    // not applied.
                    netId = config.networkId;
                    break;
                }
            }
        }
        if (netId == -1) {
            // addNetwork returns -1 on failure, and in that case the current connection is left
            // alone.
            netId = mWifiManager.addNetwork(createConfig(bare, pwd, capabilitiesOf(bare, scanResults)));
        }
        if (netId != -1) {
            // Passing true to enableNetwork makes this network the one to join, and reconnect then
            // starts the connection.
            mWifiManager.disconnect();
            mWifiManager.enableNetwork(netId, true);
            mWifiManager.reconnect();
        }
    }

    private static String capabilitiesOf(String ssid, List<ScanResult> scanResults) {
        if (scanResults != null) {
            for (ScanResult result : scanResults) {
                if (ssid.equals(result.SSID)) {
                    // Returns "" for a network that was found but reports no capabilities, and
                    // null when it was not in the scan; createConfig treats these cases
                    // differently.
                    return result.capabilities == null ? "" : result.capabilities;
                }
            }
        }
        return null;
    }

    private static WifiConfiguration createConfig(String ssid, String pwd, String capabilities) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        boolean hasPwd = pwd != null && pwd.length() > 0;
        if (capabilities == null) {
            // With no scan match, a non-empty password means WPA and none means open.
            capabilities = hasPwd ? "WPA" : "";
        }
        if (capabilities.contains("WPA")) {
            // A quoted key is taken as a text passphrase; a null pwd would become the text "null"
            // here.
            config.preSharedKey = "\"" + pwd + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else if (capabilities.contains("WEP")) {
            // A quoted WEP key is taken as text, in slot 0, with both open and shared
            // authentication allowed.
            config.wepKeys[0] = "\"" + pwd + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        return config;
    }

    private static String unquote(String ssid) {
        // Strips quotes only when both ends are quoted, so a lone quote character of length 1
        // stays as it is.
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
