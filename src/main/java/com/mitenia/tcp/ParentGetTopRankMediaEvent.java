/*
 * Passes a top-rank media list reply unparsed to the superclass and posts this event on the
 * default EventBus.
 */
package com.mitenia.tcp;

import de.greenrobot.event.EventBus;

/**
 * 获取排行榜媒体列表
 */

public class ParentGetTopRankMediaEvent extends CommunicateEvent {

    ParentGetTopRankMediaEvent(String content, byte[] buf) {
        super(content, buf);
    }

    @Override
    public void post() {
        EventBus.getDefault().post(this);
    }

}
