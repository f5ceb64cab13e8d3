/*
 * Reads the result code from a JSON reply and posts the event on the default EventBus.
 */
package com.mitenia.tcp;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class ParentCheckToyEvent extends CommunicateEvent {
	public int mEid = 0;
	
	ParentCheckToyEvent(String jsonStr, byte[] rawData) {
		super(jsonStr, rawData);
		
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(jsonStr);
			// optInt makes a missing "eid" 0, which matches the default value.
			mEid = jsonObj.optInt("eid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override public void post() { EventBus.getDefault().post(this); }
}
