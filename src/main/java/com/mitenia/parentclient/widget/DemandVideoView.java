/*
 * Plays the video at mPath on this surface with a MediaPlayer made fresh on each open, and serves
 * as the player that a DemandMediaController calls back into. openVideo is called from both
 * setVideoPath and surfaceCreated, so whichever arrives second actually opens the player.
 * Preparation is asynchronous, so a start() that arrives early is stored in mStartWhenPrepared and
 * replayed by mPreparedListener. mPrepared gates every query and command sent to the player.
 * Errors, including a failed open, release the player, hide the controller and are passed on to
 * the caller as a completion.
 */
package com.mitenia.parentclient.widget;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Surface that plays an on-demand video with its own MediaPlayer and drives a DemandMediaController.
 * The player is prepared once both the path and the surface are there.
 */
public class DemandVideoView extends SurfaceView implements DemandMediaController.MediaPlayerControl {

    private static final String TAG = "DemandVideoView";

    private String mPath;
    private MediaPlayer mMediaPlayer;
    private SurfaceHolder mSurfaceHolder;
    private DemandMediaController mMediaController;
    private boolean mPrepared;
    /**
     * Set by a start() that came before preparation; cleared by pause, stopPlayback, setVideoPath
     * and a successful start.
     */
    private boolean mStartWhenPrepared;
    private boolean mVideoMode;
    /**
     * Width and height stay 0 until onPrepared or a size-change callback, and onMeasure only fits
     * the aspect ratio when both are above 0.
     */
    private int mVideoWidth;
    private int mVideoHeight;

    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnInfoListener mOnInfoListener;

    public DemandVideoView(Context context) {
        this(context, null);
    }

