/*
 * Extracts the result code from a JSON reply and posts the event on the default EventBus.
 */
package com.mitenia.tcp;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class ParentAddToyAndSetChildEvent extends CommunicateEvent {
    /**
     * Stays -1 when the JSON is malformed or lacks an integer "eid", because getInt throws and the
     * exception is only printed.
     */
    public int mEid = -1;

    ParentAddToyAndSetChildEvent(String jsonStr, byte[] rawData) {
        super(jsonStr, rawData);
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(jsonStr);
            mEid = jsonObj.getInt("eid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void post() { EventBus.getDefault().post(this); }
}
