/*
 * Carries an admin toy-removal result unparsed to the superclass and posts itself on the default
 * EventBus.
 */
package com.mitenia.tcp;

import de.greenrobot.event.EventBus;

/**
 * 管理员删除toy结果
 * @ClassName: ParentRecvRemoveToyByAdminEvent
 */

public class ParentRecvRemoveToyByAdminEvent extends CommunicateEvent {
    ParentRecvRemoveToyByAdminEvent(String content, byte[] buff) {
        super(content, buff);
    }

    @Override
    public void post() {
        EventBus.getDefault().post(this);
    }
}
