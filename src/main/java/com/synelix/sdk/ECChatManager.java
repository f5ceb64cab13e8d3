/*
 * Declares the messaging operations: sending, real-time voice messages, voice recording and
 * playback, and media downloads. Results come back through the nested listener interfaces passed
 * with each call.
 */
package com.synelix.sdk;

import com.synelix.sdk.exception.ECRecordException;
import com.synelix.sdk.im.ECMediaMessage;
import com.synelix.sdk.im.ECMessage;

/**
 * Sending, recording and downloading of IM messages.
 */
public interface ECChatManager {

    void sendMessage(ECMessage message, OnSendMessageListener listener);

    void sendRealTimeMessage(ECMessage message, OnRealTimeMessageListener listener) throws ECRecordException;

    void stopRealTimeMessage(OnRealTimeMessageListener listener);

    void cancelRealTimeMessage();

    void startVoiceRecording(ECMessage message, OnRecordTimeoutListener listener) throws ECRecordException;

    void stopVoiceRecording();

    void cancelVoiceRecording();

    void playVoiceMessage(ECMediaMessage message, OnPlayCompletionListener listener);

    void stopPlayVoiceMessage();

    void downloadMediaMessage(ECMessage message, OnDownloadMessageListener listener);

    /**
     * Shares the listener type of downloadMediaMessage.
     */
    void downloadThumbnailMessage(ECMessage message, OnDownloadMessageListener listener);

    interface OnSendMessageListener {
        /**
         * Check error.isSuccess(): the codes "000000" and "0" mean the message was sent, and any
         * other code is a failure.
         */
        void onSendMessageComplete(ECError error, ECMessage message);
    }

    interface OnDownloadMessageListener {
        void onDownloadMessageComplete(ECError error, ECMessage message);
    }

    /**
     * Told when a voice recording reaches its time limit and stops by itself, and of the loudness
     * while recording.
     */
    interface OnRecordTimeoutListener {
        void onRecordingTimeOut(long duration);

        void onRecordingAmplitude(double amplitude);
    }

    /**
     * Adds no methods, so real-time messages report timeout and amplitude exactly as voice
     * recordings do.
     */
    interface OnRealTimeMessageListener extends OnRecordTimeoutListener {
    }

    interface OnPlayCompletionListener {
        void onCompletion();
    }
}
