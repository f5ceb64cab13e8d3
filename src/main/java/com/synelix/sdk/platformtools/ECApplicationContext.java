/*
 * Keeps one process-wide Context in a static field; getContext returns null until setContext runs.
 */
package com.synelix.sdk.platformtools;

import android.content.Context;

/**
 * The application context the SDK was initialized with.
 */
public class ECApplicationContext {

    private static Context sContext;

    public static void setContext(Context context) {
        // Prefers the application context and falls back to the given one; a null context stores
        // null.
        sContext = context != null && context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return sContext;
    }
}
