/*
 * Parses the "eid" result code from a JSON reply and posts the event on the default EventBus.
 */
package com.mitenia.tcp;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class ParentAddToyEvent extends CommunicateEvent {
	public int mEid = -1;

	ParentAddToyEvent(String jsonStr, byte[] rawData) {
		super(jsonStr, rawData);

		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(jsonStr);
			// getInt throws on a missing key, so mEid keeps its -1 default.
			mEid = jsonObj.getInt("eid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void post() { EventBus.getDefault().post(this); }
}
