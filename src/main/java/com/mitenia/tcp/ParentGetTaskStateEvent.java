/*
 * Pulls the eid from a favourite-state reply into mEid, leaves the rest of the content to the
 * superclass, and posts itself on the default EventBus.
 */
package com.mitenia.tcp;

import android.util.Log;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取是否收藏
 */

public class ParentGetTaskStateEvent extends CommunicateEvent {

    public int mEid = 0;

    ParentGetTaskStateEvent(String content, byte[] buf) {
        super(content, buf);

        try {
            // Whether the key is absent or the JSON is malformed, mEid ends as 0. Subscribers
            // therefore cannot tell those cases from a real eid of 0.
            JSONObject jsonObj = new JSONObject(content);
            mEid = jsonObj.optInt("eid");

        } catch (JSONException e) {
            Log.d("ParentGetTaskStateEvent", "JSONObject Exception");
        }
    }

    @Override
    public void post() {
        EventBus.getDefault().post(this);
    }

}
