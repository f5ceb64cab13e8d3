/*
 * Parses a JSON reply's result code and optional message, then posts the event on the default
 * EventBus.
 */
package com.mitenia.tcp;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class ParentEditChildEvent extends CommunicateEvent {
	public int    mEid = -1;
	public String mEmsg;

	ParentEditChildEvent(String jsonStr, byte[] rawData) {
		super(jsonStr, rawData);

		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(jsonStr);
			mEid = jsonObj.getInt("eid");
			// optString gives an empty string when "emsg" is absent; if getInt above throws, this
			// line is skipped and mEmsg stays null.
			mEmsg = jsonObj.optString("emsg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void post() { EventBus.getDefault().post(this); }
}
