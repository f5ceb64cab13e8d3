/*
 * Lets a parent record a voice message and upload it. Touches on the record button drive the
 * shared MediaRecordThread, and a successful stop stores the file path and enables submit. Submit
 * starts a SendThread that posts the file and reports back on the UI thread. mSending and the
 * disabled button keep one upload in flight at a time; a success closes the screen, and a failure
 * re-enables submit for a retry.
 */
package com.mitenia.parentclient.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.util.Constants;
import com.mitenia.parentclient.util.MediaRecordThread;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.util.Utils;

import org.json.JSONObject;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Voice feedback (Settings 意见反馈): hold the button to record, release to stop, then submit. The
 * recording (AMR) is posted to Constants.URL_WAV_FEEDBACK by SendThread; the layout is built in code.
 */
public class FeedBackPage extends Activity {

    private TextView mStateText;
    private Button mSubmit;
    private String mRecordPath;
    /**
     * True from submit until SendThread's UI callback runs; it is read and written only on the UI
     * thread.
     */
    private boolean mSending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        // Converts 16 dp to pixels; at density 2.0 this is 32 px.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(this);
        title.setText("意见反馈");
        title.setTextSize(20);
        root.addView(title);

        mStateText = new TextView(this);
        mStateText.setText("按住按钮说出您的意见");
        mStateText.setPadding(0, pad, 0, pad);
        root.addView(mStateText);

        Button record = new Button(this);
        record.setText("按住 说话");
        record.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startRecord();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        stopRecord();
                        break;
                }
                // Returning false leaves the event unconsumed, so the button's own touch handling
                // still runs.
                return false;
            }
        });
        root.addView(record);

        mSubmit = new Button(this);
        mSubmit.setText("提交");
        mSubmit.setEnabled(false);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        root.addView(mSubmit);
        setContentView(root);
    }

    private void startRecord() {
        MediaRecordThread.getInstance().start();
        mStateText.setText("正在录音，松开结束");
    }

    private void stopRecord() {
        // Ignores a stop when nothing is recording, such as a second UP or CANCEL, or a start that
        // did not take.
        if (!MediaRecordThread.getInstance().isRecording()) {
            return;
        }
        MediaRecordThread.getInstance().recordEnd();
        String path = MediaRecordThread.getInstance().recordFilePath;
        // File.length() is 0 for a missing file, so only a recording that exists and has content
        // is accepted; mRecordPath keeps the last good recording if this one fails.
        if (!TextUtils.isEmpty(path) && new File(path).length() > 0) {
            mRecordPath = path;
            mStateText.setText("录音完成，点击提交");
            mSubmit.setEnabled(true);
        } else {
            mStateText.setText("录音失败，请重新录制");
        }
    }

    private void submit() {
        // Skips a tap while an upload is running or before any recording has succeeded.
        if (mSending || TextUtils.isEmpty(mRecordPath)) {
            return;
        }
        if (!Utils.isNetworkAvaible(getApplicationContext())) {
            Utils.showToast(getApplicationContext(), "网络不可用，请检查网络");
            return;
        }
        mSending = true;
        mSubmit.setEnabled(false);
        new SendThread(this, mRecordPath).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends a recording left running when the screen closes mid-press, so the shared recorder
        // is not left on.
        if (MediaRecordThread.getInstance().isRecording()) {
            MediaRecordThread.getInstance().recordEnd();
        }
    }

    /** Uploads one voice recording; the result toasts run on the UI thread. */
    static class SendThread extends Thread {
        final FeedBackPage feedBackPage;
        private final String filePath;

        SendThread(FeedBackPage feedBackPage, String filePath) {
            this.feedBackPage = feedBackPage;
            this.filePath = filePath;
        }

        @Override
        public void run() {
            // Stays false for any failure: a network error, a non-2xx status, a non-JSON body or
            // an eid other than 0.
            boolean ok = false;
            try {
                File file = new File(filePath);
                // The form fields are the parent id, that parent's current robot id, the format
                // tag and the AMR file itself.
                RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("pid", String.valueOf(MyApp.s_pid))
                        .addFormDataPart("toyid", Pref.getCurrentToyidWithPid(MyApp.s_pid))
                        .addFormDataPart("wavfmt", ".amr")
                        .addFormDataPart("wav", file.getName(),
                                RequestBody.create(MediaType.parse("audio/amr"), file))
                        .build();
                Request request = new Request.Builder().url(Constants.URL_WAV_FEEDBACK).post(body).build();
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
                Response response = client.newCall(request).execute();
                try {
                    String text = response.body() != null ? response.body().string() : "";
                    // Success needs both an HTTP 2xx and a JSON body whose eid is 0. A missing eid
                    // reads as -1 and counts as failure, and a body that is not JSON throws into
                    // the catch below.
                    ok = response.isSuccessful() && new JSONObject(text).optInt("eid", -1) == 0;
                } finally {
                    // Closed in finally so the connection is released even if reading or parsing
                    // throws.
                    response.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Copied to a final local so the anonymous Runnable can capture it.
            final boolean success = ok;
            feedBackPage.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Cleared before either branch so a failed upload can be resubmitted.
                    feedBackPage.mSending = false;
                    if (success) {
                        new OnSendSucceeded(SendThread.this).run();
                    } else {
                        feedBackPage.mSubmit.setEnabled(true);
                        new OnSendFailed(SendThread.this).run();
                    }
                }
            });
        }
    }

    private static class OnSendSucceeded implements Runnable {
        private final FeedBackPage.SendThread sendThread;

        OnSendSucceeded(FeedBackPage.SendThread sendThread) {
            this.sendThread = sendThread;
        }

        @Override
        public void run() {
            Utils.showToast(sendThread.feedBackPage.getApplicationContext(), "您的语音反馈已提交成功，我们会第一时间为您处理！");
            // Closing the screen after a success also keeps the same file from being sent again.
            sendThread.feedBackPage.finish();
        }
    }

    private static class OnSendFailed implements Runnable {
        private final FeedBackPage.SendThread sendThread;

        OnSendFailed(FeedBackPage.SendThread sendThread) {
            this.sendThread = sendThread;
        }

        @Override
        public void run() {
            Utils.showToast(sendThread.feedBackPage.getApplicationContext(),
                    "语音反馈提交失败，请重新提交！");
        }
    }
}
