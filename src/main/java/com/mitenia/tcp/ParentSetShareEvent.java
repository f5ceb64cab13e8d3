/*
 * Parses "eid" and "emsg" from a JSON reply and posts itself on the default EventBus.
 */
package com.mitenia.tcp;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class ParentSetShareEvent extends CommunicateEvent
{
    public int mEid;
    public String mEmsg;

    ParentSetShareEvent(String msg, byte[] databytes) {
        super(msg, databytes);
        try {
            JSONObject object = new JSONObject(msg);
            // optInt and optString fall back to 0 and an empty string, so absent keys give eid 0
            // and an empty emsg; mEmsg is null only when msg fails to parse.
            mEid = object.optInt("eid");
            mEmsg = object.optString("emsg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void post() {
        EventBus.getDefault().post(this);
    }
}
