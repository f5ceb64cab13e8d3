/*
 * Parses the result code from a JSON reply and posts the event on the default EventBus.
 */
package com.mitenia.tcp;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class ParentChangeFriendRightsBackEvent extends CommunicateEvent {
	/**
	 * Has no initializer, so a failed getInt leaves 0, which looks the same as a parsed 0.
	 */
	public int mEid;

	ParentChangeFriendRightsBackEvent(String jsonStr, byte[] rawData) {
		super(jsonStr, rawData);
        
		JSONObject jsonObj;
        try {
			jsonObj = new JSONObject(jsonStr);
			mEid = jsonObj.getInt("eid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void post() { EventBus.getDefault().post(this); }
}
