package com.huawei.android.hms.agent.push.handler;

/**
 * Result code of HMSAgent.Push.enableReceiveNotifyMsg.
 */
public interface EnableReceiveNotifyMsgHandler {
    void onResult(int rst);
}
