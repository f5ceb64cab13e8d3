package com.synelix.sdk.platformtools;

import android.content.Context;
import android.os.Build;

/**
 * The client description sent with the soft-switch query: system, device and app.
 */
public class UserAgentUtils {

    public static String getUser_Agent(Context context) {
        String app = context != null ? context.getPackageName() : "";
        return "Android;" + Build.VERSION.RELEASE + ";" + Build.MANUFACTURER + ";" + Build.MODEL + ";" + app;
    }
}
