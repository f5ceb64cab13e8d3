/*
 * Reads the result code and task id from a JSON reply and posts itself on the default EventBus.
 */
package com.mitenia.tcp;

import android.util.Log;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class ParentCancelTaskNewEvent extends CommunicateEvent {
	public int mEid = 0;
	public int mTaskId = 0;

	ParentCancelTaskNewEvent(String jsonStr, byte[] rawData) {
		super(jsonStr, rawData);
        JSONObject jsonObj;
        try {
			jsonObj = new JSONObject(jsonStr);
			// Both reads use optInt, so missing keys give 0; a malformed body is only logged and
			// also leaves both fields 0.
			mEid  = jsonObj.optInt("eid");
			mTaskId = jsonObj.optInt("taskid");
        } catch (JSONException e) {
			Log.d("ParentCancelTaskNewEvent", "JSONObject Exception");
        }
    }

	@Override public void post() { EventBus.getDefault().post(this); }
}
