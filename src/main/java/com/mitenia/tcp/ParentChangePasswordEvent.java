/*
 * Reads the result code from a JSON reply and posts the event on the default EventBus.
 */
package com.mitenia.tcp;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class ParentChangePasswordEvent extends CommunicateEvent {
    public int mEid = 0;

    ParentChangePasswordEvent(String jsonStr, byte[] rawData) {
        super(jsonStr, rawData);
        
        JSONObject jsonObj;
        try {
			jsonObj = new JSONObject(jsonStr);
			// optInt returns 0 when "eid" is missing, so a reply without it reads like a zero
			// code.
			mEid    = jsonObj.optInt("eid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override public void post() { EventBus.getDefault().post(this); }
}
