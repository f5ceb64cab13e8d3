/*
 * Reads the result code from a lesson-list JSON reply and posts the event on the default EventBus.
 */
package com.mitenia.tcp;

import android.util.Log;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * app向机器发送查询课程列表
 */
public class ParentGetLessonListNewEvent extends CommunicateEvent {
    public int mEid  = 0;

    ParentGetLessonListNewEvent(String jsonStr, byte[] rawData) {
        super(jsonStr, rawData);
        JSONObject jsonObj;

        try {
            jsonObj = new JSONObject(jsonStr);
            // optInt gives 0 for a missing or non-numeric "eid"; malformed JSON is logged and
            // leaves the same 0.
            mEid  = jsonObj.optInt("eid");
        } catch (JSONException e) {
            Log.d("ParentGetLessonListNewEvent", "JSONObject Exception");
        }
    }

    @Override public void post() { EventBus.getDefault().post(this); }
}
