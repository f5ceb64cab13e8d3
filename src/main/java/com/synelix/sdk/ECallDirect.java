package com.synelix.sdk;

/**
 * Direction of a VoIP call.
 */
public enum ECallDirect {
    EOutgoing,
    EIncoming
}
