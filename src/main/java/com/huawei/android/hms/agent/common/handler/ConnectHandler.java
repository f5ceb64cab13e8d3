package com.huawei.android.hms.agent.common.handler;

/**
 * Result of HMSAgent.connect: HMSAgent.AgentResultCode.HMSAGENT_SUCCESS or an error code.
 */
public interface ConnectHandler {
    void onConnect(int rst);
}
