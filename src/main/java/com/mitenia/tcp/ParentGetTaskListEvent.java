/*
 * Reads only the eid from a task-list reply, keeping the raw content in the superclass, and posts
 * itself on the default EventBus.
 */
package com.mitenia.tcp;

import android.util.Log;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取任务列表
 */

public class ParentGetTaskListEvent extends CommunicateEvent {

    public int mEid = 0;

    ParentGetTaskListEvent(String content, byte[] buf) {
        super(content, buf);

        try {
            // A missing eid gives 0 through optInt. Unparseable content is logged, and mEid keeps
            // its initial 0, so 0 also covers that case.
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
