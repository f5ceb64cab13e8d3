package com.mitenia.parentclient.util;

import android.util.Log;

/**
 * Short debug log under one fixed tag.
 */
public class L {

    public static final String TAG = "exampleco.parent";

    public static void d(String msg) {
        Log.d(TAG, msg == null ? "null" : msg);
    }
}
