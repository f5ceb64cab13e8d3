package com.mitenia.tcp;

import de.greenrobot.event.EventBus;

/**
 * Wraps a reply without parsing it and posts it on the default EventBus.
 */
public class ParentGetHabitEvent extends CommunicateEvent {
	
	ParentGetHabitEvent(String jsonStr, byte[] rawData) { super(jsonStr, rawData); }
	
	@Override public void post() { EventBus.getDefault().post(this); }
}
