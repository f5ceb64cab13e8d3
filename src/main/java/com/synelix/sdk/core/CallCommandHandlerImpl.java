/*
 * Runs posted commands one at a time, in posting order, on a HandlerThread of its own.
 */
package com.synelix.sdk.core;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Runs the posted commands in order on its own HandlerThread.
 */
public class CallCommandHandlerImpl implements CallCommandHandler {

    private final Handler mHandler;

    public CallCommandHandlerImpl() {
        HandlerThread thread = new HandlerThread("ECSDK.CallCommand");
        // The thread must be started before getLooper can hand out its looper.
        thread.start();
        mHandler = new Handler(thread.getLooper());
    }

    @Override
    public void postCommand(Runnable command) {
        // A null command is dropped without any error.
        if (command != null) {
            mHandler.post(command);
        }
    }
}
