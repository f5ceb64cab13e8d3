/*
 * Each instance starts its own HandlerThread and exposes a Handler on it. The static methods share
 * one main-looper Handler, created the first time it is needed.
 */
package com.synelix.sdk.platformtools;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Runs work on the main thread (static methods) or on the helper's own background thread.
 */
public class ECHandlerHelper {

    /**
     * Created on first use by getUiHandler, then reused by all the static post and remove calls.
     */
    private static Handler sUiHandler;

    private final HandlerThread mThread;
    private final Handler mThreadHandler;

    public ECHandlerHelper() {
        mThread = new HandlerThread("ECSDK.ECHandlerHelper");
        // The thread must be started before getLooper can give a looper for the handler.
        mThread.start();
        mThreadHandler = new Handler(mThread.getLooper());
    }

    public Handler getTheadHandler() {
        return mThreadHandler;
    }

    /**
     * Synchronized so that two threads asking at the same time cannot each create a handler.
     */
    private static synchronized Handler getUiHandler() {
        if (sUiHandler == null) {
            sUiHandler = new Handler(Looper.getMainLooper());
        }
        return sUiHandler;
    }

    public static void postRunnOnUI(Runnable r) {
        getUiHandler().post(r);
    }

    public static void postDelayedRunnOnUI(Runnable r, int delayMillis) {
        getUiHandler().postDelayed(r, delayMillis);
    }

    public static void removeCallbacksRunnOnUI(Runnable r) {
        getUiHandler().removeCallbacks(r);
    }
}
