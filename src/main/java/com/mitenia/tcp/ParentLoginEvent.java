package com.mitenia.tcp;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class ParentLoginEvent extends CommunicateEvent {

    public String mSkey;
    public int mPid;
    public boolean mIsFresh = true;
    public int mEid = -1;
    public String mSdkAppid;
    public String mAccountType;
    public String mIdentifier;
    public String mUsersig;

    /**
     * getInt throws if eid is missing, leaving it -1. Only eid 3 or 4 fills the session fields; a
     * missing skey or id aborts the rest. If txvideo is absent, optJSONObject returns null and the
     * video fields stay null.
     */
    public ParentLoginEvent(String content, byte[] buff) {
        super(content, buff);

        try {
            JSONObject jsonObj = new JSONObject(content);
            mEid = jsonObj.getInt("eid");
            if (mEid == 3 || mEid == 4) {
                // 成功或刷新
                mSkey = jsonObj.getString("skey");
                mPid = jsonObj.getInt("id");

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
