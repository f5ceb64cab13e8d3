/*
 * Parses a friend-added notice into friend and toy ids and names, then posts it on the default
 * EventBus.
 */
package com.mitenia.tcp;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理员拉好友通知事件
 * @ClassName: ParentRecvToyAddFriendToAdminEvent
 */
public class ParentRecvToyAddFriendToAdminEvent extends CommunicateEvent {

    public String mFriendId;
    public String mToyId;
    public String mTname;
    public String mFname;

    ParentRecvToyAddFriendToAdminEvent(String content, byte[] buff) {
        super(content, buff);

        try {
            JSONObject jsonObject = new JSONObject(content);
            // Keys map as fid to mFriendId, tid to mToyId, tname to mTname and fname to mFname.
            // optString returns "" for missing keys, so the fields are null only when the JSON
            // itself is malformed.
            mFriendId = jsonObject.optString("fid");
            mToyId = jsonObject.optString("tid");
            mTname = jsonObject.optString("tname");
            mFname = jsonObject.optString("fname");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void post() {
        EventBus.getDefault().post(this);
    }
}
