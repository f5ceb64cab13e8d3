package com.mitenia.parentclient.wifi;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.mitenia.parentclient.activity.WifiActivity;

/**
 * Address of the hotspot this phone is joined to (the robot's access point).
 */
public class ApMgr {

    /** The DHCP gateway of the current Wi-Fi network, as dotted text; "" when there is none. */
    public static String getHotspotLocalIpAddress(WifiActivity activity) {
        WifiManager wm = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wm == null ? null : wm.getDhcpInfo();
        if (dhcp == null || dhcp.gateway == 0) {
            return "";
        }
        int ip = dhcp.gateway;
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }
}
