/*
 * Decodes a received chat file message: sender, length, text, URLs and format go into public
 * fields. The type string is mapped to a TalkMsg kind, and a local save path is derived from the
 * current time and format. The event is then posted on the default EventBus.
 */
package com.mitenia.tcp;

import android.text.TextUtils;

import com.mitenia.parentclient.entry.TalkMsg;
import com.mitenia.parentclient.util.Constants;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ParentRecvFileEvent extends CommunicateEvent {

    public String mSender;
    public int mType;
    /**
     * Keeps -1 only on malformed JSON, since optInt returns 0 for a missing length.
     */
    public int mLen = -1;
    public int mRt;
    public int mCl;
    public int mFl;
    public String mName;
    public String msg;

    public String mFmt;
    public String mThumbUrl;
    public String mUrl;
    public String mSavePath = "";

    public ParentRecvFileEvent(String content, byte[] buff) {
        super(content, buff);

        try {
            JSONObject jsonObj = new JSONObject(content);
            mLen = jsonObj.optInt("length");
            mSender = jsonObj.optString("sender");
            msg = jsonObj.optString("msg");
            mName = jsonObj.optString("name");

            // optString gives "" for a missing sender. This fallback then stores optInt's 0, so a
            // message without a sender gets mSender "0".
            if (TextUtils.isEmpty(mSender)) {
                mSender = String.valueOf(jsonObj.optInt("sender"));
            }

            mUrl = jsonObj.optString("url");
            mFl = jsonObj.optInt("fl");
            mCl = jsonObj.optInt("cl");

            String type = jsonObj.optString("type");

            // Strips every dot from the format. For example ".jpg" becomes "jpg", and with the
            // time at 123 ms the save path becomes the directory plus "123.jpg". A missing fmt
            // leaves a path ending in a bare ".".
            mFmt = jsonObj.optString("fmt").replaceAll("[.]", "");  // 去掉扩展名中的点
            mSavePath = Constants.CHAT_RECV_RECORD_DIR + System.currentTimeMillis() + "." + mFmt;

            // Only image and video read a thumbnail URL. pushtalk maps to a sound message. Any
            // other type leaves mType at 0 and mThumbUrl null.
            if ("image".equals(type)) {
                mType = TalkMsg.Image;
                mThumbUrl = jsonObj.optString("thumburl");
            } else if ("video".equals(type)) {
                mType = TalkMsg.Video;
                mThumbUrl = jsonObj.optString("thumburl");
            } else if ("pushtalk".equals(type)) {
                //对讲
                mType = TalkMsg.Sound;
            }
            mRt = jsonObj.optInt("rt");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates missing parent directories, then writes the whole buffer to filename, replacing any
     * existing file.
     */
    private void saveRecvFile(String filename, byte[] buff) throws IOException {

        File wavFile = new File(filename);
        if (!wavFile.getParentFile().exists()) {
            wavFile.getParentFile().mkdirs();
        }
        FileOutputStream fileOutputStream = new FileOutputStream(filename);
        fileOutputStream.write(buff);
        fileOutputStream.close();
    }

    @Override
    public void post() {
        EventBus.getDefault().post(this);
    }
}
