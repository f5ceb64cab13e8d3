package com.mitenia.tcp;

import de.greenrobot.event.EventBus;

/**
 * Wraps a reply with no parsing of its own and posts it on the default EventBus.
 */
public class ParentGetHabitSettledInfoEvent extends CommunicateEvent {
	
	ParentGetHabitSettledInfoEvent(String jsonStr, byte[] rawData) { super(jsonStr, rawData); }
	
	@Override public void post() { EventBus.getDefault().post(this); }
}
