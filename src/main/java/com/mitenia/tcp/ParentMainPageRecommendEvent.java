/*
 * Hands a main-page recommendation reply unparsed to the superclass and posts itself on the
 * default EventBus.
 */
package com.mitenia.tcp;

import de.greenrobot.event.EventBus;

/**
 * 主页推荐
 */

public class ParentMainPageRecommendEvent extends CommunicateEvent {

    /**
     * The constructor never assigns mCmd or mEmsg, so both stay null after construction.
     */
    public String mCmd;
    public String mEmsg;

    ParentMainPageRecommendEvent(String content, byte[] buf) {
        super(content, buf);
    }

    @Override
    public void post() {
        EventBus.getDefault().post(this);
    }

}
