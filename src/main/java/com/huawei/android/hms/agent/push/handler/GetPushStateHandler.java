package com.huawei.android.hms.agent.push.handler;

/**
 * Result code of HMSAgent.Push.getPushState; the state itself arrives at the app's PushReceiver.onPushState.
 */
public interface GetPushStateHandler {
    void onResult(int rst);
}
