/*
 * Stand-in for the video view of Tencent's TRTC SDK (com.tencent.liteav:LiteAVSDK_TRTC). The served
 * SDK renders through native libraries and Tencent's cloud, which cannot run here. This view draws
 * nothing; it keeps whose video it shows: the user id set by TRTCCloud.startRemoteView or
 * startLocalPreview, or null when it shows no one.
 */
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {

    private String mUserId;

    public TXCloudVideoView(Context context) {
        super(context);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public String getUserId() {
        return mUserId;
    }
}
