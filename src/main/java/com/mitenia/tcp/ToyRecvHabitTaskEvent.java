/*
 * Carries a habit task received over TCP with its raw bytes, and post() publishes it on the
 * default EventBus.
 */
package com.mitenia.tcp;

import de.greenrobot.event.EventBus;

public class ToyRecvHabitTaskEvent extends CommunicateEvent {
    ToyRecvHabitTaskEvent(String param, byte[] objToy) {
        super(param, objToy);
    }

    @Override
    public void post() {
        EventBus.getDefault().post(this);
    }
}
