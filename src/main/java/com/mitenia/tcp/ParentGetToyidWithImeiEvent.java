/*
 * Carries a toy-id-lookup reply unparsed to the superclass and posts itself to default EventBus
 * subscribers.
 */
package com.mitenia.tcp;

import de.greenrobot.event.EventBus;

/**
 * 获取toyid
 */
public class ParentGetToyidWithImeiEvent extends CommunicateEvent {

    ParentGetToyidWithImeiEvent(String content, byte[] buf) {
        super(content, buf);
    }

    @Override
    public void post() {
        EventBus.getDefault().post(this);
    }
}
