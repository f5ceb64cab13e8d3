/*
 * Forwards a course-share detail reply unparsed to the superclass and delivers itself through the
 * default EventBus to subscribers.
 */
package com.mitenia.tcp;

import de.greenrobot.event.EventBus;

/**
 * 查询课程分享明细
 */

public class ParentQueryShareLessonReportEvent extends CommunicateEvent {

    ParentQueryShareLessonReportEvent(String content, byte[] buf) {
        super(content, buf);
    }

    @Override
    public void post() {
        EventBus.getDefault().post(this);
    }

}
