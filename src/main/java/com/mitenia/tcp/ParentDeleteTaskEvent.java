package com.mitenia.tcp;

import de.greenrobot.event.EventBus;

/**
 * Wraps a reply with no parsing of its own and posts it on EventBus.
 */
public class ParentDeleteTaskEvent extends CommunicateEvent {
	
	ParentDeleteTaskEvent(String jsonStr, byte[] rawData) { super(jsonStr, rawData); }
	
	@Override public void post() { EventBus.getDefault().post(this); }
}
