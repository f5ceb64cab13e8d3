/*
 * Plays one local audio file at a time through mPlayer and keeps its path in mCurrentFile, so
 * callers can ask whether a given file is the one playing. startPlay stops and releases any
 * current player, then prepares the new one synchronously and starts it. The path is stored only
 * after start succeeds. release clears both fields on failure, on stop and on completion.
 */
package com.mitenia.parentclient.util;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * Plays one local audio file at a time (chat voice messages, moments), and tells which file it is
 * playing.
 */
public class SimplePlayer implements MediaPlayer.OnCompletionListener {

    private static final String TAG = "SimplePlayer";

    private static SimplePlayer sInstance;

    private MediaPlayer mPlayer;
    private String mCurrentFile;
    /**
     * A single listener serves all plays; setting another replaces it, and it stays set across
     * startPlay calls.
     */
    private MediaPlayer.OnCompletionListener mOnCompletionListener;

    public static synchronized SimplePlayer getInstance() {
        if (sInstance == null) {
            sInstance = new SimplePlayer();
        }
        return sInstance;
    }

    private SimplePlayer() {
    }

    /**
     * Stops what is playing and starts filePath from the beginning.
     */
    public void startPlay(String filePath) {
        stop();
        mPlayer = new MediaPlayer();
        mPlayer.setOnCompletionListener(this);
        try {
            mPlayer.setDataSource(filePath);
            mPlayer.prepare();
            mPlayer.start();
            mCurrentFile = filePath;
        } catch (IOException | IllegalStateException | IllegalArgumentException e) {
            Log.e(TAG, "cannot play " + filePath, e);
            release();
        }
    }

    public void stop() {
        if (mPlayer != null) {
            try {
                if (mPlayer.isPlaying()) {
                    mPlayer.stop();
                }
            } catch (IllegalStateException e) {
                Log.e(TAG, "stop", e);
            }
        }
        release();
    }

    public boolean isPlaying() {
        try {
            return mPlayer != null && mPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * Whether filePath is the file being played now.
     */
    public boolean isFileCurrentPlaying(String filePath) {
        // True only for the same path while playback runs; for example, once a file completes,
        // release has cleared mCurrentFile, so it reads false.
        return filePath != null && filePath.equals(mCurrentFile) && isPlaying();
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Releases before notifying, so the listener sees isPlaying false and must not use mp,
        // which has already been released.
        release();
        if (mOnCompletionListener != null) {
            mOnCompletionListener.onCompletion(mp);
        }
    }

    private void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mCurrentFile = null;
    }
}
