/*
 * Decodes playback command feedback into eid, command, message and room number, then posts it on
 * the default EventBus.
 */
package com.mitenia.tcp;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * legou端接收到toy发送的播放命令反馈消息
 */

public class ParentRecvControlcmdFeedbackEvent extends CommunicateEvent {

    /**
     * optInt turns a missing eid into 0, so -1 survives only when the content is not valid JSON.
     */
    public int mEid = -1;
    public String mCmd = "";
    public String mEmsg = "";
    /**
     * The constructor never sets isOffline or bConsumed, so both start false.
     */
    public boolean isOffline;   // 是否离线消息
    public int roomId;          // 房间号
    public boolean bConsumed;   // 消费

    ParentRecvControlcmdFeedbackEvent(String content, byte[] buff) {
        super(content, buff);

        try {
            JSONObject jsonObj = new JSONObject(content);
            mEid = jsonObj.optInt("eid");
            mCmd = jsonObj.optString("cmd");
            mEmsg = jsonObj.optString("emsg");
            // The key is read with a capital ID, as "roomID". A missing or misspelled key gives
            // roomId 0.
            roomId = jsonObj.optInt("roomID");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void post() {
        EventBus.getDefault().post(this);
    }
}
