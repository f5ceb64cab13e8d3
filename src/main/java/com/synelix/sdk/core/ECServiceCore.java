package com.synelix.sdk.core;

import android.content.Context;

import com.synelix.sdk.ECChatManager;
import com.synelix.sdk.ECGroupManager;
import com.synelix.sdk.ECVoipCallManager;
import com.synelix.sdk.ECVoipSetManager;
import com.synelix.sdk.core.im.AudioRecordManager;

/**
 * The managers ECClientService hands out through its binder. The control manager (and with it
 * the engine) is set up at once; when that fails getControlManager is null and getError tells
 * why. The other managers are made on first request, after ECDeviceControl has taken the control
 * and record managers, because they read those from ECDeviceControl when they are built.
 */
public final class ECServiceCore {

    private ECControlManager mControlManager;
    private AudioRecordManager mAudioRecordManager;
    private Exception mError;

    public ECServiceCore(Context context) {
        try {
            mControlManager = ECControlManager.getInstance(context);
        } catch (Exception e) {
            e.printStackTrace();
            mError = e;
        }
    }

    public ECControlManager getControlManager() {
        return mControlManager;
    }

    public synchronized AudioRecordManager getAudioRecordManager() {
        if (mControlManager == null) {
            return null;
        }
        if (mAudioRecordManager == null) {
            mAudioRecordManager = new AudioRecordManager();
        }
        return mAudioRecordManager;
    }

    public ECChatManager getECChatManager() {
        return mControlManager == null ? null : ECMessageManager.getInstance();
    }

    public ECGroupManager getECGroupManager() {
        return mControlManager == null ? null : ECMessageManager.getInstance();
    }

    public ECVoipCallManager getECVoipCallManager() {
        return mControlManager == null ? null : ECVoipManager.getInstance();
    }

    public ECVoipSetManager getECVoipSetManager() {
        return mControlManager == null ? null : ECVoipManager.getInstance();
    }

    public Exception getError() {
        return mError;
    }
}
