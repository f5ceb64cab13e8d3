package com.synelix.sdk.im;

/**
 * A received or sent voice/file message as handed to playVoiceMessage.
 */
public class ECMediaMessage {

    private final ECMessage message;

    public ECMediaMessage(ECMessage message) {
        this.message = message;
    }

    public ECMessage getMessage() {
        return message;
    }
}
