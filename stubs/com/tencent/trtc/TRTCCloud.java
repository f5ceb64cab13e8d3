/*
 * Stand-in for TRTCCloud of Tencent's TRTC SDK. The served SDK (com.tencent.liteav:LiteAVSDK_TRTC)
 * needs its native libraries and Tencent's cloud, and its current versions take other arguments
 * (startLocalAudio(int), startRemoteView(String, int, TXCloudVideoView)) than the app's calls, which
 * follow the older API. This stand-in keeps the rooms in this process: who entered which room, and
 * which view shows whom. Each member is told, on the main thread, of the others entering and leaving.
 * No audio or video flows. createSubCloud() gives another member, e.g. the robot's side in a test.
 */
package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Members of a room share one list in sRooms, guarded by its lock, and every callback is posted to
 * the main thread. Unlike the SDK, sharedInstance ignores its Context, enterRoom ignores the scene
 * and accepts any sdkAppId and userSig, and startLocalAudio and muteAllRemoteAudio only record a
 * flag.
 */
public class TRTCCloud {

    public static final int ERR_ENTER_ROOM_PARAM_NULL = -3316;

    /** Room id -> members in the order they entered, shared by all instances. */
    private static final Map<Integer, List<TRTCCloud>> sRooms = new HashMap<>();
    private static TRTCCloud sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private TRTCCloudListener mListener;
    private Integer mRoomId;
    private String mUserId;
    private TXCloudVideoView mLocalView;
    private final Map<String, TXCloudVideoView> mRemoteViews = new HashMap<>();
    private boolean mLocalAudioStarted;
    private boolean mAllRemoteAudioMuted;

    protected TRTCCloud() {
    }

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TRTCCloud();
        }
        return sInstance;
    }

    public TRTCCloud createSubCloud() {
        return new TRTCCloud();
    }

    public void setListener(TRTCCloudListener listener) {
        mListener = listener;
    }

    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        if (params == null || TextUtils.isEmpty(params.userId) || params.roomId == 0) {
            notifyEnterRoom(ERR_ENTER_ROOM_PARAM_NULL);
            return;
        }
        long start = SystemClock.elapsedRealtime();
        synchronized (sRooms) {
            if (mRoomId != null) {
                leaveRoom();
            }
            List<TRTCCloud> members = sRooms.get(params.roomId);
            if (members == null) {
                members = new ArrayList<>();
                sRooms.put(params.roomId, members);
            }
            mRoomId = params.roomId;
            mUserId = params.userId;
            notifyEnterRoom(SystemClock.elapsedRealtime() - start);
            for (TRTCCloud other : members) {
                other.notifyRemoteUserEnter(mUserId);
                notifyRemoteUserEnter(other.mUserId);
            }
            members.add(this);
        }
    }

    public void exitRoom() {
        synchronized (sRooms) {
            if (mRoomId == null) {
                return;
            }
            leaveRoom();
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onExitRoom(0);
                }
            }
        });
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        stopLocalPreview();
        mLocalView = view;
        if (view != null) {
            view.setUserId(mUserId);
        }
    }

    public void stopLocalPreview() {
        if (mLocalView != null && TextUtils.equals(mLocalView.getUserId(), mUserId)) {
            mLocalView.setUserId(null);
        }
        mLocalView = null;
    }

    public void startLocalAudio() {
        mLocalAudioStarted = true;
    }

    public void stopLocalAudio() {
        mLocalAudioStarted = false;
    }

    public void startRemoteView(String userId, TXCloudVideoView view) {
        stopRemoteView(userId);
        Iterator<Map.Entry<String, TXCloudVideoView>> it = mRemoteViews.entrySet().iterator();
        while (it.hasNext()) {
            if (it.next().getValue() == view) {
                it.remove();
            }
        }
        mRemoteViews.put(userId, view);
        view.setUserId(userId);
    }

    public void stopRemoteView(String userId) {
        TXCloudVideoView view = mRemoteViews.remove(userId);
        if (view != null && TextUtils.equals(view.getUserId(), userId)) {
            view.setUserId(null);
        }
    }

    public void stopAllRemoteView() {
        for (String userId : new ArrayList<>(mRemoteViews.keySet())) {
            stopRemoteView(userId);
        }
    }

    public void muteAllRemoteAudio(boolean mute) {
        mAllRemoteAudioMuted = mute;
    }

    /** Takes this member out of its room and tells the others; called with sRooms locked. */
    private void leaveRoom() {
        List<TRTCCloud> members = sRooms.get(mRoomId);
        if (members != null) {
            members.remove(this);
            if (members.isEmpty()) {
                sRooms.remove(mRoomId);
            }
            for (TRTCCloud other : members) {
                other.notifyRemoteUserLeave(mUserId);
            }
        }
        stopLocalPreview();
        stopAllRemoteView();
        mLocalAudioStarted = false;
        mRoomId = null;
    }

    private void notifyEnterRoom(final long result) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onEnterRoom(result);
                }
            }
        });
    }

    private void notifyRemoteUserEnter(final String userId) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onRemoteUserEnterRoom(userId);
                }
            }
        });
    }

    private void notifyRemoteUserLeave(final String userId) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                stopRemoteView(userId);
                if (mListener != null) {
                    mListener.onRemoteUserLeaveRoom(userId, 0);
                }
            }
        });
    }
}
