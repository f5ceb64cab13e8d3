/*
 * Reads the result code and the "rwid" value from a JSON reply, then posts itself on the default
 * EventBus.
 */
package com.mitenia.tcp;

import android.util.Log;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class ParentCancelTaskEvent extends CommunicateEvent {
	public int mEid = 0;
	public int mRwid = 0;

	ParentCancelTaskEvent(String jsonStr, byte[] rawData) {
		super(jsonStr, rawData);
        JSONObject jsonObj;
        try {
			jsonObj = new JSONObject(jsonStr);
			// optInt gives 0 for absent keys, so only unparseable JSON reaches the catch block;
			// both fields then stay 0.
			mEid  = jsonObj.optInt("eid");
			mRwid = jsonObj.optInt("rwid");
        } catch (JSONException e) {
			e.printStackTrace();
			Log.d("ParentGetTaskStateEvent", "JSONObject Exception");
        }
    }

	@Override public void post() { EventBus.getDefault().post(this); }
}
