/*
 * Decodes eid and an online flag from a toy status reply, then posts the event on the default
 * EventBus.
 */
package com.mitenia.tcp;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取玩具(TA)是否在线
 */
public class ParentGetToyStatusEvent extends CommunicateEvent {

    public int mEid = 0;
    public boolean mIsOnline = false;

    public ParentGetToyStatusEvent(String content, byte[] buff) {
        super(content, buff);

        try {
            JSONObject obj = new JSONObject(content);
            mEid = obj.optInt("eid");
            // Only an integer 1 counts as online. For example "online":1 gives true, while 0, 2 or
            // a missing key all give false. Malformed JSON also leaves the flag false.
            mIsOnline = (obj.optInt("online") == 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void post() {
        EventBus.getDefault().post(this);
    }
}
