/*
 * Carries a course-share count reply unparsed to the superclass and posts itself on the default
 * EventBus.
 */
package com.mitenia.tcp;

import de.greenrobot.event.EventBus;

/**
 * 查询课程分享数据量
 */

public class ParentQueryShareLessonEvent extends CommunicateEvent {

    ParentQueryShareLessonEvent(String content, byte[] buf) {
        super(content, buf);
    }

    @Override
    public void post() {
        EventBus.getDefault().post(this);
    }

}
