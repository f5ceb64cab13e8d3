/*
 * Parses a general notification into type and msg strings and posts it to default EventBus
 * subscribers.
 */
package com.mitenia.tcp;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 家长端接收到的通用的通知消息
 */

public class ParentRecvCommonNotificationEvent extends CommunicateEvent {

    public String mType;
    public String msg;

    ParentRecvCommonNotificationEvent(String content, byte[] buff) {
        super(content, buff);

        try {
            JSONObject jsonObj = new JSONObject(content);
            // Both keys are required. A missing type leaves both fields null, and a missing msg
            // leaves only msg null after type has been read.
            mType = jsonObj.getString("type");
            msg = jsonObj.getString("msg");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void post() {
        EventBus.getDefault().post(this);
    }
}
