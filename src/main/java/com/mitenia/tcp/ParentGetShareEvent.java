/*
 * Carries a share-detail reply unparsed to the superclass and delivers itself to default EventBus
 * subscribers when post is called.
 */
package com.mitenia.tcp;

import de.greenrobot.event.EventBus;

/**
 * 获取分享明细
 */

public class ParentGetShareEvent extends CommunicateEvent {

    ParentGetShareEvent(String content, byte[] buf) {
        super(content, buf);
    }

    @Override
    public void post() {
        EventBus.getDefault().post(this);
    }

}
