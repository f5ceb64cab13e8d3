/*
 * Wraps a raw message and its payload without parsing either and posts itself on the default
 * EventBus.
 */
package com.mitenia.tcp;

import de.greenrobot.event.EventBus;

public class ParentShareLessonEvent extends CommunicateEvent {


    ParentShareLessonEvent(String msg, byte[] databytes) {
        super(msg, databytes);
    }

    @Override
    public void post() {
        EventBus.getDefault().post(this);
    }
}
