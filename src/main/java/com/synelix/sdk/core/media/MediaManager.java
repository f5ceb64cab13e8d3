/*
 * Plays one call sound at a time: the default ringtone for an incoming call, or a tone-generator
 * ringback or busy tone. queueSound first stops any current sound and then schedules a completion
 * on the main looper after the given duration. The completion stops the sound and notifies the
 * listener, while stop() cancels it so no notification follows. The instance is shared, and its
 * methods lock on it.
 */
package com.synelix.sdk.core.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;

import com.synelix.sdk.debug.ECLog4Util;

/**
 * Plays the call sounds: the ringback while an outgoing call rings, the busy tone, and the
 * ringtone of an incoming call. One sound at a time; a new one or stop() ends the previous one.
 * The listener is told when a sound has played its full time, not when it is stopped.
 */
public class MediaManager {

    private static final String TAG = "ECSDK.MediaManager";
    /**
     * Used when queueSound is called without a duration: 3000 ms.
     */
    private static final long DEFAULT_DURATION = 3000L;
    private static MediaManager sInstance;

    public enum StockSound {
        OUTGOING,
        BUSY,
        INCOMING
    }

    public interface SoundPlaybackListener {
        void onCompletion();
    }

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ToneGenerator mToneGenerator;
    private Ringtone mRingtone;
    private Runnable mCompletion;

    private MediaManager(Context context) {
        // The application context is kept when there is one, so the shared instance does not hold
        // the passed context itself.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized MediaManager initialize(Context context) {
        // Only the first call's context is used; later calls return the same instance.
        if (sInstance == null) {
            sInstance = new MediaManager(context);
        }
        return sInstance;
    }

    public void queueSound(StockSound sound, SoundPlaybackListener listener) {
        queueSound(sound, DEFAULT_DURATION, listener);
    }

    public synchronized void queueSound(StockSound sound, long duration, final SoundPlaybackListener listener) {
        // Ends any current sound and cancels its completion, so the listener of a replaced sound
        // is never called.
        stop();
        try {
            if (sound == StockSound.INCOMING) {
                // getRingtone can return null, and then nothing plays, though the completion is
                // still scheduled.
                mRingtone = RingtoneManager.getRingtone(mContext,
                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
                if (mRingtone != null) {
                    mRingtone.play();
                }
            } else {
                // Volume 80 on the voice-call stream; the tone stops by itself after duration ms
                // (cast to int).
                mToneGenerator = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, 80);
                mToneGenerator.startTone(sound == StockSound.BUSY ? ToneGenerator.TONE_SUP_BUSY
                        : ToneGenerator.TONE_SUP_RINGTONE, (int) duration);
            }
        } catch (RuntimeException e) {
            // A failure is only logged; the completion below still runs, so the listener is called
            // after the duration even though no sound played.
            ECLog4Util.e(TAG, "queueSound " + sound + " failed " + e.getMessage());
        }
        mCompletion = new Runnable() {
            @Override
            public void run() {
                synchronized (MediaManager.this) {
                    // A completion that stop or a newer queueSound has replaced does nothing.
                    if (mCompletion != this) {
                        return;
                    }
                    stop();
                }
                // The listener is called outside the lock, on the main thread.
                if (listener != null) {
                    listener.onCompletion();
                }
            }
        };
        mHandler.postDelayed(mCompletion, duration);
    }

    public synchronized void stop() {
        if (mCompletion != null) {
            mHandler.removeCallbacks(mCompletion);
            mCompletion = null;
        }
        // The tone generator is released and dropped on every stop, so each sound builds a new
        // one.
        if (mToneGenerator != null) {
            mToneGenerator.stopTone();
            mToneGenerator.release();
            mToneGenerator = null;
        }
        if (mRingtone != null) {
            mRingtone.stop();
            mRingtone = null;
        }
    }
}
