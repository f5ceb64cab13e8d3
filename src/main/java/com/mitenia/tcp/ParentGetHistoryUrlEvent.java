/*
 * Pulls a "url" string out of a JSON reply and posts the event on the default EventBus.
 */
package com.mitenia.tcp;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class ParentGetHistoryUrlEvent extends CommunicateEvent {
	public String url;
	
	ParentGetHistoryUrlEvent(String jsonStr, byte[] rawData) {
		super(jsonStr, rawData);
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(jsonStr);
			// Gives an empty string when the key is missing; url is null only if the body fails to
			// parse.
			url = jsonObj.optString("url");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override public void post() { EventBus.getDefault().post(this); }
}
