/*
 * Parses a reply carrying eid, roomid and distance into public int fields, then delivers itself to
 * subscribers of the default EventBus.
 */
package com.mitenia.tcp;

import android.util.Log;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取群信息
 */

public class ParentGetRoomIdEvent extends CommunicateEvent {

    public int mEid = 0;
    public int mRoomId = 0;
    public int mDistance = 0;

    ParentGetRoomIdEvent(String content, byte[] buf) {
        super(content, buf);
        try {
            // optInt returns 0 for a missing or non-numeric key, so an absent roomid looks the
            // same as room 0. Malformed JSON is only logged and leaves all three fields at 0.
            JSONObject jsonObj = new JSONObject(content);
            mEid = jsonObj.optInt("eid");
            mRoomId = jsonObj.optInt("roomid");
            mDistance = jsonObj.optInt("distance");
        } catch (JSONException e) {
            Log.d("ParentGetRoomIdEvent", "JSONObject Exception");
        }
    }

    @Override
    public void post() {
        EventBus.getDefault().post(this);
    }

}
