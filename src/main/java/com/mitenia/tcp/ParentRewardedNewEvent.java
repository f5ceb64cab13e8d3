/*
 * Parses an eid and message from a reward reply and posts it on the default EventBus.
 */
package com.mitenia.tcp;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class ParentRewardedNewEvent extends CommunicateEvent {
    public int mEid = -1;
    public String mEmsg;

    ParentRewardedNewEvent(String content, byte[] buff) {
        super(content, buff);
        try {
            JSONObject jsonObj = new JSONObject(content);
            // optInt gives 0 for a missing eid, so -1 remains only if the content fails to parse.
            // A missing emsg becomes "".
            mEid = jsonObj.optInt("eid");
            mEmsg = jsonObj.optString("emsg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void post() {
        EventBus.getDefault().post(this);
    }
}
