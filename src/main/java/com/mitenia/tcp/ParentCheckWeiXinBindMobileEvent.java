package com.mitenia.tcp;

import de.greenrobot.event.EventBus;

/**
 * Wraps a reply as-is, with no parsing, and posts it on the default EventBus.
 */
public class ParentCheckWeiXinBindMobileEvent extends CommunicateEvent {

	ParentCheckWeiXinBindMobileEvent(String jsonStr, byte[] rawData) { super(jsonStr, rawData); }
	
	@Override public void post() { EventBus.getDefault().post(this); }
}
