/*
 * Records one voice message at a time into an AMR-NB file and drives two timers on its own
 * HandlerThread: one polls the amplitude every 200 ms, the other stops the recording after 60 s.
 * mRecorder is the shared state: it is non-null only while recording, and the start, stop and
 * timer paths check it under the object lock. A cancel flag set before stopRecord makes the stop
 * delete the file.
 */
package com.synelix.sdk.core.im;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;

import com.synelix.sdk.ECChatManager;
import com.synelix.sdk.debug.ECLog4Util;

import java.io.File;

/**
 * Records voice messages as AMR-NB files with MediaRecorder, one at a time. While recording it
 * reports the amplitude every 200 ms; after MAX_RECORD_TIME it stops by itself and reports the
 * timeout. A cancelled recording deletes its file when it stops.
 */
public class AudioRecordManager {

    private static final String TAG = "ECSDK.AudioRecordManager";
    /**
     * 60 * 1000 ms gives a limit of one minute per recording.
     */
    public static final long MAX_RECORD_TIME = 60 * 1000L;
    private static final long AMPLITUDE_INTERVAL = 200L;

    /**
     * The timer runnables are posted to this thread's handler, so amplitude polling and the
     * timeout run off the caller's thread.
     */
    private final HandlerThread mThread;
    private final Handler mHandler;

    private MediaRecorder mRecorder;
    private String mFilePath;
    private String mMsgId;
    private long mStartTime;
    private boolean mCancel;
    private ECChatManager.OnRecordTimeoutListener mListener;

    /**
     * Posts itself again every 200 ms for as long as a recorder exists; stopRecord ends the loop
     * by removing it and clearing mRecorder.
     */
    private final Runnable mAmplitude = new Runnable() {
        @Override
        public void run() {
            synchronized (AudioRecordManager.this) {
                if (mRecorder == null) {
                    return;
                }
                if (mListener != null) {
                    // A RuntimeException from getMaxAmplitude is logged and the loop keeps going.
                    try {
                        mListener.onRecordingAmplitude(mRecorder.getMaxAmplitude());
                    } catch (RuntimeException e) {
                        ECLog4Util.e(TAG, "getMaxAmplitude " + e.getMessage());
                    }
                }
                mHandler.postDelayed(this, AMPLITUDE_INTERVAL);
            }
        }
    };

    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            // The listener and duration are read under the lock before stopRecord runs, because
            // stopRecord clears mListener; the callback is then made outside the lock.
            ECChatManager.OnRecordTimeoutListener listener;
            long duration;
            synchronized (AudioRecordManager.this) {
                if (mRecorder == null) {
                    return;
                }
                listener = mListener;
                // The duration is measured, not assumed: for a timely timeout it is about
                // MAX_RECORD_TIME, 60000 ms.
                duration = System.currentTimeMillis() - mStartTime;
            }
            stopRecord();
            if (listener != null) {
                listener.onRecordingTimeOut(duration);
            }
        }
    };

    public AudioRecordManager() {
        mThread = new HandlerThread("ECSDK.AudioRecord");
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
    }

    public void startRecord(String msgId, String filePath, ECChatManager.OnRecordTimeoutListener listener) {
        start(msgId, filePath, listener);
    }

    /**
     * Real-time voice message: recorded the same way; receiver and user data go with the message
     * when it is sent.
     */
    public void startRecord(String msgId, String filePath, String receiver, String userData,
                            ECChatManager.OnRealTimeMessageListener listener) {
        ECLog4Util.i(TAG, "startRecord real time msgId " + msgId + " to " + receiver);
        start(msgId, filePath, listener);
    }

    /**
     * The OnRealTimeMessageListener overload passes its listener here, which is typed
     * OnRecordTimeoutListener.
     */
    private synchronized void start(String msgId, String filePath, ECChatManager.OnRecordTimeoutListener listener) {
        // While a recording runs, a second start is logged and ignored; the first recording keeps
        // its file and listener.
        if (mRecorder != null) {
            ECLog4Util.e(TAG, "startRecord while recording " + mMsgId + ", ignored");
            return;
        }
        File file = new File(filePath);
        File dir = file.getParentFile();
        // Missing parent directories are created so that MediaRecorder can open the output file.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        MediaRecorder recorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, output format, encoder, output file, then
            // prepare and start.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(filePath);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            ECLog4Util.e(TAG, "startRecord failed " + e.getMessage());
            recorder.release();
            return;
        }
        // State is set only after the recorder has really started.
        mRecorder = recorder;
        mFilePath = filePath;
        mMsgId = msgId;
        mListener = listener;
        // A new recording always starts uncancelled, so a cancel requested before start has no
        // effect on it.
        mCancel = false;
        mStartTime = System.currentTimeMillis();
        mHandler.postDelayed(mAmplitude, AMPLITUDE_INTERVAL);
        mHandler.postDelayed(mTimeout, MAX_RECORD_TIME);
    }

    /**
     * Marks the current recording as cancelled: stopRecord then deletes its file.
     */
    public synchronized void cancleRecord(boolean cancel) {
        // Only sets the flag; the file is deleted when stopRecord runs, and passing false
        // withdraws the cancel.
        mCancel = cancel;
    }

    public synchronized void stopRecord() {
        // Both timers are removed first, even when there is no recorder.
        mHandler.removeCallbacks(mAmplitude);
        mHandler.removeCallbacks(mTimeout);
        if (mRecorder == null) {
            return;
        }
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // stop right after start has no data; the file is useless then
            ECLog4Util.e(TAG, "stopRecord " + e.getMessage());
            // A failed stop marks the recording as cancelled, so its file is deleted below.
            mCancel = true;
        }
        mRecorder.release();
        mRecorder = null;
        if (mCancel && mFilePath != null) {
            new File(mFilePath).delete();
        }
        ECLog4Util.i(TAG, "stopRecord msgId " + mMsgId + (mCancel ? " cancelled" : ""));
        // All per-recording state is reset so that the next start begins clean.
        mListener = null;
        mMsgId = null;
        mFilePath = null;
        mCancel = false;
    }

    public void release() {
        // Cancelling before stopping deletes the file of a running recording; the thread is quit
        // last, after its callbacks have been removed.
        cancleRecord(true);
        stopRecord();
        mThread.quit();
    }
}
