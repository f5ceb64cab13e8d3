/*
 * Parses a JSON reply into eid, cmd and emsg and posts this event on the default EventBus. Missing
 * keys give 0 or an empty string, so mEid stays -1 only when msg itself fails to parse.
 */
package com.mitenia.tcp;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class ParentSendControlcmdEvent extends CommunicateEvent {

    public int mEid = -1;
    public String mCmd;
    public String mEmsg;

    ParentSendControlcmdEvent(String msg, byte[] databytes) {
        super(msg, databytes);
        try {
            JSONObject object = new JSONObject(msg);
            mEid = object.optInt("eid");
            mCmd = object.optString("cmd");
            // Error text is read only for a nonzero eid, so on success mEmsg stays null.
            if (mEid != 0) {
                mEmsg = object.optString("emsg");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void post() {
        EventBus.getDefault().post(this);
    }
}
