/*
 * Passes a second-level play menu reply unparsed to the superclass and posts this event to default
 * EventBus subscribers.
 */
package com.mitenia.tcp;

import de.greenrobot.event.EventBus;

/**
 * 播放二级菜单
 */

public class ParentPlayMenuContentEvent extends CommunicateEvent {

    ParentPlayMenuContentEvent(String content, byte[] buf) {
        super(content, buf);
    }

    @Override
    public void post() {
        EventBus.getDefault().post(this);
    }

}
