/*
 * Reads the integer under "result" into mEid and posts this event to subscribers on the default
 * EventBus.
 */
package com.mitenia.tcp;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class ParentSendOnDemandEvent extends CommunicateEvent {

    public int mEid;

    ParentSendOnDemandEvent(String msg, byte[] databytes) {
        super(msg, databytes);
        try {
            JSONObject object = new JSONObject(msg);
            // getInt throws when the key is absent or not numeric, so mEid then keeps Java's
            // default of 0.
            mEid = object.getInt("result");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void post() {
        EventBus.getDefault().post(this);
    }
}
