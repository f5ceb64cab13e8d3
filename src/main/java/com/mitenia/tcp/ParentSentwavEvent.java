/*
 * Parses a reply's "eid" and, when that value is nonzero, its "emsg", then posts itself on the
 * default EventBus.
 */
package com.mitenia.tcp;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class ParentSentwavEvent extends CommunicateEvent
{
    public int mEid = -1;
    public String mEmsg;

    public ParentSentwavEvent(String msg, byte[] databytes) {
        super(msg, databytes);
        try {
            JSONObject object = new JSONObject(msg);
            this.mEid = object.getInt("eid");
            // For a nonzero eid, getString on a missing "emsg" throws into the catch, so mEmsg
            // stays null while mEid keeps the value already parsed.
            if (this.mEid != 0) {
                this.mEmsg = object.getString("emsg");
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
