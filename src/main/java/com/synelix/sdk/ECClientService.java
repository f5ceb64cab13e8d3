package com.synelix.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.synelix.sdk.core.ECControlManager;
import com.synelix.sdk.core.ECServiceCore;
import com.synelix.sdk.core.im.AudioRecordManager;

/**
 * Local service that owns the SDK's managers; ECDevice.initialize binds it. It must be declared
 * in the app's manifest with android:exported="false".
 */
public class ECClientService extends Service {

    private ECServiceBinder mBinder;

    @Override
    public void onCreate() {
        super.onCreate();
        mBinder = new ECServiceBinder(new ECServiceCore(this));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    /**
     * Hands the managers to ECDeviceControl; getControlManager is null (and getError set) when
     * the service could not set up.
     */
    public static class ECServiceBinder extends Binder {

        private final ECServiceCore mCore;

        ECServiceBinder(ECServiceCore core) {
            mCore = core;
        }

        public ECControlManager getControlManager() {
            return mCore.getControlManager();
        }

        public AudioRecordManager getAudioRecordManager() {
            return mCore.getAudioRecordManager();
        }

        public ECChatManager getECChatManager() {
            return mCore.getECChatManager();
        }

        public ECGroupManager getECGroupManager() {
            return mCore.getECGroupManager();
        }

        public ECVoipCallManager getECVoipCallManager() {
            return mCore.getECVoipCallManager();
        }

        public ECVoipSetManager getECVoipSetManager() {
            return mCore.getECVoipSetManager();
        }

        public Exception getError() {
            return mCore.getError();
        }
    }
}
