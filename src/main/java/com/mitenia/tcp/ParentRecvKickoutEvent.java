/*
 * Parses a kick-out notice into client IP and IMEI strings and posts it on the default EventBus.
 */
package com.mitenia.tcp;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下线通知消息
 * @ClassName: ParentRecvKickoutEvent
 */
public class ParentRecvKickoutEvent extends CommunicateEvent {

    public String mIp;
    public String mImei;

    ParentRecvKickoutEvent(String content, byte[] buff) {
        super(content, buff);

        try {
            JSONObject jsonObj = new JSONObject(content);
            // Both keys are required. A missing cip leaves both fields null, and a missing imei
            // leaves only mImei null.
            mIp = jsonObj.getString("cip");
            mImei = jsonObj.getString("imei");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void post() {
        EventBus.getDefault().post(this);
    }
}
