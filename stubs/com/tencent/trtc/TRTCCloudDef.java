/*
 * Stand-in for the definitions of Tencent's TRTC SDK (com.tencent.liteav:LiteAVSDK_TRTC), whose served
 * versions need native libraries and Tencent's cloud. Only the room parameters and the scene used
 * by the app's QavsdkControl.
 */
package com.tencent.trtc;

public class TRTCCloudDef {

    public static final int TRTC_APP_SCENE_VIDEOCALL = 0;

    public static class TRTCParams {
        public int sdkAppId;
        public String userId;
        public String userSig;
        public int roomId;

        public TRTCParams(int sdkAppId, String userId, String userSig, int roomId) {
            this.sdkAppId = sdkAppId;
            this.userId = userId;
            this.userSig = userSig;
            this.roomId = roomId;
        }
    }
}
