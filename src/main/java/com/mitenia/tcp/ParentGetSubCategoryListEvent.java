/*
 * Forwards a sub-category list reply unparsed to the superclass, then posts this instance on the
 * default EventBus for subscribers to read.
 */
package com.mitenia.tcp;

import de.greenrobot.event.EventBus;

/**
 * 获取二级菜单列表
 */

public class ParentGetSubCategoryListEvent extends CommunicateEvent {

    ParentGetSubCategoryListEvent(String content, byte[] buf) {
        super(content, buf);
    }

    @Override
    public void post() {
        EventBus.getDefault().post(this);
    }

}
