package com.mitenia.tcp;

import de.greenrobot.event.EventBus;

/**
 * Wraps a reply as-is, with no parsing, and posts it on EventBus.
 */
public class ParentGetFriendsListEvent extends CommunicateEvent {
	
	ParentGetFriendsListEvent(String jsonStr, byte[] rawData) { super(jsonStr, rawData); }
	
	@Override public void post() { EventBus.getDefault().post(this); }
}
