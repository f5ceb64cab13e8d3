package com.mitenia.tcp;

import de.greenrobot.event.EventBus;

/**
 * The TCP service could not reach the server (error 0); mMsg says which request was waiting.
 */
public class ConnectErrorEvent {

    public String mMsg;

    public ConnectErrorEvent(String msg) {
        mMsg = msg;
    }

    public void post() {
        EventBus.getDefault().post(this);
    }
}
