package com.synelix.sdk.core;

/**
 * Runs call commands one after another, off the caller's thread.
 */
public interface CallCommandHandler {

    void postCommand(Runnable command);
}
