/*
 * Passes an unbind notice unparsed to the superclass and delivers it through the default EventBus.
 */
package com.mitenia.tcp;

import de.greenrobot.event.EventBus;

/**
 * 解除绑定通知
 */

public class ParentRecvUnbindAccountEvent extends CommunicateEvent {

    ParentRecvUnbindAccountEvent(String content, byte[] buf) {
        super(content, buf);
    }

    @Override
    public void post() {
        EventBus.getDefault().post(this);
    }
}
