/*
 * Plays one short sound at a time, from an asset or a file path, through a single MediaPlayer held
 * in the static sMediaPlayer. Each play first calls stop, which releases the current player. It
 * then prepares the new one synchronously, starts it, and only after that stores it, so a failed
 * start leaves sMediaPlayer null. A player ends either through stop or through its completion
 * callback, which releases it and calls the optional CompletedListener; a looping asset never
 * completes and runs until stop.
 */
package com.mitenia.parentclient.util;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * Plays short sounds: prompts and ring tones from the assets, and recorded files, one at a time.
 */
public class SimpleMediaPlayer {

    private static final String TAG = "SimpleMediaPlayer";

    private static SimpleMediaPlayer sInstance;

    /**
     * Null when nothing has been started, or once the last sound completed or was stopped;
     * getMediaplay and isPlay read it.
     */
    private static MediaPlayer sMediaPlayer;

    /**
     * Called only after a sound has played to its end; stop never calls it.
     */
    public interface CompletedListener {
        void onCompleted();
    }

    public static synchronized SimpleMediaPlayer getInstance() {
        if (sInstance == null) {
            sInstance = new SimpleMediaPlayer();
        }
        return sInstance;
    }

    private SimpleMediaPlayer() {
    }

    /**
     * The player of the sound now playing (or last played and not stopped), or null.
     */
    public static MediaPlayer getMediaplay() {
        return sMediaPlayer;
    }

    /**
     * Plays an asset once.
     */
    public void PlayAsset(AssetManager am, String name) {
        PlayAsset(am, name, false);
    }

    /**
     * Plays an asset, over and over when loop is set (a ring tone), until stop.
     */
    public void PlayAsset(AssetManager am, String name, boolean loop) {
        playAsset(am, name, loop, null);
    }

    /**
     * Plays an asset once and calls listener when it ends.
     */
    public void PlayAsset(AssetManager am, String name, CompletedListener listener) {
        playAsset(am, name, false, listener);
    }

    /**
     * Plays a file once and calls listener when it ends.
     */
    public void Play(String path, CompletedListener listener) {
        stop();
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            start(player, false, listener);
        } catch (IOException | IllegalStateException | IllegalArgumentException e) {
            Log.e(TAG, "cannot play " + path, e);
            player.release();
        }
    }

    private void playAsset(AssetManager am, String name, boolean loop, CompletedListener listener) {
        stop();
        MediaPlayer player = new MediaPlayer();
        AssetFileDescriptor afd = null;
        try {
            afd = am.openFd(name);
            // Asset data is read through a descriptor, offset and length; the descriptor is closed
            // in finally, after prepare and start have finished or failed.
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            start(player, loop, listener);
        } catch (IOException | IllegalStateException | IllegalArgumentException e) {
            Log.e(TAG, "cannot play asset " + name, e);
            player.release();
        } finally {
            if (afd != null) {
                try {
                    afd.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private void start(final MediaPlayer player, boolean loop, final CompletedListener listener) throws IOException {
        player.setLooping(loop);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Clears the shared field only if it still holds this player, so a newer sound
                // stored there is not dropped.
                if (sMediaPlayer == mp) {
                    sMediaPlayer = null;
                }
                mp.release();
                if (listener != null) {
                    listener.onCompleted();
                }
            }
        });
        // prepare blocks until the data is ready; a failure is thrown to the caller, which
        // releases the player before sMediaPlayer would have been set.
        player.prepare();
        player.start();
        sMediaPlayer = player;
    }

    public boolean isPlay() {
        try {
            return sMediaPlayer != null && sMediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public void stop() {
        // The field is cleared before the old player is stopped and released, so no reader gets a
        // released player from it.
        MediaPlayer player = sMediaPlayer;
        sMediaPlayer = null;
        if (player != null) {
            try {
                if (player.isPlaying()) {
                    player.stop();
                }
            } catch (IllegalStateException e) {
                Log.e(TAG, "stop", e);
            }
            player.release();
        }
    }
}
