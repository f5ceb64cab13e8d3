/*
 * Stand-in for UmengMessageService of the Umeng push SDK (com.umeng.umsdk:push on Maven Central).
 * The served SDK brings Alibaba's ACCS/Agoo push channel with native libraries (libtnet,
 * libcocklogic), needs com.umeng.umsdk:common besides and Umeng's servers, so it cannot run here.
 * As in the SDK, the push channel starts the app's subclass with the message's JSON in the "body"
 * extra, and the message is handed to onMessage on a worker thread.
 */
package com.umeng.message;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class UmengMessageService extends IntentService {

    public UmengMessageService() {
        super("UmengMessageService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            onMessage(this, intent);
        }
    }

    public abstract void onMessage(Context context, Intent intent);
}
