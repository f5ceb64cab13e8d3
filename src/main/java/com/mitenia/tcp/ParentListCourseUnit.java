/*
 * Forwards a course-unit list reply unparsed to the superclass and delivers it through the default
 * EventBus.
 */
package com.mitenia.tcp;

import de.greenrobot.event.EventBus;

/**
 * 乐学点列
 */

public class ParentListCourseUnit extends CommunicateEvent {

    ParentListCourseUnit(String content, byte[] buf) {
        super(content, buf);
    }

    @Override
    public void post() {
        EventBus.getDefault().post(this);
    }

}
