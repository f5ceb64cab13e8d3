/*
 * Wraps a search-result reply without parsing it, handing content and buffer to the superclass and
 * posting itself on the default EventBus.
 */
package com.mitenia.tcp;

import de.greenrobot.event.EventBus;

/**
 * 获取搜索结果
 */

public class ParentGetSearchMediaEvent extends CommunicateEvent {

    ParentGetSearchMediaEvent(String content, byte[] buf) {
        super(content, buf);
    }

    @Override
    public void post() {
        EventBus.getDefault().post(this);
    }

}
