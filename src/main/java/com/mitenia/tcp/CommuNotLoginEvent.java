package com.mitenia.tcp;

import de.greenrobot.event.EventBus;

/**
 * A request needed a logged-in connection and there was none (error 1).
 */
public class CommuNotLoginEvent {

    public void post() {
        EventBus.getDefault().post(this);
    }
}
