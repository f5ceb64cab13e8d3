package com.mitenia.parentclient.util;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * The one player of on-demand media previewed on the phone, shared by all the on-demand screens.
 * It plays audio streams itself; for videos the screens use their own video view and keep only
 * the state here. Besides the player it holds what the screens share: whether a media controller
 * is showing, the play mode ("音频" or "视频"), and the url and name of the current item.
 * The screen that registers the prepared and completion listeners last receives them; a screen
 * normally starts playback from its onPrepared.
 */
public class OnDemandPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    private static final String TAG = "OnDemandPlayer";

    public static final String MODE_AUDIO = "音频";
    public static final String MODE_VIDEO = "视频";

    private static OnDemandPlayer sInstance;

    private MediaPlayer mPlayer;
    private boolean mPrepared;

    private boolean mControllerShowing;
    private String mPlayMode = MODE_AUDIO;
    private String mUrl;
    private String mFileName;

    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;

    public static synchronized OnDemandPlayer getInstance() {
        if (sInstance == null) {
            sInstance = new OnDemandPlayer();
        }
        return sInstance;
    }

    private OnDemandPlayer() {
    }

    /**
     * Stops what is playing and starts loading url; the prepared listener is called when it can
     * be started.
     */
    public void startPlay(String url) {
        stop();
        mUrl = url;
        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
        try {
            mPlayer.setDataSource(url);
            mPlayer.prepareAsync();
        } catch (IOException | IllegalStateException | IllegalArgumentException e) {
            Log.e(TAG, "cannot play " + url, e);
            release();
        }
    }

    public void start() {
        if (mPlayer != null && mPrepared) {
            mPlayer.start();
        }
    }

    public void pause() {
        if (isPlaying()) {
            mPlayer.pause();
        }
    }

    public void stop() {
        if (mPlayer != null) {
            try {
                if (mPrepared) {
                    mPlayer.stop();
                }
            } catch (IllegalStateException e) {
                Log.e(TAG, "stop", e);
            }
        }
        release();
    }

    public void seekTo(int msec) {
        if (mPlayer != null && mPrepared) {
            mPlayer.seekTo(msec);
        }
    }

    public boolean isPlaying() {
        try {
            return mPlayer != null && mPrepared && mPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /** Length of the loaded stream in milliseconds, 0 before it is prepared. */
    public int getDuration() {
        return mPlayer != null && mPrepared ? mPlayer.getDuration() : 0;
    }

    /** Play position in milliseconds, 0 before the stream is prepared. */
    public int getCurrentPosition() {
        return mPlayer != null && mPrepared ? mPlayer.getCurrentPosition() : 0;
    }

    public boolean isControllerShowing() {
        return mControllerShowing;
    }

    public void setControllerShowing(boolean showing) {
        mControllerShowing = showing;
    }

    public String getPlayMode() {
        return mPlayMode;
    }

    public void setPlayMode(String playMode) {
        mPlayMode = playMode;
    }

    public boolean isCurrentModeAudio() {
        return MODE_AUDIO.equals(mPlayMode);
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp != mPlayer) {
            return;
        }
        mPrepared = true;
        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared(mp);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp != mPlayer) {
            return;
        }
        if (mOnCompletionListener != null) {
            mOnCompletionListener.onCompletion(mp);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "play error " + what + "/" + extra + " for " + mUrl);
        if (mp == mPlayer) {
            mPrepared = false;
        }
        // Returning false makes the player call the completion listener, so the screens end
        // their playing state.
        return false;
    }

    private void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPrepared = false;
    }
}
