/*
 * Parses a reply that is either a JSON array of message ids or, if that fails, an error object
 * with a code and message, then posts the event on the default EventBus.
 */
package com.mitenia.tcp;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParentCheckOfflineMessagesEvent  extends CommunicateEvent {
	public int    mEid        = -1;
	public String mEmsg;
	/**
	 * Stays null both for an empty array and for an error reply.
	 */
	public int[]  mMsgIdArray = null;
	
	ParentCheckOfflineMessagesEvent(String jsonStr, byte[] rawData) {
		super(jsonStr, rawData);

		JSONArray jsonArr;
		JSONObject jsonObj;
		try {
			jsonArr = new JSONArray(jsonStr);
			if (jsonArr.length() > 0) {
				mMsgIdArray = new int[jsonArr.length()];
				for (int i = 0; i < jsonArr.length(); ++i) {
					// optInt turns non-numeric entries into 0, so [5,"x",7] becomes {5,0,7}.
					mMsgIdArray[i] = jsonArr.optInt(i);
				}
			}
		} catch (JSONException e) {
			// The array parse fails when the body is an object, and that failure routes it here to
			// be read as an error.
			try {
				jsonObj = new JSONObject(jsonStr);
				mEid = jsonObj.getInt("eid");
				mEmsg = jsonObj.getString("emsg");
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
		}
	}

	@Override public void post() { EventBus.getDefault().post(this); }
}
