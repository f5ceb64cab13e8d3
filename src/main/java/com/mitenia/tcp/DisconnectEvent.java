package com.mitenia.tcp;

import de.greenrobot.event.EventBus;

/**
 * The connection to the server dropped (error 3).
 */
public class DisconnectEvent {

    public void post() {
        EventBus.getDefault().post(this);
    }
}
