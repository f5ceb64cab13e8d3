/*
 * Reads the eid of a toy-list reply, keeps the raw content in the superclass, and posts the event
 * on the default EventBus.
 */
package com.mitenia.tcp;

import android.util.Log;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取宝贝(TA)列表
 */
public class ParentGetToylistEvent extends CommunicateEvent {
    public int mEid = 0;

    ParentGetToylistEvent(String content, byte[] buf) {
        super(content, buf);

        try {
            // A missing eid yields 0 via optInt. A JSONException is logged, and mEid keeps its
            // initial 0, so both failures read as 0.
            JSONObject jsonObj = new JSONObject(content);
            mEid = jsonObj.optInt("eid");
        } catch (JSONException e) {
            Log.d("ParentGetToylistEvent", "JSONObject Exception");
        }
    }

    @Override
    public void post() {
        EventBus.getDefault().post(this);
    }
}
