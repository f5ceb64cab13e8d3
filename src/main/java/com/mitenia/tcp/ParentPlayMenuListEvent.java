/*
 * Wraps a first-level play menu reply without parsing it and posts itself on the default EventBus.
 */
package com.mitenia.tcp;

import de.greenrobot.event.EventBus;

/**
 * 播放一级菜单
 */

public class ParentPlayMenuListEvent extends CommunicateEvent {

    ParentPlayMenuListEvent(String content, byte[] buf) {
        super(content, buf);
    }

    @Override
    public void post() {
        EventBus.getDefault().post(this);
    }

}
