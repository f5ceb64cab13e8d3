/*
 * Reads the eid of a favourite-state reply into mEid and delivers the event through the default
 * EventBus.
 */
package com.mitenia.tcp;

import android.util.Log;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取是否收藏
 */

public class ParentGetTaskStateNewEvent extends CommunicateEvent {

    public int mEid = 0;

    ParentGetTaskStateNewEvent(String content, byte[] buf) {
        super(content, buf);

        try {
            // optInt yields 0 for a missing key. On a parse failure the exception is logged and
            // mEid stays at its initial 0.
            JSONObject jsonObj = new JSONObject(content);
            mEid = jsonObj.optInt("eid");

        } catch (JSONException e) {
            Log.d("ParentGetTaskStateNewEvent", "JSONObject Exception");
        }
    }

    @Override
    public void post() {
        EventBus.getDefault().post(this);
    }

}
