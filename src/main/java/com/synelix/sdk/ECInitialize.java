/*
 * A plain holder the caller fills before ECDevice.login. It stores references only, with no
 * checks, copying or defaults, so every getter returns null until its setter runs.
 */
package com.synelix.sdk;

import android.app.PendingIntent;

import com.synelix.sdk.core.voip.listener.OnVoipListener;

import java.util.Map;

/**
 * Login parameters and listeners for ECDevice.login. The parameter map holds the account values
 * read by UserAgentConfig (keys in UserAgentConfig); the PendingIntent, when set, is started for
 * an incoming call.
 */
public class ECInitialize {

    /**
     * Stored as the same Map object, so changes the caller makes after setting it are seen by
     * later reads.
     */
    private Map<String, String> initializeParams;
    private OnChatReceiveListener onChatReceiveListener;
    /**
     * The only one of these listeners with connection callbacks: onConnect, or onDisconnect with
     * an ECError.
     */
    private ECDevice.OnECDeviceConnectListener onDeviceConnectListener;
    private OnVoipListener onECVoipListener;
    /**
     * The call-record listener type is nested in OnVoipListener, yet it is set separately and may
     * be given without a VoIP listener.
     */
    private OnVoipListener.OnCallRecordListener onCallRecordListener;
    private PendingIntent pendingIntent;

    public Map<String, String> getInitializeParams() {
        return initializeParams;
    }

    public void setInitializeParams(Map<String, String> initializeParams) {
        this.initializeParams = initializeParams;
    }

    public OnChatReceiveListener getOnChatReceiveListener() {
        return onChatReceiveListener;
    }

    public void setOnChatReceiveListener(OnChatReceiveListener onChatReceiveListener) {
        this.onChatReceiveListener = onChatReceiveListener;
    }

    public ECDevice.OnECDeviceConnectListener getOnDeviceConnectListener() {
        return onDeviceConnectListener;
    }

    public void setOnDeviceConnectListener(ECDevice.OnECDeviceConnectListener onDeviceConnectListener) {
        this.onDeviceConnectListener = onDeviceConnectListener;
    }

    public OnVoipListener getOnECVoipListener() {
        return onECVoipListener;
    }

    public void setOnECVoipListener(OnVoipListener onECVoipListener) {
        this.onECVoipListener = onECVoipListener;
    }

    public OnVoipListener.OnCallRecordListener getOnCallRecordListener() {
        return onCallRecordListener;
    }

    public void setOnCallRecordListener(OnVoipListener.OnCallRecordListener onCallRecordListener) {
        this.onCallRecordListener = onCallRecordListener;
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }

    public void setPendingIntent(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }
}
