/*
 * Walks a parent through recording one voice clip per page of a story and then publishing the
 * clips to a server. The story, with its pages and optional existing audio, arrives as a
 * parcelable extra; each page is inflated into a pager, and a one-based page number drives the
 * file name under which the shared recorder singleton writes that page's clip. A three-state
 * control panel (start, recording, re-record) is switched by updateUI, and is chosen from whether
 * the current page's file exists on disk. Publishing posts the clip files; for one robot model the
 * reply's audio URL is then sent to the toy as a play command over the TCP service. After a
 * successful publish the local clips are deleted and the screen closes.
 */
package com.mitenia.parentclient.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.adapter.RecordStoryPageAdapter;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.base.SubscriberActivity;
import com.mitenia.parentclient.entry.RecordInfo;
import com.mitenia.parentclient.entry.TellStoryInfo;
import com.mitenia.parentclient.util.CToast;
import com.mitenia.parentclient.util.Constants;
import com.mitenia.parentclient.util.ImgLoadSingleton;
import com.mitenia.parentclient.util.MediaRecordThread;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.util.RobotModel;
import com.mitenia.parentclient.util.SimpleMediaPlayer;
import com.mitenia.parentclient.util.Utils;
import com.mitenia.parentclient.widget.NoScrollViewPage;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordStoryActivity extends SubscriberActivity implements View.OnClickListener{
	
	private static final String PUBLISH_STORY_URL = "http://story.example:8030/yqrobot/publishstory/";
	
	private Context context;
	private NoScrollViewPage mViewPager;
	private List<View> listView;
	private View view;
	private TextView tv;
	
	private TextView pageTab;
	
	private ImageView mStartRecord;
	private RelativeLayout mRecordingRl;
	private RelativeLayout mResetRecordRl;
	
	private ImageView mRecording;
	private ImageView mRecordLeftAnim;
	private ImageView mRecordRightAnim;
	private AnimationDrawable mLeftAnim;
	private AnimationDrawable mRightAnim;
	
	private ImageView mResetRecord;
	private ImageView mListen;
	private ImageView mNextStory;
	
	private List<RecordInfo> list;
	private TellStoryInfo info;
	
	/**
	 * Story id; it names both the per-story recording directory and every clip file, and is sent
	 * as the sid form field.
	 */
	private int sid;
	private String mTitle;
	/**
	 * One-based number of the page on screen, kept in step with the pager's zero-based index;
	 * getFile, getName callers and updateUI all read it.
	 */
	private int curPage = 1;
	private boolean islast = false;
	private ImageView mPushStory;
	private ImageView mLeft;
	private ImageView mRight;
	
	/**
	 * Values for curState and updateUI: start button only, recording animation, or re-record panel
	 * with next or publish.
	 */
	private static final int START_STATE = 1;
	private static final int RECORING_STATE = 2;
	private static final int RESET_STATE = 3;
	private int curState;
	/**
	 * Set while a multipart publish is in flight and cleared in both response callbacks, so a
	 * second tap on publish only shows a toast.
	 */
	private boolean isPush;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_story_activity);

		context = this;
		list = new ArrayList<RecordInfo>();
		// The caller must supply a TellStoryInfo under the "recordInfo" key; its page list
		// replaces the empty list made on the line above.
		Bundle extras = getIntent().getExtras();
		info = extras.getParcelable("recordInfo");
		list = info.recordInfo;
		sid = info.sid;
		
		mTitle = info.title;
		
		// Clears any record listener left on the shared recorder singleton by an earlier screen.
		MediaRecordThread.getInstance().setOnRecordListener(null);
		
		// Views must be bound before initData, which reads the animation backgrounds and pager,
		// and before initListen attaches handlers.
		initView();
		initData();
		initListen();
	}
	
	public void initView(){
		mViewPager = (NoScrollViewPage) findViewById(R.id.viewpage);
		pageTab = (TextView) findViewById(R.id.page_tab);
		
		
		mStartRecord = (ImageView) findViewById(R.id.start_record);
		mRecordingRl = (RelativeLayout) findViewById(R.id.recording_rl);
		mResetRecordRl = (RelativeLayout) findViewById(R.id.reset_record_rl);
		
		mRecording = (ImageView) findViewById(R.id.recording);
		mRecordLeftAnim = (ImageView) findViewById(R.id.record_left_anim);
		mRecordRightAnim = (ImageView) findViewById(R.id.record_right_anim);
		mResetRecord = (ImageView) findViewById(R.id.reset_record);
		mListen = (ImageView) findViewById(R.id.listen_test);
		mNextStory = (ImageView) findViewById(R.id.next_story);
		mPushStory = (ImageView) findViewById(R.id.push_story);
		
		mLeft = (ImageView) findViewById(R.id.record_left);
		mRight = (ImageView) findViewById(R.id.record_right);
	}
	
	/**
	 * Builds one pager page per story page, then picks the starting page and panel state from
	 * either the existing story audio or the clips already on disk.
	 */
	public void initData(){
		listView = new ArrayList<View>();
		for (int i = 0; i < list.size(); i++) {
			view = LayoutInflater.from(this).inflate(R.layout.record_story_viewpage, null);
			tv = (TextView) view.findViewById(R.id.content);
			final ImageView img = (ImageView) view.findViewById(R.id.imageView);
			TextView title = (TextView) view.findViewById(R.id.title);
			// Line breaks in the source text are dropped and each full-width comma becomes a line
			// break, so every clause shows on its own line.
			String txt = list.get(i).txt.replace("\r\n", "").replace("，", "\r\n");
			tv.setText(txt);
			
			// Only the first page carries the story title.
			if(i == 0){
				title.setVisibility(View.VISIBLE);
				title.setText(mTitle);
			}else{
				title.setVisibility(View.GONE);
			}
			// The per-page picture is loaded only when the story has a cover; otherwise every page
			// shows the default drawable.
			if(info.cover!=null){
				ImgLoadSingleton.getInstance(context).loadRemoteImage(img, list.get(i).pic, list.get(i).pic, R.drawable.record_story_default);
			}else{
				img.setImageResource(R.drawable.record_story_default);
			}
			listView.add(view);
		}
		// The adapter receives the whole page list plus the last inflated page view.
		mViewPager.setAdapter(new RecordStoryPageAdapter(listView, view));
		
		pageTab.setText("1"+"/"+list.size());
		// These casts expect the two animation ImageViews to have AnimationDrawable backgrounds;
		// updateUI starts and stops them.
		mLeftAnim = (AnimationDrawable) mRecordLeftAnim.getBackground();
		mRightAnim = (AnimationDrawable) mRecordRightAnim.getBackground();
		
		// A story that already exists opens on page one in the re-record state; otherwise
		// localInit resumes from the recordings on disk.
		if (info.exist()) {
			mViewPager.setCurrentItem(0);
			curPage = 1;
			pageTab.setText(curPage+"/"+list.size());
			updateUI(RESET_STATE);
		}else{
			localInit();
		}
		updateLeftRight(curPage);
	}
	
	/**
	 * Resumes a partly recorded story at its first page without a clip. Example: five pages with
	 * clips for pages 1 and 2 only, so the loop stops at j = 3, curPage becomes 3 and the pager
	 * shows index 2. When the file count equals the page count, the last page is shown instead.
	 * When the counts differ but no clip is missing, curPage keeps its prior value.
	 */
	private void localInit() {
		File[] files = getFiles();
		if (files.length != list.size()) {
			for (int i = 0; i < list.size(); i++) {
				int j = i+1;
				String filepaths = Constants.STORY_RECORD_DIR+getName(j);
				File filenew = new File(filepaths);
				if (!filenew.exists()) {
					curPage = j;
					break;
				}
			}
			mViewPager.setCurrentItem(curPage-1);
			pageTab.setText(curPage+"/"+list.size());
			scrollUIState();
		}else{
			mViewPager.setCurrentItem(files.length-1);
			curPage = files.length;
			pageTab.setText(curPage+"/"+list.size());
			scrollUIState();
		}
	}

	/**
	 * Lists the story's recording directory, creating it first so listFiles reads a directory that
	 * exists.
	 */
	private File[] getFiles() {
		File dirfile = new File(Constants.STORY_RECORD_DIR + MyApp.s_pid + "/" + sid +"/");
		if (!dirfile.exists()) {
			dirfile.mkdirs();
		}
		return dirfile.listFiles();
	}

	private void initListen(){
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				pageTab.setText((arg0+1)+"/"+list.size());
				updateLeftRight(arg0+1);
				curPage = arg0 + 1;//重要！
				// When the story has server audio, every page opens in the re-record state whether
				// or not a local clip exists.
				if(!TextUtils.isEmpty(info.video)){
					updateUI(RESET_STATE);
				}else{
					scrollUIState();
				}
				// Switching pages ends any recording in progress and stops playback, so a clip
				// never spans two pages.
				if (MediaRecordThread.getInstance().isRecording()) {
					MediaRecordThread.getInstance().recordEnd();
				}
				stopMediaPlay();
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		mStartRecord.setOnClickListener(this);
		mRecording.setOnClickListener(this);
		mResetRecord.setOnClickListener(this);
		mListen.setOnClickListener(this);
		mNextStory.setOnClickListener(this);
		
		mPushStory.setOnClickListener(this);
		mLeft.setOnClickListener(this);
		mRight.setOnClickListener(this);
	}
	

	
	/**
	 * Shows the re-record panel when the current page already has a clip file, and the start
	 * button otherwise.
	 */
	private void scrollUIState() {
		
		if (getFile()) {
			updateUI(RESET_STATE);
		}else {
			updateUI(START_STATE);
		}
	}
	
	/**
	 * Checks the clip file for curPage, built by getName.
	 */
	private boolean getFile(){
		String filepath = Constants.STORY_RECORD_DIR + getName(curPage);
		File filenew = new File(filepath);
		return filenew.exists();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Acts as a toggle: a tap while the player is playing stops it; otherwise it plays the
		// local clip, or the page's server audio when the story has audio and no local clip
		// exists.
		case R.id.listen_test://试听
			MediaPlayer mediaplay = SimpleMediaPlayer.getMediaplay();
			if (mediaplay != null && mediaplay.isPlaying()) {
				mediaplay.stop();
				mListen.setBackgroundResource(R.drawable.record_story_listen_bg);
			}else{
				if (!TextUtils.isEmpty(info.video)) {
					if (getFile()) {
						localListen();
					}else{
						netListen();
					}
				}else{
					localListen();
				}
			}
			break;
		case R.id.next_story://下一页
			// Only curPage and the pager index change here; onPageSelected then sets curPage again
			// from the new index and refreshes the panel.
			stopMediaPlay();
			curPage++;
			mViewPager.setCurrentItem(curPage-1);
			break;
		case R.id.push_story://推送
			if(!Utils.isNetworkAvaible(context)) {
				Utils.showToast(context, context.getString(R.string.http_network_disconnect));
				return;
			}
			if(isPush){
				Utils.showToast(context, "正在推送，请稍后再试");
				return;
			}
			
			// A new story may be published only when the directory holds exactly one file per
			// page. For an existing story without audio, any local files are uploaded; with audio,
			// pustEmpty decides between uploading and an audio-less publish.
			if (!info.exist()) {
				try {
					if (list.size() == getFiles().length) {
						postFile();
					}else{
						Utils.showToast(context, "您还没有录制完成，请录制完成之后推送");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else {
				try {
					if (TextUtils.isEmpty(info.video)) {
						if (getFiles().length>0) {
							postFile();
						}else{
							Utils.showToast(context, "您已经推送过故事了");
						}
					}else{
						pustEmpty();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.record_left://向左
			
			// Paging arrows do nothing while recording; the pager itself is also locked with
			// setNoScroll during recording.
			if (MediaRecordThread.getInstance().isRecording()) {
				return;
			}
			int index = mViewPager.getCurrentItem();
			if (index>0) {
				mViewPager.setCurrentItem(index-1);
				stopMediaPlay();
			}
			break;
		case R.id.record_right://向右
			if (MediaRecordThread.getInstance().isRecording()) {
				return;
			}
			int index2 = mViewPager.getCurrentItem();
			// The right arrow stops at the last index, list.size() - 1.
			if (index2<list.size()-1) {
				mViewPager.setCurrentItem(index2+1);
				stopMediaPlay();
			}
			break;
		case R.id.recording://录制结束
			// Ends the take, shows the re-record panel and unlocks swiping.
			if (MediaRecordThread.getInstance().isRecording()) {
				MediaRecordThread.getInstance().recordEnd();
			}
			updateUI(RESET_STATE);
			mViewPager.setNoScroll(false);
			break;
		case R.id.reset_record://重录
			
			// Re-recording overwrites the current page's clip, because startAac receives the same
			// getName(curPage) name as the first take.
			mViewPager.setNoScroll(true);
			stopMediaPlay();
			
			updateUI(RECORING_STATE);
			// The permission callback ends any recording, restores the re-record panel, unlocks
			// swiping and explains the microphone permission in a dialog.
			MediaRecordThread.getInstance().setPermissionListener(new MediaRecordThread.OnPermissionListener() {
				@Override
				public void noPermission() {
					if (MediaRecordThread.getInstance().isRecording()) {
						MediaRecordThread.getInstance().recordEnd();
					}
					updateUI(RESET_STATE);
					mViewPager.setNoScroll(false);
					
					showPermission(context);
					
				}
			});
			MediaRecordThread.getInstance().startAac(getName(curPage));
			
			break;
		case R.id.start_record://开始录制
			// Paging is locked before recording starts and unlocked by the stop tap, the
			// permission callback or onResume.
			mViewPager.setNoScroll(true);
			
			updateUI(RECORING_STATE);
			MediaRecordThread.getInstance().setPermissionListener(new MediaRecordThread.OnPermissionListener() {
				@Override
				public void noPermission() {
					if (MediaRecordThread.getInstance().isRecording()) {
						MediaRecordThread.getInstance().recordEnd();
					}
					updateUI(RESET_STATE);
					mViewPager.setNoScroll(false);
					
					showPermission(context);
				}
			});
			MediaRecordThread.getInstance().startAac(getName(curPage));
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shows a custom dialog with the microphone-permission hint; the cancel button only dismisses
	 * it.
	 */
	private void showPermission(Context context) {
		final Dialog dg = new Dialog(context, R.style.dialog);
		LayoutInflater inflater = LayoutInflater.from(context);
		View permissionview = inflater.inflate(R.layout.permission_view, null);
		TextView textview = (TextView)permissionview.findViewById(R.id.textview);
		textview.setText("麦克风没有声音，可能是app的录音权限被禁，请在手机管理权限中设置。");
		permissionview.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dg.dismiss();
			}
		});
		dg.setContentView(permissionview);
		dg.show();
	}
	
	/**
	 * Uploads the local clips when any exist; otherwise publishes the story with only the session,
	 * story and toy fields, sent through Utils.uploadEmpty as a sorted map.
	 */
	private void pustEmpty() throws Exception {
		if (getFiles().length>0) {
			postFile();
		}else{
			
			Map<String, String> map = new TreeMap<>();
			map.put("skey", MyApp.s_skey);
			map.put("sid", sid+"");
			map.put("tid", Pref.getCurrentToyidWithPid(this, MyApp.s_pid));
			map.put("wavfmt",".amr");
			
			// The audio flag is "1" for the S1 robot model and "0" for every other model, so the
			// server reply differs by model.
			if (RobotModel.S1.equals(RobotModel.getRobotModel(Pref.getCurrentToyidWithPid(MyApp.s_pid)))) {
				map.put("audio", "1");
			} else {
				map.put("audio", "0");
			}
			
			Utils.uploadEmpty(PUBLISH_STORY_URL, map, new Utils.OnMediaUploadCallback() {
				@Override
				public void onResponse(boolean success, int code, final String response) {
					// For S1 the reply carries an id and a url. The play parameter is seven
					// semicolon-separated fields with empty slots: with url "u" and id 7 it reads
					// ";u;;7;;音频;false".
					if (RobotModel.S1.equals(RobotModel.getRobotModel(Pref.getCurrentToyidWithPid(MyApp.s_pid)))) {
						try {
							if(!TextUtils.isEmpty(response)){
								JSONObject object = new JSONObject(response);
								int id = object.optInt("id");
								String url = object.optString("url");
								StringBuilder sbParam = new StringBuilder();
								if(Utils.isNetworkAvaible(context)) {
									if(MyApp.s_isCurrentToyOnline) {
										if (!TextUtils.isEmpty(url)) {
											sbParam.append("").append(";").append(url)
													.append(";").append("").append(";")
													.append(id).append(";").append("").append(";")
													.append("音频").append(";").append(false);
											MyApp.getTcpService().sendControlCmd(MyApp.s_pid, Pref.getCurrentToyidWithPid(MyApp.s_pid), "play", sbParam.toString(), "storyPushAudio");
											postSuccessForS1();
										} else {
											Utils.showToast(RecordStoryActivity.this, "音频数据为空");
										}
									}else{
										CToast.showCustomToast(context, "机器人不在线");
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Utils.showToast(context, "推送失败");
								}
							});
						}
					}else{
						// For other models the reply JSON is not read; only the success flag
						// decides between postSuccess, run on the UI thread, and a failure toast.
						if (success) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									postSuccess();
								}
							});
						}else{
							Utils.showToast(context, "推送失败");
						}
					}
				}
			});
		}
	}
	
	/**
	 * Plays the current page's local clip; the completion callback restores the listen icon, and
	 * the cancel icon is shown while playing.
	 */
	private void localListen() {
		String audiopth = Constants.STORY_RECORD_DIR + getName(curPage);
		
		SimpleMediaPlayer.getInstance().Play(audiopth, new SimpleMediaPlayer.CompletedListener() {
			
			@Override
			public void onCompleted() {
				mListen.setBackgroundResource(R.drawable.record_story_listen_bg);
			}
		});
		mListen.setBackgroundResource(R.drawable.record_story_cancle_listen_bg);
	}
	
	/**
	 * Plays the server audio URL of the page on screen from a worker thread; the completion
	 * callback posts the icon reset back to the UI thread.
	 */
	private void netListen() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String audiopth = list.get(mViewPager.getCurrentItem()).audio;
				
				SimpleMediaPlayer.getInstance().Play(audiopth, new SimpleMediaPlayer.CompletedListener() {
					
					@Override
					public void onCompleted() {
						runOnUiThread(new Runnable() {
							public void run() {
								mListen.setBackgroundResource(R.drawable.record_story_listen_bg);
							}
						});
					}
				});
			}
		}).start();
		
		mListen.setBackgroundResource(R.drawable.record_story_cancle_listen_bg);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Returning to the screen during a recording state resets the panel, since onPause has
		// already ended the take.
		if (curState == RECORING_STATE) {
			if (info.exist()) {
				updateUI(3);
			}else{
				updateUI(START_STATE);
			}
			mViewPager.setNoScroll(false);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// A take cut short by leaving the screen is ended and its file deleted, so getFile reports
		// the page as unrecorded.
		if (MediaRecordThread.getInstance().isRecording()) {
			MediaRecordThread.getInstance().recordEnd();
			String filepath = Constants.STORY_RECORD_DIR + getName(curPage);
			File filenew = new File(filepath);
			if (filenew.exists()) {
				filenew.delete();
			}
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		stopMediaPlay();
	}
	/**
	 * Stops the shared player and always resets the listen icon, even when nothing was playing.
	 */
	private void stopMediaPlay() {
		SimpleMediaPlayer.getInstance().stop();
		mListen.setBackgroundResource(R.drawable.record_story_listen_bg);
	}
	
	/**
	 * 上传文件(不带进度条)
	 */
	public void postFile() throws Exception {
		// Marks a publish in flight; the success and failure callbacks below reset the flag.
		isPush=true;
		 AsyncHttpClient client = new AsyncHttpClient();
		 	RequestParams params = new RequestParams();
		 	params.put("skey", MyApp.s_skey);
		 	params.put("sid", sid);
		 	params.put("tid", Pref.getCurrentToyidWithPid(this, MyApp.s_pid));
		 	params.put("wavfmt", ".amr");
		            // 循环遍历所有的录音文件
			 	for (int i = 1; i <= list.size(); i++) {
	                String audiopth = Constants.STORY_RECORD_DIR + getName(i);
	                File file = new File(audiopth);
				 	if(file.exists()) {
						if (file.length() > 0) {
							// 上传文件路径
							params.put("wav" + i, file);
						}
					}
	            }
			 	
			 	if (RobotModel.S1.equals(RobotModel.getRobotModel(Pref.getCurrentToyidWithPid(MyApp.s_pid)))) {
					params.put("audio", 1);
				} else {
					params.put("audio", 0);
				}
			 	
	            // 上传服务器地址
		 	client.post(PUBLISH_STORY_URL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
			}
			@SuppressWarnings("deprecation")
			@Override
			public void onRetry(int retryNo) {
				super.onRetry(retryNo);
			}
			@Override
			public void onFailure(int arg0, Header[] headers, byte[] arg2,
					Throwable arg3) {
				isPush=false;
				Log.e("test", "onFailure" + " -- > " + arg2 + " arg0 -- > " + arg0 );
				Utils.showToast(context, "推送失败");
			}
			@Override
			public void onSuccess(int arg0, Header[] headers, byte[] responseBody) {
				isPush = false;
				String response = null;
				try {
					response = new String(responseBody, "UTF-8");
					JSONObject object = new JSONObject(response);
					// For S1 the reply's url is sent to the toy only when the toy is online;
					// otherwise a toast is shown and nothing is deleted.
					if (RobotModel.S1.equals(RobotModel.getRobotModel(Pref.getCurrentToyidWithPid(MyApp.s_pid)))) {
						int id = object.optInt("id");
						String url = object.optString("url");
						StringBuilder sbParam = new StringBuilder();
						if (!TextUtils.isEmpty(url)) {
							sbParam.append("").append(";").append(url)
									.append(";").append("").append(";")
									.append(id).append(";").append("").append(";")
									.append("音频").append(";").append(false);

							if (MyApp.s_isCurrentToyOnline) {
								MyApp.getTcpService().sendControlCmd(MyApp.s_pid, Pref.getCurrentToyidWithPid(MyApp.s_pid), "play", sbParam.toString(), "storyPushAudio");
								postSuccessForS1();
							} else {
								Utils.showToast(RecordStoryActivity.this, "机器人不在线");
							}
						} else {
							Utils.showToast(RecordStoryActivity.this, "音频数据为空");
						}

					}else{
						// For other models an eid of 0 means success; any other eid shows the
						// server's emsg text.
						int eid = object.optInt("eid");
						String emsg = object.optString("emsg");
						if(eid == 0){
							postSuccess();
						}else{
							Utils.showToast(context, emsg);
						}
						Log.e("test", "onSuccess -- > " + response + " arg0 -- > " + arg0 + " arg1 -- > " + headers);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
					Utils.showToast(context, "推送失败");
				}
			}
		});
	}

	private void postEmptyToStory() {
		isPush=true;
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("skey", MyApp.s_skey);
		params.put("sid", sid);
		params.put("tid", Pref.getCurrentToyidWithPid(this, MyApp.s_pid));
		params.put("wavfmt", ".amr");
		client.post(PUBLISH_STORY_URL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				isPush=false;
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(new String(arg2, "UTF-8"));
					Log.d("zx",jsonObject.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				isPush=false;
			}
		});
	}

	/**
	 * Deletes every file in the story's recording directory, then closes the screen after 2200 ms
	 * so the confirmation toast is seen first.
	 */
	private void postSuccess(){
		Utils.showToast(context, "发送成功，稍后会推送到机器人");
		File[] files = getFiles();
		for (File file : files) {
			file.delete();
		}
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 2200);
	}

	/**
	 * Same clean-up as postSuccess, but the screen closes at once after the toast.
	 */
	private void postSuccessForS1(){
		Utils.showToast(context, "已推送到机器人");
		File[] files = getFiles();
		for (File file : files) {
			file.delete();
		}
		finish();
	}
	
	/**
	 * Relative clip path pid/sid/ plus sid and page number with no separator, under
	 * STORY_RECORD_DIR. Example: sid 12 and page 3 give "pid/12/123.amr".
	 */
	private String getName(int i){
		return MyApp.s_pid + "/" + sid + "/" + sid + i + ".amr";
	}
	
	@Override
	protected void onDestroy() {
		// Drops this screen's permission listener from the recorder singleton so it no longer
		// holds the activity.
		MediaRecordThread.getInstance().setPermissionListener(null);
		super.onDestroy();
	}

	/**
	 * Takes a one-based page: the first page hides the left arrow, middle pages show both arrows,
	 * and the last page hides the right arrow.
	 */
	private void updateLeftRight(int postion){
		if (postion == 1) {//首页
			mLeft.setVisibility(View.GONE);
			mRight.setVisibility(View.VISIBLE);
		}else if(postion <list.size()){
			mLeft.setVisibility(View.VISIBLE);
			mRight.setVisibility(View.VISIBLE);
		}else{
			mLeft.setVisibility(View.VISIBLE);
			mRight.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Hides all three panels and stops both animations before showing the panel for the requested
	 * state, so only one panel is ever visible.
	 */
	private void updateUI(int rsState) {
		mStartRecord.setVisibility(View.GONE);
		mRecordingRl.setVisibility(View.GONE);
		mResetRecordRl.setVisibility(View.GONE);
		
		if (mLeftAnim.isRunning()) {
			mLeftAnim.stop();
		}
		if (mRightAnim.isRunning()) {
			mRightAnim.stop();
		}
		switch (rsState) {
		case START_STATE:
			mStartRecord.setVisibility(View.VISIBLE);
			curState = START_STATE;
			break;
		case RECORING_STATE:
			mRecordingRl.setVisibility(View.VISIBLE);
			//执行动画
			mLeftAnim.start();
			mRightAnim.start();
			curState = RECORING_STATE;
			break;
		case RESET_STATE:
			mResetRecordRl.setVisibility(View.VISIBLE);
			// On every page but the last, the re-record panel offers next page; on the last page
			// it offers publish instead.
			if (curPage<list.size()) {//不是最后一页
				islast = false;
				mPushStory.setVisibility(View.GONE);
				mNextStory.setVisibility(View.VISIBLE);
			}else{//最后一页
				islast = true;
				mPushStory.setVisibility(View.VISIBLE);
				mNextStory.setVisibility(View.GONE);
			}
			curState = RESET_STATE;
			break;
		default:
			break;
		}
	}
	private void postWithOkhttp(){

	}

}
