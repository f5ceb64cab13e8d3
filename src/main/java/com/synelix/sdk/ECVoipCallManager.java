/*
 * Declares VoIP call control: starting a call or a callback, answering, rejecting and ending it,
 * sending DTMF, and switching between voice and video.
 */
package com.synelix.sdk;

import com.synelix.sdk.core.model.CallBackEntity;
import com.synelix.sdk.core.voip.listener.OnVoipMakeCallBackListener;

/**
 * Call flow of VoIP calls.
 */
public interface ECVoipCallManager {

    String makeCall(ECDevice.CallType callType, String sessionid);

    void makeCallBack(CallBackEntity entity, OnVoipMakeCallBackListener listener);

    void acceptCall(String callid);

    void rejectCall(String callid, int reason);

    void releaseCall(String callid);

    void sendDTMF(String callid, char dtmf);

    void requestSwitchCallMediaType(String callid, ECDevice.CallType callType);

    void responseSwitchCallMediaType(String callid, int confirm);

    /**
     * Returns a CallType, whose getValue gives the native media code: 0 for voice and 1 for video.
     */
    ECDevice.CallType getCallType(String callid);

    String getCurrentCall();
}
