package com.mitenia.parentclient.service.daemon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the base service of the keep-alive library the app used (not in any registry),
 * written from ParentTcpService: a plain Service that hands its life-cycle to the hooks below.
 * A start runs startWork, a bind runs onBind(intent, null), the end of the service runs stopWork,
 * and removal of the app's task runs onServiceKilled.
 */
public abstract class AbsWorkService extends Service {

    public abstract void startWork(Intent intent, int flags, int startId);

    public abstract void stopWork(Intent intent, int flags, int startId);

    public abstract IBinder onBind(Intent intent, Void alwaysNull);

    public abstract void onServiceKilled(Intent rootIntent);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startWork(intent, flags, startId);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return onBind(intent, null);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        onServiceKilled(rootIntent);
    }

    @Override
    public void onDestroy() {
        stopWork(null, 0, 0);
        super.onDestroy();
    }
}
