/*
 * Records a voice reward for a task and plays it back. Holding the recorder button records through
 * the MediaRecordThread singleton while an animation runs. Releasing it after at least one second
 * swaps the recorder for a player icon, a chronometer and a send button, and keeps the recording
 * path. Tapping the player toggles playback of that file through SimpleMediaPlayer, and the
 * chronometer counts seconds. The task id and type from the launching intent, plus the file
 * length, go into the JSON built on send. receiverMsg reacts to a reply according to its keys.
 */
package com.mitenia.parentclient.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.Toast;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.base.SubscriberActivity;
import com.mitenia.parentclient.util.DLog;
import com.mitenia.parentclient.util.MediaRecordThread;
import com.mitenia.parentclient.util.SimpleMediaPlayer;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class LessonRewardAct extends SubscriberActivity implements View.OnTouchListener{

	Button recorderBtn;
	ImageView recorderImageView;	
	ImageView playerImageView;
	AnimationDrawable recorderAnim,playerAnim;
	Chronometer mChronometer;	
	/**
	 * Created along with the activity and released in onDestroy; the recording itself goes through
	 * MediaRecordThread.
	 */
	MediaRecorder mMediaRecorder = new MediaRecorder();
    /**
     * Counts chronometer ticks since playback last started and is shown as seconds followed by a
     * double quote, for example 3 ticks shows 3".
     */
    int value = 0;
    private boolean isVoiceCanceled = false;//用于判断本次录音，是否取消
    /**
     * Keeps a repeated ACTION_DOWN from starting a second recording while one is running.
     */
    private boolean isRecord = false;
    private String recordPath;
    private int taskId;
    private int rewardNumber;
    private int taskType;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lesson_reward);
		recorderBtn = (Button) findViewById(R.id.lesson_reward_recorder);
		recorderBtn.setOnTouchListener(this);
		sendBtn = (Button)findViewById(R.id.lesson_reward_send);
		recorderImageView = (ImageView)findViewById(R.id.lesson_reward_record_star);
		playerImageView = (ImageView)findViewById(R.id.lesson_reward_player);

		mChronometer = (Chronometer)findViewById(R.id.lesson_rewward_chronometer);
		mChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
			
			//播放时间的一个chronometer
			@Override
			public void onChronometerTick(Chronometer chronometer) {
				value++;
				chronometer.setText(value+"\"");
			}
		});
				
		playerImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tap while the animation runs stops the animation, the chronometer and the
				// player. A tap while it is idle restarts the count from zero and starts playback.
				if (playerAnim!=null &&playerAnim.isRunning()) {
					playerAnim.stop();
					playerImageView.setImageResource(R.drawable.lesson_reward_player);
					mChronometer.stop();
					SimpleMediaPlayer.getInstance().stop();
					return;
				}else {
					startPlayAnim();
					mChronometer.setBase(SystemClock.elapsedRealtime());
					value = 0;
					mChronometer.start();
				}
				// Playback is requested only on the click that starts the animation.
				String path = MediaRecordThread.getInstance().recordFilePath;
				
				SimpleMediaPlayer.getInstance().Play(path, new SimpleMediaPlayer.CompletedListener() {
					
					@Override
					public void onCompleted() {
						// Acts only if the animation is still running, so a completion after a
						// manual stop changes nothing.
						if(playerAnim!=null && playerAnim.isRunning())
						{
							playerAnim.stop();
							mChronometer.stop();
							playerImageView.setImageResource(R.drawable.lesson_reward_player);
						}
					}
				});
				
			}
		});
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// Sets rwid and rwlx from the intent extras, jl to 1, and wavelen to the file
				// length in bytes when a recording path exists; File.length gives 0 for a missing
				// file.
				JSONObject req = new JSONObject();
		    	try {
					req.put("rwid", taskId);
			    	req.put("jl", 1);
			    	req.put("rwlx",taskType);
			    	DLog.e("send reward wave path : " + recordPath);
			    	if (recordPath != null) {
						req.put("wavelen", new File(recordPath).length());
						
						DLog.e("send reward wave path : " + recordPath);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
		    	
			}
		});
		
		Intent intent = getIntent();
		if (intent!=null) {
			Bundle bundle = intent.getExtras();
			// Each of the three extras must be present as an Integer, because casting a missing
			// value to Integer and unboxing it throws.
			taskId = (Integer) bundle.get("rwid");
			rewardNumber = (Integer) bundle.get("jl");
			taskType = (Integer) bundle.get("rwlx");
		}
	}
	
	public void OnRewardBtnClicked(View view)
	{
		Log.e("LessonRewardAct","OnRewardBtnClicked");
	}

	public void backPlace(View view)
	{
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mMediaRecorder.release();
	}
	
	long beginTime;
	Button sendBtn;
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if(!isRecord) {
            	// Start time for the one-second minimum checked on release.
            	beginTime = System.currentTimeMillis();
                isRecord = true;
                MediaRecordThread.getInstance().start();
    			startRecordAnim();
            }
            break;
		case MotionEvent.ACTION_UP:
			
			// The recorder image goes back to the star whatever the outcome of the release.
			stopRecordAnim();
			recorderImageView.setImageResource(R.drawable.lesson_reward_record_star);
			isRecord = false;		
			// Presses under 1000 ms end the recording and return before recordPath is read, so
			// recordPath keeps its previous value.
			if (System.currentTimeMillis() - beginTime < 1000) {
				MediaRecordThread.getInstance().recordEnd();
				Toast.makeText(this, "录制时间不能少于1秒", Toast.LENGTH_SHORT).show();
	            return false;
			}
			
	        if(isVoiceCanceled) {
	            isVoiceCanceled = false;
	            Toast.makeText(this, "录制被取消", Toast.LENGTH_SHORT).show();
	            return false;
	        }	
	        
			// Hiding the recorder button after a kept recording allows only one recording per
			// visit to this screen.
			playerImageView.setImageResource(R.drawable.lesson_reward_player);
			playerImageView.setVisibility(View.VISIBLE);
			recorderBtn.setVisibility(View.GONE);
			mChronometer.setVisibility(View.VISIBLE);
			sendBtn.setVisibility(View.VISIBLE);
			MediaRecordThread.getInstance().recordEnd();
			// The path is read only after recordEnd, once the recording has stopped.
			recordPath = MediaRecordThread.getInstance().recordFilePath;
	            
		default:
			break;
		}
		// Returning false lets the button's own touch handling run; because a Button is clickable,
		// that handling consumes the down event, so this listener still receives the matching up
		// event.
		return false;
	}

	public void receiverMsg(String topic,short msgId,short msgLen)
	{
		try {
            // The reply text is parsed as JSON. An rwid key shows success and an emsg key shows
            // failure; a reply with neither key shows nothing.
            final JSONObject returnObj = new JSONObject(topic);
            if(returnObj.has("rwid"))
            {
            	Toast.makeText(this, "成功发送奖励", Toast.LENGTH_LONG).show();
            }else if (returnObj.has("emsg")) {
            	Toast.makeText(this, "重复奖励或发送失败", Toast.LENGTH_LONG).show();
            }
            
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void startRecordAnim() {
		
		recorderImageView.setImageResource(R.drawable.lesson_reward_recorder);
		// The cast needs R.drawable.lesson_reward_recorder to be an animation drawable; the same
		// holds for the player animation resource.
		recorderAnim = (AnimationDrawable) recorderImageView.getDrawable();
		recorderAnim.start();
		
	}
	
	private void stopRecordAnim()
	{
		// Setting the resource again replaces the running animation with a fresh drawable, and
		// stop acts on that new one; the caller then replaces it with the star image.
		recorderImageView.setImageResource(R.drawable.lesson_reward_recorder);
		recorderAnim = (AnimationDrawable) recorderImageView.getDrawable();
		recorderAnim.stop();
	}
	
	private void startPlayAnim() {

		playerImageView.setImageResource(R.drawable.lesson_reward_player_ani);
		playerAnim = (AnimationDrawable)playerImageView.getDrawable();
		playerAnim.start();
		
	}
	

}
