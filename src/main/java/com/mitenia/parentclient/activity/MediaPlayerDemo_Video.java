/*
 * Plays one video from the path given in the launching intent's video_file_path extra, using a
 * DemandVideoView and a DemandMediaController that is kept hidden. Playback starts once the view
 * reports it is prepared. The activity closes when playback completes or when the controller's
 * close action fires. The other MediaPlayer and surface callback methods only write log lines.
 */
package com.mitenia.parentclient.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.util.OnDemandPlayer;
import com.mitenia.parentclient.widget.DemandMediaController;
import com.mitenia.parentclient.widget.DemandMediaController.OnCloseListener;
import com.mitenia.parentclient.widget.DemandVideoView;

public class MediaPlayerDemo_Video extends Activity {
	private static final int LOCAL_AUDIO = 1;
	private static final int STREAM_AUDIO = 2;
	private static final int RESOURCES_AUDIO = 3;
	private static final int LOCAL_VIDEO = 4;
	private static final int STREAM_VIDEO = 5;
	private static final String TAG = "MediaPlayerDemo";

	DemandVideoView mVideoView;
	DemandMediaController mVideoController;

	public TextView mCurrentTimeView;
	public ImageButton mPauseBtn;

	public String mFilePath;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mediaplayer_2);

		mVideoView = (DemandVideoView) findViewById(R.id.surface_view);
		mVideoView.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				MediaPlayerDemo_Video.this.finish();

			}
		});

		// Playback begins only here, after the view reports that the media is prepared.
		mVideoView.setOnPreparedListener(new OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				mVideoView.setVisibility(View.VISIBLE);
				mVideoView.start();

			}
		});



		mVideoView.setVideoMode(true);

		mVideoController = (DemandMediaController) findViewById(R.id.ondemand_media_video_controller);
		mCurrentTimeView = (TextView) findViewById(R.id.media_controller_currentposition_extra);
		mPauseBtn = (ImageButton) findViewById(R.id.media_controller_pause_extra);
		// The layout's extra time text and pause button are handed to the controller so it can
		// work with them.
		mVideoController.setExtraCurrentTimeView(mCurrentTimeView);
		mVideoController.setExtraPauseView(mPauseBtn);

		mVideoController.setAlwaysHiden(true);
		mVideoController.setControllerMode(0);

		mVideoView.setFocusable(false);
		mVideoView.setFocusableInTouchMode(false);

		// Closing clears the shared OnDemandPlayer controller-showing flag before it closes the
		// view and finishes, so that shared state is not left marked as showing.
		mVideoController.setOnCloseListener(new OnCloseListener() {

			@Override
			public void onClosed() {
				OnDemandPlayer.getInstance().setControllerShowing(false);
				mVideoView.close();
				MediaPlayerDemo_Video.this.finish();

			}
		});


		mVideoController.hide();
		// A missing or empty path makes startPlayVideo return early, leaving the activity open
		// with nothing playing.
		mFilePath = this.getIntent().getStringExtra("video_file_path");
		startPlayVideo(mFilePath, "");
	}

	/**
	 * Sets the source and attaches the controller; the start call itself happens in the onPrepared
	 * listener registered in onCreate.
	 */
	public void startPlayVideo(String path, String username) {
		if (TextUtils.isEmpty(path))
			return;

		mVideoView.setVideoPath(path);

		mVideoView.setMediaController(mVideoController);
		mVideoView.setVisibility(View.VISIBLE);
	}

	/**
	 * Only logs the buffered percentage.
	 */
	public void onBufferingUpdate(MediaPlayer arg0, int percent) {
		Log.d(TAG, "onBufferingUpdate percent:" + percent);

	}

	public void onCompletion(MediaPlayer arg0) {
		Log.d(TAG, "onCompletion called");
	}

	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		Log.v(TAG, "onVideoSizeChanged called");
		// A zero width or height is logged as an error; no other action follows in either case.
		if (width == 0 || height == 0) {
			Log.e(TAG, "invalid video width(" + width + ") or height(" + height + ")");
			return;
		}
	}

	public void onPrepared(MediaPlayer mediaplayer) {
		Log.d(TAG, "onPrepared called");
	}

	public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
		Log.d(TAG, "surfaceChanged called");

	}

	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		Log.d(TAG, "surfaceDestroyed called");
	}

	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(TAG, "surfaceCreated called");


	}

	/**
	 * Runs the same two helpers as onDestroy; both helpers have empty bodies.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		releaseMediaPlayer();
		doCleanUp();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseMediaPlayer();
		doCleanUp();
	}

	private void releaseMediaPlayer() {
	}

	private void doCleanUp() {
	}

	private void startVideoPlayback() {
	}
}
