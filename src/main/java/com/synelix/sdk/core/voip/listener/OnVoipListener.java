/*
 * Callbacks for VoIP call events: state changes carried as VoipCall objects, DTMF digits, media
 * failures, video size changes, firewall policy, and requests and answers to switch a call's media
 * type. Except for the firewall callback, each names its call by id.
 */
package com.synelix.sdk.core.voip.listener;

import com.synelix.sdk.ECDevice;
import com.synelix.sdk.VoipCall;

/**
 * Events of VoIP calls, delivered on the main thread.
 */
public interface OnVoipListener {

    void onCallEvents(VoipCall voipCall);

    void onDtmfReceived(String callId, char dtmf);

    void onCallMediaInitFailed(String callId, int reason);

    /**
     * Width and height arrive as boxed Integers.
     */
    void onCallVideoRatioChanged(String callId, Integer width, Integer height);

    void onFirewallPolicyEnabled();

    void onSwitchCallMediaTypeRequest(String callId, ECDevice.CallType callType);

    void onSwitchCallMediaTypeResponse(String callId, ECDevice.CallType callType);

    /**
     * Reports a call recording either by the path of its file or by a reason code.
     */
    interface OnCallRecordListener {
        void onCallRecordDone(String filePath);

        void onCallRecordError(int reason);
    }
}
