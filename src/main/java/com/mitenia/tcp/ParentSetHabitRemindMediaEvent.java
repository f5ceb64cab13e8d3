/*
 * Extracts "eid" from a JSON reply and posts this event on the default EventBus.
 */
package com.mitenia.tcp;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class ParentSetHabitRemindMediaEvent extends CommunicateEvent {

    public int mEid;

    ParentSetHabitRemindMediaEvent(String msg, byte[] databytes) {
        super(msg, databytes);
        try {
            JSONObject object = new JSONObject(msg);
            // optInt yields 0 for a missing or non-numeric key, so only an unparseable message
            // reaches the catch, and mEid is still 0 there.
            mEid = object.optInt("eid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void post() {
        EventBus.getDefault().post(this);
    }
}
