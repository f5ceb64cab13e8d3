/*
 * Wraps a reply with no parsing of its own and posts it on EventBus.
 */
package com.mitenia.tcp;

import de.greenrobot.event.EventBus;

public class ParentGetListMathkpgqEvent extends CommunicateEvent {

	ParentGetListMathkpgqEvent(String jsonStr, byte[] rawData) { super(jsonStr, rawData); }
	
	@Override public void post() { EventBus.getDefault().post(this); }
}
