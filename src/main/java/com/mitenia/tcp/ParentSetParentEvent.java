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
            // If getInt throws, mEid keeps its initial 0, which reads the same as an eid of 0 in
            // the message.
            this.mEid = object.getInt("eid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void post() {
        EventBus.getDefault().post(this);
    }
}
