/*
 * Reads the result code and the "rwid" value from a JSON reply, then posts itself on the default
 * EventBus.
 */
package com.mitenia.tcp;

import android.util.Log;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * app向机器发送添加任务
 */
public class ParentAddTaskEvent extends CommunicateEvent {
    public int mEid  = 0;
    public int mRwid = 0;

    ParentAddTaskEvent(String jsonStr, byte[] rawData) {
        super(jsonStr, rawData);
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(jsonStr);
            // optInt yields 0 for a missing or non-numeric key, so an absent field looks like a
            // real 0; malformed JSON only logs and leaves both fields 0.
            mEid = jsonObj.optInt("eid");
            mRwid = jsonObj.optInt("rwid");
        } catch (JSONException e) {
            Log.d("ParentGetTaskStateEvent", "JSONObject Exception");
        }
    }

    @Override public void post() { EventBus.getDefault().post(this); }
}
