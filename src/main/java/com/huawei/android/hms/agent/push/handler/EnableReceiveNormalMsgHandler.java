package com.huawei.android.hms.agent.push.handler;

/**
 * Result code of HMSAgent.Push.enableReceiveNormalMsg.
 */
public interface EnableReceiveNormalMsgHandler {
    void onResult(int rst);
}
