/*
 * Reads the required eid of a toy-removal reply and posts the event on the default EventBus.
 */
package com.mitenia.tcp;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除宝贝(TA)
 */
public class ParentRemoveToyEvent extends CommunicateEvent {

    public int mEid = -1;

    ParentRemoveToyEvent(String content, byte[] buff) {
        super(content, buff);
        try {
            JSONObject jsonObj = new JSONObject(content);
            // getInt throws when eid is missing or not numeric, so mEid keeps -1 and subscribers
            // can tell that apart from a real code.
            mEid = jsonObj.getInt("eid");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void post() {
        EventBus.getDefault().post(this);
    }

}
