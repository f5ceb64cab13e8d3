/*
 * Carries a bind-mobile reply unparsed to the superclass and posts itself on the default EventBus.
 */
package com.mitenia.tcp;

import de.greenrobot.event.EventBus;

public class ParentRecvBindMobileEvent extends CommunicateEvent {

    ParentRecvBindMobileEvent(String content, byte[] buff) {
        super(content, buff);
    }

    @Override
    public void post() {
        EventBus.getDefault().post(this);
    }
}
