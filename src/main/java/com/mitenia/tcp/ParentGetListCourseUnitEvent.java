/*
 * Wraps a reply as-is, with no parsing, and posts it on EventBus.
 */
package com.mitenia.tcp;

import de.greenrobot.event.EventBus;

public class ParentGetListCourseUnitEvent extends CommunicateEvent {

	ParentGetListCourseUnitEvent(String jsonStr, byte[] rawData) { super(jsonStr, rawData); }
	
	@Override public void post() { EventBus.getDefault().post(this); }
}
