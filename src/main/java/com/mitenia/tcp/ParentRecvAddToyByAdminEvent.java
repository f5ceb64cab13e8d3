/*
 * Parses the result of an admin adding a toy into eid, toy id and message fields, then posts it on
 * the default EventBus.
 */
package com.mitenia.tcp;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理员添加toy结果
 * @ClassName: ParentRecvAddToyByAdminEvent
 */
public class ParentRecvAddToyByAdminEvent extends CommunicateEvent {
    /**
     * Stays -1 only if the content is malformed or has no numeric eid, because getInt throws
     * before anything is assigned.
     */
    public int mEid = -1;
    public String mToyId;
    public String mEmsg;

    ParentRecvAddToyByAdminEvent(String content, byte[] buff) {
        super(content, buff);
        try {
            JSONObject jsonObj = new JSONObject(content);
            mEid = jsonObj.getInt("eid");
            // toyid is required, so a missing key aborts here after mEid is set and leaves mToyId
            // and mEmsg null. emsg itself is optional and becomes "" when absent.
            mToyId = jsonObj.getString("toyid");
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
