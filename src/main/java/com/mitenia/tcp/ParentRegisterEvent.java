/*
 * Decodes a registration reply into a result code, account id, session key and optional video SDK
 * credentials from a nested txvideo object. The event is then posted on the default EventBus. The
 * session and video fields are filled only when the result code is 0.
 */
package com.mitenia.tcp;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class ParentRegisterEvent extends CommunicateEvent {

    public String mSkey;
    public int mPid;
    /**
     * Starts at -1 so that a reply without a readable eid never looks like success, which is 0.
     */
    public int mEid = -1;
    public String mSdkAppid;
    public String mAccountType;
    public String mIdentifier;
    public String mUsersig;

    /**
     * getInt throws on a missing eid, leaving it -1. Only eid 0 fills the session fields. A
     * missing txvideo leaves the video fields null.
     */
    ParentRegisterEvent(String content, byte[] buff) {
        super(content, buff);

        try {
            JSONObject jsonObj = new JSONObject(content);
            mEid = jsonObj.getInt("eid");

            if (mEid == 0) {
                // 成功
                mPid = jsonObj.getInt("id");
                // id is read before skey. A missing id leaves mSkey null, and a missing skey
                // leaves mPid set but skips the txvideo block.
                mSkey = jsonObj.getString("skey");

                JSONObject txVideo = jsonObj.optJSONObject("txvideo");
                if (txVideo != null) {
                    mSdkAppid = txVideo.optString("sdkappid");
                    mAccountType = txVideo.optString("accountype");
                    mIdentifier = txVideo.optString("identifier");
                    mUsersig = txVideo.optString("usersig");
                }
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
