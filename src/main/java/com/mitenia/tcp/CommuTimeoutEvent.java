package com.mitenia.tcp;

import de.greenrobot.event.EventBus;

/**
 * A request got no reply in time (error 2).
 */
public class CommuTimeoutEvent {

    public String mMsg;

    public CommuTimeoutEvent(String msg) {
        mMsg = msg;
    }

    public void post() {
        EventBus.getDefault().post(this);
    }
}
