package com.huawei.android.hms.agent.push.handler;

/**
 * Result code of HMSAgent.Push.getToken; the token itself arrives at the app's PushReceiver.onToken.
 */
public interface GetTokenHandler {
    void onResult(int rst);
}
