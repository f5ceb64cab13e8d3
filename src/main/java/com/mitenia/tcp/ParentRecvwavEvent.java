package com.mitenia.tcp;

import com.mitenia.parentclient.util.Constants;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ParentRecvwavEvent extends CommunicateEvent {

    public String mToyid;
    public int mLen = -1;
    public int mRt;
    public String mName;
    public String mSavepath;

    /**
     * All four keys are required; the first missing one stops parsing, and the file is then not
     * written. The buffer is saved as .amr under a millisecond timestamp, so two messages in the
     * same millisecond overwrite each other. An IO failure is printed and mSavepath is cleared.
     */
    public ParentRecvwavEvent(String content, byte[] buff) {
        super(content, buff);

        try {
            JSONObject jsonObj = new JSONObject(content);
            mLen = jsonObj.getInt("length");
            mToyid = jsonObj.getString("sender");
            mRt = jsonObj.getInt("rt");
            mName = jsonObj.getString("name");

            mSavepath = Constants.CHAT_RECV_RECORD_DIR + System.currentTimeMillis() + ".amr";
            saveRecvFile(mSavepath, buff);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            mSavepath = null;
        }
    }

    /**
     * Creates missing parent directories and overwrites the file. The stream is closed even if write
     * throws.
     */
    private void saveRecvFile(String filename, byte[] buff) throws IOException {

        File wavFile = new File(filename);
        if (!wavFile.getParentFile().exists()) {
            wavFile.getParentFile().mkdirs();
        }
        FileOutputStream fileOutputStream = new FileOutputStream(filename);
        try {
            fileOutputStream.write(buff);
        } finally {
            fileOutputStream.close();
        }
    }

    @Override
    public void post() {
        EventBus.getDefault().post(this);
    }
}
