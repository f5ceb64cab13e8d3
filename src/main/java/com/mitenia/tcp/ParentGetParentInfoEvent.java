/*
 * Reads the result code from a JSON reply and posts the event on the default EventBus.
 */
package com.mitenia.tcp;

import com.mitenia.parentclient.util.DLog;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class ParentGetParentInfoEvent extends CommunicateEvent {
	public int mEid = 0;
	
	public ParentGetParentInfoEvent(String jsonStr, byte[] rawData) {
		super(jsonStr, rawData);
		try {
			// getInt throws when "eid" is absent or the body is not an object; this is logged
			// through DLog and leaves mEid 0.
			mEid = new JSONObject(jsonStr).getInt("eid");			
		} catch (JSONException e) {
			DLog.p("ParentGetParentInfoEvent", "has no eid");
		}
	}

	@Override public void post() { EventBus.getDefault().post(this); }
}
