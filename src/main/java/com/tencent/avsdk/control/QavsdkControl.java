/*
 * Tracks one TRTC room session. enterRoom sends the login credentials, and the listener callbacks
 * set the in-room flag, keep the list of other members and announce each change by a broadcast
 * limited to this app. The camera preview follows both the requested state and the pause state, so
 * onPause and onResume can stop and restart it without losing what was asked for. exitRoom clears
 * local state at once instead of waiting for onExitRoom.
 */
package com.tencent.avsdk.control;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.avsdk.MemberInfo;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.mitenia.parentclient.base.MyApp;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's wrapper of the TRTC room for video calls and monitoring. It enters and leaves the room
 * with the credentials from the login reply (MyApp.tecent_avsdk_*), keeps the other members, and
 * tells the call screens by the com.tencent.avsdk.ACTION_* broadcasts.
 */
public class QavsdkControl {
    private static final String TAG = "QavsdkControl";

    public static final String ACTION_ROOM_CREATE_COMPLETE = "com.tencent.avsdk.ACTION_ROOM_CREATE_COMPLETE";
    public static final String ACTION_CLOSE_ROOM_COMPLETE = "com.tencent.avsdk.ACTION_CLOSE_ROOM_COMPLETE";
    public static final String ACTION_MEMBER_CHANGE = "com.tencent.avsdk.ACTION_MEMBER_CHANGE";

    private final Context mContext;
    private final TRTCCloud mTRTCCloud;
    private final ArrayList<MemberInfo> mMemberList = new ArrayList<MemberInfo>();
    /**
     * Set only by a successful onEnterRoom and cleared by exitRoom and onExitRoom. It gates member
     * joins and getRoomMemberList.
     */
    private boolean mIsInRoom;
    /** The toy the call is with; it is listed first once it is in the room. */
    private String mPeerIdentifier;
    private TXCloudVideoView mCameraView;
    private boolean mCameraEnabled;
    private boolean mPaused;
    private boolean mUserRenderEnabled;

    public QavsdkControl(Context context) {
        mContext = context.getApplicationContext();
        mTRTCCloud = TRTCCloud.sharedInstance(mContext);
        mTRTCCloud.setListener(new TRTCCloudListener() {
            @Override
            public void onEnterRoom(long result) {
                Log.d(TAG, "onEnterRoom " + result);
                // A negative result leaves the flag unset and sends no broadcast, so screens
                // waiting for ROOM_CREATE_COMPLETE hear nothing.
                if (result >= 0) {
                    mIsInRoom = true;
                    sendBroadcast(ACTION_ROOM_CREATE_COMPLETE);
                }
            }

            @Override
            public void onExitRoom(int reason) {
                Log.d(TAG, "onExitRoom " + reason);
                mIsInRoom = false;
                mMemberList.clear();
                sendBroadcast(ACTION_CLOSE_ROOM_COMPLETE);
            }

            @Override
            public void onRemoteUserEnterRoom(String userId) {
                // Members reported before entry has succeeded are dropped.
                if (!mIsInRoom) {
                    return;
                }
                MemberInfo info = new MemberInfo();
                info.identifier = userId;
                // Example: if "u2" joins and then the peer joins, the list becomes [peer, u2].
                // With no peer set, equals(null) is false, so every member is appended.
                if (userId.equals(mPeerIdentifier)) {
                    mMemberList.add(0, info);
                } else {
                    mMemberList.add(info);
                }
                sendBroadcast(ACTION_MEMBER_CHANGE);
            }

            @Override
            public void onRemoteUserLeaveRoom(String userId, int reason) {
                // Removes only the first entry with that id. The broadcast is sent even when no
                // entry matched.
                for (int i = 0; i < mMemberList.size(); i++) {
                    if (mMemberList.get(i).identifier.equals(userId)) {
                        mMemberList.remove(i);
                        break;
                    }
                }
                sendBroadcast(ACTION_MEMBER_CHANGE);
            }
        });
    }

    public TRTCCloud getTRTCCloud() {
        return mTRTCCloud;
    }

    public void enterRoom(int roomId, String peerIdentifier) {
        mPeerIdentifier = peerIdentifier;
        // Cleared before entering, so members of an earlier room do not carry over.
        mMemberList.clear();
        String appId = MyApp.tecent_avsdk_sdkappid;
        // Example: "1400" becomes 1400, while an empty or non-numeric id becomes 0.
        int sdkAppId = !TextUtils.isEmpty(appId) && TextUtils.isDigitsOnly(appId) ? Integer.parseInt(appId) : 0;
        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams(sdkAppId,
                MyApp.tecent_avsdk_identifier, MyApp.tecent_avsdk_usersig, roomId);
        mTRTCCloud.enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);
    }

    public void exitRoom() {
        // Local state is reset before the SDK call, so the camera has to be enabled again after
        // the next entry.
        mIsInRoom = false;
        mMemberList.clear();
        mCameraEnabled = false;
        mCameraView = null;
        mUserRenderEnabled = false;
        mTRTCCloud.exitRoom();
    }

    /** The other members; empty when the room holds no one else. */
    public ArrayList<MemberInfo> getMemberList() {
        // Returns a copy, so callers cannot change the internal list.
        return new ArrayList<MemberInfo>(mMemberList);
    }

    /** The other members, or null when this user is not in a room. */
    public List<MemberInfo> getRoomMemberList() {
        return mIsInRoom ? getMemberList() : null;
    }

    public void enableCamera(boolean enable, TXCloudVideoView view) {
        mCameraEnabled = enable;
        // The view is kept so that onResume can restart the preview on it.
        mCameraView = enable ? view : null;
        if (enable) {
            // While paused, only the request is recorded; onResume starts the preview.
            if (!mPaused) {
                mTRTCCloud.startLocalPreview(true, view);
            }
        } else {
            mTRTCCloud.stopLocalPreview();
        }
    }

    /** Switches the user's own rendering of the call; only possible in a room. */
    public boolean enableUserRender(boolean enable) {
        if (!mIsInRoom) {
            return false;
        }
        mUserRenderEnabled = enable;
        return true;
    }

    public void onResume() {
        mPaused = false;
        if (mCameraEnabled) {
            mTRTCCloud.startLocalPreview(true, mCameraView);
        }
    }

    public void onPause() {
        mPaused = true;
        // mCameraEnabled stays true, so onResume restarts the preview.
        if (mCameraEnabled) {
            mTRTCCloud.stopLocalPreview();
        }
    }

    private void sendBroadcast(String action) {
        Intent intent = new Intent(action);
        // setPackage limits delivery to receivers inside this app.
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }
}
