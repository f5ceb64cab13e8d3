package com.mitenia.parentclient.activity.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.util.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the registered listeners (the chat screen) when MyApp announces a new chat message of the
 * current toy (broadcast Constants.NOTIFY_NEWMSG). The receiver is registered while anyone listens.
 */
public class MessagePresenter {

    public interface MessageListenerInterface {
        void onNewMsgNotify();
    }

    private static MessagePresenter sInstance;

    private final List<MessageListenerInterface> mListeners = new ArrayList<>();
    private Context mRegisteredContext;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            for (MessageListenerInterface l : new ArrayList<>(mListeners)) {
                l.onNewMsgNotify();
            }
        }
    };

    public static synchronized MessagePresenter getInstance() {
        if (sInstance == null) {
            sInstance = new MessagePresenter();
        }
        return sInstance;
    }

    public void addMsgListener(MessageListenerInterface l) {
        if (l == null || mListeners.contains(l)) {
            return;
        }
        mListeners.add(l);
        // registered with the application of this run (a test runner starts a new one per test)
        if (MyApp.context != null && mRegisteredContext != MyApp.context.getApplicationContext()) {
            mRegisteredContext = MyApp.context.getApplicationContext();
            mRegisteredContext.registerReceiver(mReceiver, new IntentFilter(Constants.NOTIFY_NEWMSG));
        }
    }

    public void removeMsgListener(MessageListenerInterface l) {
        mListeners.remove(l);
        if (mListeners.isEmpty() && mRegisteredContext != null) {
            mRegisteredContext.unregisterReceiver(mReceiver);
            mRegisteredContext = null;
        }
    }
}
