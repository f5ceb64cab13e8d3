/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves and which draws
 * through native libraries with map data from Baidu's servers.
 * initialize must be called before a map is shown, as in the SDK.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context sContext;

    public static synchronized void initialize(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Used by the map: the application context given to initialize, or null. */
    public static synchronized Context getContext() {
        return sContext;
    }
}
