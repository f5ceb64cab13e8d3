package com.huawei.android.hms.agent.push.handler;

/**
 * Result code of HMSAgent.Push.queryAgreement.
 */
public interface QueryAgreementHandler {
    void onResult(int rst);
}
