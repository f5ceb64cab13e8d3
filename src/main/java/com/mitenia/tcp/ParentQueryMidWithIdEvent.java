/*
 * Reads a required eid from the reply into mEid and posts the event on the default EventBus.
 */
package com.mitenia.tcp;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class ParentQueryMidWithIdEvent extends CommunicateEvent {

    public int mEid = 0;

    ParentQueryMidWithIdEvent(String content, byte[] buf) {
        super(content, buf);

        try {
            JSONObject jsonObj = new JSONObject(content);
            // getInt throws when eid is missing or not numeric. mEid then keeps its initial 0,
            // which looks the same as a real eid of 0.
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
