/*
 * Reads a required eid and message from a send confirmation and posts it on the default EventBus.
 */
package com.mitenia.tcp;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class ParentSendConfirmEvent extends CommunicateEvent {

    public int mEid = -1;
    public String mEmsg = "";

    ParentSendConfirmEvent(String content, byte[] buff) {
        super(content, buff);

        try {
            JSONObject jsonObj = new JSONObject(content);
            // A missing eid aborts parsing with mEid -1 and mEmsg "". A missing emsg after a valid
            // eid, for example eid 0, leaves mEid 0 and mEmsg "".
            mEid = jsonObj.getInt("eid");
            mEmsg = jsonObj.getString("emsg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void post() {
        EventBus.getDefault().post(this);
    }
}
