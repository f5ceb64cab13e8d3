/*
 * Holds the data of one VoIP call event in plain fields set through setters, with no checks or
 * logic.
 */
package com.synelix.sdk;

import com.synelix.sdk.core.ECCallState;

/**
 * One VoIP call event as handed to OnVoipListener.onCallEvents.
 */
public class VoipCall {

    /**
     * Each reference field stays null until its setter is called; a new instance carries no call
     * id, parties, direction, type or state.
     */
    private String callId;
    private String caller;
    private String callee;
    private ECallDirect callDirect;
    private ECDevice.CallType callType;
    private ECCallState ecCallState;
    /**
     * Code that goes with the event; it stays 0 unless setReason is called.
     */
    private int reason;

    public VoipCall() {
    }

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public String getCaller() {
        return caller;
    }

    public void setCaller(String caller) {
        this.caller = caller;
    }

    public String getCallee() {
        return callee;
    }

    public void setCallee(String callee) {
        this.callee = callee;
    }

    public ECallDirect getCallDirect() {
        return callDirect;
    }

    public void setCallDirect(ECallDirect callDirect) {
        this.callDirect = callDirect;
    }

    public ECDevice.CallType getCallType() {
        return callType;
    }

    public void setCallType(ECDevice.CallType callType) {
        this.callType = callType;
    }

    public ECCallState getEcCallState() {
        return ecCallState;
    }

    public void setEcCallState(ECCallState ecCallState) {
        this.ecCallState = ecCallState;
    }

    public int getReason() {
        return reason;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }
}
