/*
 * Reads the result code from a JSON reply and posts the event on the default EventBus.
 */
package com.mitenia.tcp;

import android.util.Log;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * app向机器发送查询课程列表
 */
public class ParentGetLessonlistEvent extends CommunicateEvent {
	public int mEid  = 0;

	ParentGetLessonlistEvent(String jsonStr, byte[] rawData) {
		super(jsonStr, rawData);
        JSONObject jsonObj;
        try {
			jsonObj = new JSONObject(jsonStr);
			// Absent keys become 0 through optInt; unparseable bodies are only logged and keep the
			// 0 default.
			mEid  = jsonObj.optInt("eid");
        } catch (JSONException e) {
			Log.d("ParentGetLessonlistEvent", "JSONObject Exception");
        }
    }

	@Override public void post() { EventBus.getDefault().post(this); }
}
