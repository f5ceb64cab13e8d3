/*
 * Reads the result code and task id from a JSON reply and posts itself on the default EventBus.
 */
package com.mitenia.tcp;

import android.util.Log;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class ParentAddTaskNewEvent extends CommunicateEvent {
    public int mEid  = 0;
    public int mTaskId = 0;

    ParentAddTaskNewEvent(String jsonStr, byte[] rawData) {
        super(jsonStr, rawData);
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(jsonStr);
            mEid = jsonObj.optInt("eid");
            // A missing or non-numeric "taskid" gives 0, the same as the initial value, so 0 may
            // mean the key was absent.
            mTaskId = jsonObj.optInt("taskid");
        } catch (JSONException e) {
            Log.d("ParentAddTaskNewEvent", "JSONObject Exception");
        }
    }

    @Override public void post() { EventBus.getDefault().post(this); }
}
