/*
 * Keeps one shared recorder that captures microphone audio to a file. start writes narrow-band AMR
 * at 8 kHz to a timestamped file under the chat directory, and startAac writes wide-band AMR at 32
 * kHz under the story directory with the given name. After each start, a Handler timer samples the
 * amplitude every SPACE ms; if the summed amplitude is still 0 after eleven samples, or if start
 * throws, noPermission is called. recordEnd stops and releases the recorder, clears isRecording
 * and cancels the timer, and a start while already recording is ignored.
 */
package com.mitenia.parentclient.util;

import android.media.MediaRecorder;
import android.os.Handler;

import java.io.File;

public class MediaRecordThread {
	private MediaRecorder mediaRecorder;
	private boolean isRecording = false;
	private OnRecordListener onRecordListener;

	private static MediaRecordThread instance = new MediaRecordThread();
	public String recordFilePath;
	/**
	 * new Handler() binds to the looper of the thread that creates the single instance. The class
	 * must therefore first be used on a thread with a Looper, such as the main thread, and the
	 * timer runs there.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * Stops polling as soon as the summed amplitude is above zero; otherwise it takes another
	 * sample, which reschedules itself.
	 */
	private Runnable mUpdateMicStatusTimer = new Runnable() {
		@Override
		public void run() {
			if (curAmplitude > 0)
				mHandler.removeCallbacks(mUpdateMicStatusTimer);
			else
				updateMicStatus();
		}
	};

	/**
	 * Holds the sum of getMaxAmplitude samples; together with curCount it is reset to 0 on each
	 * start.
	 */
	private int curAmplitude;
	private int curCount;
	/**
	 * Polling interval of the timer, in milliseconds.
	 */
	private int SPACE = 100;

	private OnPermissionListener onPermissionListener;

	public static MediaRecordThread getInstance() {
		return instance;
	}

	public void start() {
		if (isRecording)
			return;
		try {
			isRecording = true;

			// currentTimeMillis in the name gives each chat recording its own file.
			recordFilePath = Constants.CHAT_RECORD_DIR+ System.currentTimeMillis() + ".amr"; // 录音路径

			File f = new File(recordFilePath);
			if (f.exists()) {
				f.delete();
			}
			if (!f.getParentFile().exists()) {
				f.getParentFile().mkdirs();
			}

			// A leftover recorder is reset and released before a new one is made, so only one
			// holds the microphone.
			if (mediaRecorder != null) {
				mediaRecorder.reset();
				mediaRecorder.release();
				mediaRecorder = null;
			}
			mediaRecorder = new MediaRecorder();
			// MediaRecorder needs this order: source, then output format, then encoder settings
			// and output file, then prepare before start.
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mediaRecorder.setAudioChannels(1);
			mediaRecorder.setAudioSamplingRate(8000);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mediaRecorder.setOutputFile(recordFilePath);
			mediaRecorder.prepare();
			mediaRecorder.start();
			if (onRecordListener != null)
				onRecordListener.onStart();

			curAmplitude = 0;
			curCount = 0;

			mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);
		} catch (Exception e) {
			DLog.e("MediaRecordThread", "start", e);
			e.printStackTrace();
			if (onPermissionListener != null)
				onPermissionListener.noPermission();
		}
	}

	public void startAac(String fileName) {
		if (isRecording)
			return;
		try {
			isRecording = true;

			recordFilePath = Constants.STORY_RECORD_DIR + fileName;

			File f = new File(recordFilePath);
			if (f.exists())
				f.delete();
			if (!f.getParentFile().exists())
				f.getParentFile().mkdirs();

			if (mediaRecorder != null) {
				mediaRecorder.reset();
				mediaRecorder.release();
				mediaRecorder = null;
			}
			mediaRecorder = new MediaRecorder();
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_WB);
			mediaRecorder.setAudioChannels(1);
			mediaRecorder.setAudioSamplingRate(32000);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);
			mediaRecorder.setOutputFile(recordFilePath);
			mediaRecorder.prepare();
			mediaRecorder.start();
			if (onRecordListener != null)
				onRecordListener.onStart();

			curAmplitude = 0;
			curCount = 0;

			mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);
		} catch (Exception e) {
			DLog.e("MediaRecordThread", "start", e);
			e.printStackTrace();
			if (onPermissionListener != null)
				onPermissionListener.noPermission();
		}
	}

	/**
	 * 录制结束
	 */
	public void recordEnd() {
		try {
			if (isRecording) {
				try {
					// onEnd runs before stop. stop can throw, for example when too little audio
					// was captured; it is caught here so that release still runs and the state is
					// reset.
					if (onRecordListener != null)
						onRecordListener.onEnd();
					mediaRecorder.stop();
				} catch (Exception e) {
					e.printStackTrace();
					DLog.e("MediaRecordThread", "stop", e);
				}
				mediaRecorder.release();
				mediaRecorder = null;
				isRecording = false;

				mHandler.removeCallbacks(mUpdateMicStatusTimer);
			}
		} catch (Exception e) {
			e.printStackTrace();
			DLog.e("MediaRecordThread", "recordEnd", e);
		}
	}

	private void updateMicStatus() {
		// Takes eleven samples (curCount 0 to 10), about 1.1 s. The next timer run with a
		// still-zero sum, or with no recorder, lands in the else branch and reports noPermission.
		if (mediaRecorder != null && curCount <= 10) {
			int maxAmplitudet = this.mediaRecorder.getMaxAmplitude();
			this.curAmplitude += maxAmplitudet;
			curCount++;
			mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);
		} else {
			if (onPermissionListener != null)
				onPermissionListener.noPermission();
		}
	}

	public boolean isRecording() {
		return isRecording;
	}

	public void setOnRecordListener(OnRecordListener onRecordListener) {
		this.onRecordListener = onRecordListener;
	}

	public interface OnRecordListener {
		void onStart();

		void onEnd();
	}

	public void setPermissionListener(OnPermissionListener permissionListener) {
		this.onPermissionListener = permissionListener;
	}

	public interface OnPermissionListener {
		void noPermission();
	}
}
