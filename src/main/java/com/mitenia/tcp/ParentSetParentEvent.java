package com.mitenia.tcp;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class ParentSetParentEvent extends CommunicateEvent
{

    public int mEid = 0;

    public ParentSetParentEvent(String msg, byte[] databytes) {
        super(msg, databytes);
        try {
            JSONObject object = new JSONObject(msg);
            // If getInt throws, mEid is set to -1 so that it does not read the same as an eid of 0
            // in the message.
            this.mEid = object.getInt("eid");
        } catch (JSONException e) {
            e.printStackTrace();
            this.mEid = -1;
        }
    }

    @Override
    public void post() {
        EventBus.getDefault().post(this);
    }
}
