/*
 * Extracts the eid from a reply for the locally favourited task list and posts the event to
 * default EventBus subscribers.
 */
package com.mitenia.tcp;

import android.util.Log;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取本地自己收藏的任务列表
 */

public class ParentGetTaskListNewEvent extends CommunicateEvent {

    public int mEid = 0;

    ParentGetTaskListNewEvent(String content, byte[] buf) {
        super(content, buf);

        try {
            // optInt maps a missing or non-numeric eid to 0. A JSONException is only logged, so
            // callers see the same 0 as for a missing key.
            JSONObject jsonObj = new JSONObject(content);
            mEid = jsonObj.optInt("eid");

        } catch (JSONException e) {
            Log.d("ParentGetTaskListEvent", "JSONObject Exception");
        }
    }

    @Override
    public void post() {
        EventBus.getDefault().post(this);
    }

}
