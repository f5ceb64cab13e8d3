/*
 * Plays on-demand media. Audio goes through the shared OnDemandPlayer singleton, and video plays
 * in an embedded VideoView. startPlayMedia sends a DemandMedia item to the audio or video path by
 * its format. Audio is only loaded at first; onPrepared starts it, but only while audioRequested
 * is still set, so a close() during preparation wins. The activity also acts as the
 * DemandMediaController's player and forwards each control call to the singleton. The singleton's
 * listeners point at this activity from onCreate until onDestroy, and onStop closes both audio and
 * video.
 */
package com.mitenia.parentclient.fragments;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.adapter.DemandMediaAdapter;
import com.mitenia.parentclient.entry.DemandMedia;
import com.mitenia.parentclient.util.OnDemandPlayer;
import com.mitenia.parentclient.widget.DemandMediaController;
import com.mitenia.parentclient.widget.OnDemandMediaControl;
import com.mitenia.parentclient.widget.SearchTitleView;
import com.mitenia.tcp.CommuTimeoutEvent;
import com.mitenia.tcp.ConnectErrorEvent;

import java.util.ArrayList;
import java.util.List;

public class SubFragDemandCategorySecondary extends Activity
    implements DemandMediaController.MediaPlayerControl,
               MediaPlayer.OnPreparedListener,
               MediaPlayer.OnCompletionListener,
               OnDemandMediaControl {

    private List<DemandMedia> list = new ArrayList<DemandMedia>();
    private DemandMediaAdapter adapter;

    VideoView mVideoView;
    DemandMediaController mMediaController;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted here run
     * on the UI thread.
     */
    Handler handler = new Handler();

    private ListView mListView;
    SearchTitleView searchTitleView;

    // True from an audio start request until close(); onPrepared starts playback only while set.
    private boolean audioRequested;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subfrag_ondemand_category_secondry);

        mListView = (ListView) findViewById(R.id.demand_categoty_secondary_list);
        mListView.setAdapter(adapter);

        searchTitleView = (SearchTitleView) findViewById(R.id.ondemand_media_search_title);
        searchTitleView.setState(SearchTitleView.STATE_TITLE);

        // Without extras the title view keeps whatever title the layout gives it.
        if (getIntent().getExtras() != null) {
            Intent data = getIntent();
            String title = (String) data.getExtras().get("title");

            searchTitleView.setTitle(title);
        }

        mVideoView = (VideoView) findViewById(R.id.surface_view);
        mVideoView.setOnCompletionListener(this);
        // These listeners live on a process-wide singleton, so they keep a reference to this
        // activity until onDestroy clears them.
        OnDemandPlayer.getInstance().setOnPreparedListener(this);
        OnDemandPlayer.getInstance().setOnCompletionListener(this);

        mMediaController = (DemandMediaController) findViewById(R.id.ondemand_media_controller);
        mMediaController.setMediaPlayer(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The singleton keeps the last file name set by a start call, so a resumed screen shows
        // the most recent item while the controller stays hidden.
        mMediaController.setFileName(OnDemandPlayer.getInstance().getFileName());
        mMediaController.hide();
    }

    @Override
    public void onStop() {
        super.onStop();

        // closeAudio runs close(), which also clears audioRequested, so a prepare that finishes
        // after the activity stops will not start playback.
        closeAudio();
        closeVideo();
    }

    @Override
    public void onDestroy() {
        // Cleared before super.onDestroy so the singleton stops calling back into this activity
        // once it is gone.
        OnDemandPlayer.getInstance().setOnPreparedListener(null);
        OnDemandPlayer.getInstance().setOnCompletionListener(null);
        super.onDestroy();
    }

    /**
     * Records mode, url and name on the singleton, shows the controller disabled, and asks the
     * singleton to load. onPrepared later enables the controller and starts playback.
     */
    public void startPlayAudio(String url, String fileName) {
        OnDemandPlayer.getInstance().setControllerShowing(true);
        OnDemandPlayer.getInstance().setPlayMode("音频");
        OnDemandPlayer.getInstance().setUrl(url);
        OnDemandPlayer.getInstance().setFileName(fileName);

        showMediaController();
        mMediaController.setFileName(fileName);
        // Kept disabled so play and seek cannot reach the player before it is prepared.
        mMediaController.setEnabled(false);

        // Set before startPlay so any prepare callback triggered by that call already sees the
        // request.
        audioRequested = true;
        OnDemandPlayer.getInstance().startPlay(url);
    }

    public void startPlayVideo(String url, String fileName) {
        OnDemandPlayer.getInstance().setControllerShowing(true);
        OnDemandPlayer.getInstance().setPlayMode("视频");
        OnDemandPlayer.getInstance().setUrl(url);
        OnDemandPlayer.getInstance().setFileName(fileName);

        // The item's url is appended to a fixed base path, so it must be a relative path, not a
        // full address.
        mVideoView.setVideoPath("http://media.example/" + url);

        // A new framework MediaController is built and anchored on every video start; it is
        // separate from the custom DemandMediaController used for audio.
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(mVideoView);
        mVideoView.setMediaController(mediaController);

        mVideoView.requestFocus();

        mVideoView.start();
        mVideoView.setVisibility(View.VISIBLE);
    }

    public void closeAudio() {
        close();
    }

    /**
     * Touches only the VideoView and the shared showing flag; an audio stream on the singleton
     * keeps playing.
     */
    public void closeVideo() {
        OnDemandPlayer.getInstance().setControllerShowing(false);
        mVideoView.clearFocus();
        mVideoView.setVisibility(View.GONE);
        mVideoView.stopPlayback();
    }

    @Override
    public void start() {
        OnDemandPlayer.getInstance().start();
    }

    @Override
    public void pause() {
        OnDemandPlayer.getInstance().pause();
    }

    @Override
    public int getDuration() {
        return OnDemandPlayer.getInstance().getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return OnDemandPlayer.getInstance().getCurrentPosition();
    }

    @Override
    public void seekTo(int i) {
        OnDemandPlayer.getInstance().seekTo(i);
    }

    @Override
    public boolean isPlaying() {
        return OnDemandPlayer.getInstance().isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // Buffer progress is not tracked, so the controller always sees 0 here; getAudioSessionId
        // below likewise returns 0.
        return 0;
    }

    @Override
    public void close() {
        // Clearing the flag first matters: a player that is still preparing is not stopped here,
        // because isPlaying is false, but onPrepared will then return early.
        audioRequested = false;
        mMediaController.hide();
        OnDemandPlayer.getInstance().setControllerShowing(false);

        if (OnDemandPlayer.getInstance().isPlaying()) {

            OnDemandPlayer.getInstance().stop();
        }
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        Log.e("TAG", "onPrepared");
        if (!audioRequested) {
            return;
        }
        mMediaController.setEnabled(true);
        showMediaController();

        OnDemandPlayer.getInstance().start();
    }

    /**
     * Rebinds this activity as the controller's player, then posts the show so it runs after the
     * current callback returns. The singleton's showing flag becomes true only when the posted
     * runnable runs.
     */
    public void showMediaController(){

        mMediaController.setMediaPlayer(this);

        handler.post(new Runnable() {
            @Override
            public void run() {
                mMediaController.show();
                OnDemandPlayer.getInstance().setControllerShowing(true);
            }
        });
    }

    @Override
    public void startPlayMedia(DemandMedia media) {
        // An item that is neither audio nor video is ignored.
        if (media.isAudioFormat()) {
            startPlayAudio(media.url, media.name);
        } else if (media.isVideoFormat()) {
            startPlayVideo(media.url, media.name);
        }
    }

    @Override
    public void closeFormatMedia(DemandMedia media) {
        if (media.isAudioFormat()) {
            closeAudio();
        } else if (media.isVideoFormat()) {
            closeVideo();
        }
    }

    /**
     * Closes the opposite kind: an audio item stops video and a video item stops audio, so
     * starting one kind does not leave the other playing.
     */
    @Override
    public void closeOtherFormatMedia(DemandMedia media) {
        if (media.isAudioFormat()) {
            closeVideo();
        } else if (media.isVideoFormat()) {
            closeAudio();
        }
    }

    /**
     * Both handlers only show a short toast for the network event; no playback state changes.
     */
    public void onEventMainThread(ConnectErrorEvent evt) {
        Toast.makeText(this, "无法连接网络", Toast.LENGTH_SHORT).show();
    }

    public void onEventMainThread(CommuTimeoutEvent evt) {
        Toast.makeText(this, "网络不给力", Toast.LENGTH_SHORT).show();
    }
}
