/*
 * Stand-in for the event listener of Tencent's TRTC SDK (com.tencent.liteav:LiteAVSDK_TRTC), whose
 * served versions need native libraries and Tencent's cloud. Only the room events that the app's
 * QavsdkControl handles; TRTCCloud calls them on the main thread, as the SDK does.
 */
package com.tencent.trtc;

public abstract class TRTCCloudListener {

    /** result: time taken in ms when the room was entered, a negative error code otherwise. */
    public void onEnterRoom(long result) {
    }

    public void onExitRoom(int reason) {
    }

    public void onRemoteUserEnterRoom(String userId) {
    }

    public void onRemoteUserLeaveRoom(String userId, int reason) {
    }
}
