/*
 * Reads the integer "eid" from a JSON reply into mEid and posts this event on the default
 * EventBus.
 */
package com.mitenia.tcp;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class ParentSendRequestCodeEvent extends CommunicateEvent {

    public int mEid = -1;

    ParentSendRequestCodeEvent(String msg, byte[] databytes) {
        super(msg, databytes);
        try {
            JSONObject object = new JSONObject(msg);
            // If parsing fails, or "eid" is absent or not numeric, getInt throws and mEid stays
            // -1.
            mEid = object.getInt("eid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void post() {
        EventBus.getDefault().post(this);
    }
}
