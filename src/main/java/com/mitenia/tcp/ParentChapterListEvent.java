/*
 * Wraps a reply without parsing it and posts it on the default EventBus.
 */
package com.mitenia.tcp;

import de.greenrobot.event.EventBus;

public class ParentChapterListEvent extends CommunicateEvent {

	ParentChapterListEvent(String jsonStr, byte[] rawData) { super(jsonStr, rawData); }
	
	@Override public void post() { EventBus.getDefault().post(this); }
}