    public DemandVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DemandVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The callback sets and clears mSurfaceHolder, and openVideo does nothing without a
        // holder.
        getHolder().addCallback(mSHCallback);
    }

    /** In video mode the view keeps the video's aspect ratio inside the given space. */
    public void setVideoMode(boolean videoMode) {
        mVideoMode = videoMode;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize uses the video size only when the spec is UNSPECIFIED; otherwise it takes
        // the size the parent offers.
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
        if (mVideoMode && mVideoWidth > 0 && mVideoHeight > 0) {
            // Cross-multiplying compares the aspect ratios without division. For a 1920x1080 video
            // in 1080x1920, 1920*1920 > 1080*1080, so height becomes 1080*1080/1920 = 607. For a
            // 640x480 video in 1000x500, width becomes 500*640/480 = 666.
            if (mVideoWidth * height > width * mVideoHeight) {
                height = width * mVideoHeight / mVideoWidth;
            } else if (mVideoWidth * height < width * mVideoHeight) {
                width = height * mVideoWidth / mVideoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }

    public void setVideoPath(String path) {
        mPath = path;
        // A start requested for the previous path is dropped, so the caller must call start()
        // again for this one.
        mStartWhenPrepared = false;
        openVideo();
        requestLayout();
        invalidate();
    }

    public void setMediaController(DemandMediaController controller) {
        if (mMediaController != null) {
            mMediaController.hide();
        }
        mMediaController = controller;
        if (controller != null) {
            controller.setMediaPlayer(this);
            // The controller is enabled only once the player is prepared; mPreparedListener
            // enables it later otherwise.
            controller.setEnabled(mPrepared);
        }
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
        mOnInfoListener = l;
    }

    private void openVideo() {
        if (mPath == null || mSurfaceHolder == null) {
            return;
        }
        // Releasing drops any earlier player and resets mPrepared before the new one is made.
        release();
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnPreparedListener(mPreparedListener);
            mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
            mMediaPlayer.setOnCompletionListener(mCompletionListener);
            mMediaPlayer.setOnInfoListener(mInfoListener);
            mMediaPlayer.setOnErrorListener(mErrorListener);
            mMediaPlayer.setDataSource(mPath);
            mMediaPlayer.setDisplay(mSurfaceHolder);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setScreenOnWhilePlaying(true);
            mMediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            Log.w(TAG, "Unable to open content: " + mPath, e);
            release();
            // The path is captured so the posted check can skip the report if a newer path or a
            // working player replaced this one in the meantime.
            final String failedPath = mPath;
            // Told after the caller's own set-up (setVideoPath, then showing the video layer) has run.
            post(new Runnable() {
                @Override
                public void run() {
                    if (mMediaPlayer == null && failedPath.equals(mPath)) {
                        // The error is reported with a null player, so the caller's completion
                        // listener also receives null here.
                        mErrorListener.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                    }
                }
            });
        }
    }

    private void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPrepared = false;
    }

    public void stopPlayback() {
        if (mMediaPlayer != null) {
            // stop() is only called on a prepared player; an unprepared one is simply released.
            if (mPrepared) {
                mMediaPlayer.stop();
            }
            release();
        }
        mStartWhenPrepared = false;
    }

    @Override
    public void close() {
        stopPlayback();
        // With the path cleared, a later surfaceCreated does not reopen the video.
        mPath = null;
        if (mMediaController != null) {
            mMediaController.hide();
        }
    }

    @Override
    public void start() {
        if (mMediaPlayer != null && mPrepared) {
            mMediaPlayer.start();
            mStartWhenPrepared = false;
            if (mMediaController != null) {
                mMediaController.show();
            }
        } else {
            mStartWhenPrepared = true;
        }
    }

    @Override
    public void pause() {
        // Without the isPlaying check, pausing a prepared player that is not playing would still
        // call pause; the pending start is cleared either way.
        if (mMediaPlayer != null && mPrepared && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
        mStartWhenPrepared = false;
        if (mMediaController != null) {
            mMediaController.updatePausePlay();
        }
    }

    @Override
    public int getDuration() {
        // -1 means the duration is not known yet.
        return mMediaPlayer != null && mPrepared ? mMediaPlayer.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        return mMediaPlayer != null && mPrepared ? mMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int msec) {
        if (mMediaPlayer != null && mPrepared) {
            mMediaPlayer.seekTo(msec);
        }
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayer != null && mPrepared && mMediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return mBufferPercentage;
    }

    @Override
    public int getAudioSessionId() {
        return mMediaPlayer != null ? mMediaPlayer.getAudioSessionId() : 0;
    }

    private int mBufferPercentage;

    private final MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // mPrepared is set first so that start() and the getters work inside the caller's
            // onPrepared. mStartWhenPrepared is checked after that call, so a caller that starts
            // the video there is not started a second time.
            mPrepared = true;
            mBufferPercentage = 0;
            mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    mBufferPercentage = percent;
                }
            });
            mVideoWidth = mp.getVideoWidth();
            mVideoHeight = mp.getVideoHeight();
            if (mMediaController != null) {
                mMediaController.setEnabled(true);
            }
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(mp);
            }
            if (mStartWhenPrepared) {
                start();
            }
            // Triggers onMeasure again with the video size just read.
            requestLayout();
        }
    };

    private final MediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            mVideoWidth = width;
            mVideoHeight = height;
            requestLayout();
        }
    };

    private final MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (mMediaController != null) {
                mMediaController.updatePausePlay();
            }
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(mp);
            }
        }
    };

    private final MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // Returns false when no listener is set.
            return mOnInfoListener != null && mOnInfoListener.onInfo(mp, what, extra);
        }
    };

    private final MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.w(TAG, "Error: " + what + "," + extra);
            release();
            if (mMediaController != null) {
                mMediaController.hide();
            }
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(mp);
            }
            // Returning true means MediaPlayer does not also call mCompletionListener, so the
            // caller gets exactly one completion from this error path.
            return true;
        }
    };

    private final SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            mSurfaceHolder = holder;
            // With no player (first surface, or after a release) the video is opened. Otherwise
            // the existing player is re-attached to the new surface and keeps its position.
            if (mMediaPlayer == null) {
                openVideo();
            } else {
                mMediaPlayer.setDisplay(holder);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // The player keeps running without a display, and surfaceCreated gives it the next
            // surface.
            mSurfaceHolder = null;
            if (mMediaPlayer != null) {
                mMediaPlayer.setDisplay(null);
            }
        }
    };
}
