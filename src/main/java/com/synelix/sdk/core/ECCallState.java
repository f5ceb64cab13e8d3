package com.synelix.sdk.core;

/**
 * State of a VoIP call as reported in VoipCall events.
 */
public enum ECCallState {
    ECallProceeding,
    ECallAlerting,
    ECallAnswered,
    ECallFailed,
    ECallPaused,
    ECallPausedByRemote,
    ECallReleased
}
