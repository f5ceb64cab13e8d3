/*
 * Wraps a reply with no parsing of its own and posts it on EventBus.
 */
package com.mitenia.tcp;

import de.greenrobot.event.EventBus;

public class ParentGetListUnitWordEvent extends CommunicateEvent {

	ParentGetListUnitWordEvent(String jsonStr, byte[] rawData) { super(jsonStr, rawData); }
	
	@Override public void post() { EventBus.getDefault().post(this); }
	
}
