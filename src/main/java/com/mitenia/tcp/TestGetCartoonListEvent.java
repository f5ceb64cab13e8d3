/*
 * Passes a message and its bytes to CommunicateEvent, and post publishes the event on the default
 * EventBus.
 */
package com.mitenia.tcp;

import de.greenrobot.event.EventBus;

public class TestGetCartoonListEvent extends CommunicateEvent {
	TestGetCartoonListEvent(String msg, byte[] data) {
		super(msg, data);
	}

	@Override
	public void post() {
		EventBus.getDefault().post(this);

	}
}
