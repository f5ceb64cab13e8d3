/*
 * Shows a paged list of recommended media fetched through the app's TCP service and plays
 * whichever item the user picks. Audio goes through the shared OnDemandPlayer singleton with an
 * on-screen audio controller, video plays in a video layout that is built on first use, and items
 * of category "动画片" open in a WebView. Server replies arrive as onEventMainThread callbacks: the
 * recommend-media reply advances currentPage and appends to list, which the adapter renders. The
 * adapter calls back through OnDemandMediaControl. OnDemandPlayer's controller-showing flag is
 * shared state: it is set true when playback starts, cleared on close or completion, and checked
 * in the prepared callbacks to decide whether to actually start.
 */
package com.mitenia.parentclient.activity;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.adapter.recreationCategoryAdapter;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.base.SubscriberActivity;
import com.mitenia.parentclient.entry.DemandMedia;
import com.mitenia.parentclient.entry.ParentInfo;
import com.mitenia.parentclient.util.CToast;
import com.mitenia.parentclient.util.OnDemandPlayer;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.util.TempCache;
import com.mitenia.parentclient.util.Utils;
import com.mitenia.parentclient.widget.DemandMediaController;
import com.mitenia.parentclient.widget.DemandVideoView;
import com.mitenia.parentclient.widget.OnDemandMediaControl;
import com.mitenia.tcp.CommuNotLoginEvent;
import com.mitenia.tcp.CommuTimeoutEvent;
import com.mitenia.tcp.ConnectErrorEvent;
import com.mitenia.tcp.DisconnectEvent;
import com.mitenia.tcp.ParentGetParentsListEvent;
import com.mitenia.tcp.ParentGetRecommendMediaEvent;
import com.mitenia.tcp.ParentSendControlcmdEvent;
import com.mitenia.tcp.ParentSendFavouriteClickEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as DemandMediaController.MediaPlayerControl so the audio controller's transport calls are
 * forwarded to the OnDemandPlayer singleton; the video controller is attached to mVideoView
 * instead.
 */
public class DemandChosenActivity extends SubscriberActivity implements
		DemandMediaController.MediaPlayerControl, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, OnDemandMediaControl {

	/**
	 * Stays null until initVideoLayout inflates the video layout; it uses controller mode 1, while
	 * the audio controller uses mode 0.
	 */
	DemandMediaController mVideoController;
	DemandMediaController mAduioController;

	/**
	 * Null until the first video is started, which is why onStop checks it before pausing.
	 */
	DemandVideoView mVideoView;
	View mVideoViewLay;
	View mVideoBackView;
	ImageView mWaitingViewImage;
	LinearLayout mVideoLayout;

	WebView mCartooWebView;
	/**
	 * Created with the activity, so posted runnables run on the main thread.
	 */
	Handler handler = new Handler();

	private ListView choseListview;// 精选列表
	private recreationCategoryAdapter choseAdapter;// 精选适配器
	private List<DemandMedia> list = new ArrayList<DemandMedia>();// 精选列表
	private ImageView loadingBg;// 动画背景
	private AnimationDrawable animationDrawable;// 播放动画
	private LinearLayout loading;// 加载页面
	private LinearLayout noNet;//无网络
	private AnimationDrawable animationDrawableLoading;// 加载动画状态
	/**
	 * Starts at 0, so the first reply, page 1, passes the page <= currentPage check.
	 */
	private int currentPage;// 当前页数
	/**
	 * Set once a reply carries an empty data array; after that, scrolling to the bottom sends no
	 * more requests.
	 */
	private boolean isLastPage;// 是否加载到最后一页
	/**
	 * Stops initVideoLayout from inflating and adding a second video layout, and makes closeVideo
	 * a no-op before any video exists.
	 */
	boolean isVideoViewCreated;//视频是否创建
	/**
	 * Sent with the parents-list request; the reply handler ignores events whose tag differs.
	 */
	private String parentListTag = "DemandChosenActivity";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subfrag_ondemand_chosen);
		loading = (LinearLayout) findViewById(R.id.loading);
		loadingBg = (ImageView) findViewById(R.id.loading_bg);
		animationDrawableLoading = (AnimationDrawable) loadingBg
				.getBackground();
		choseListview = (ListView) findViewById(R.id.demand_chosen_list);
		// The adapter is given the same list instance, so appending to list and calling
		// notifyDataSetChanged is enough to show new rows.
		choseAdapter = new recreationCategoryAdapter(this, list, this);
		noNet = (LinearLayout) findViewById(R.id.no_net_bg);
		choseListview.setAdapter(choseAdapter);
		choseListview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					int lastVisibleItem = choseListview
							.getLastVisiblePosition();
					// True only when the bottom row is on screen; for example, with 20 rows the
					// last visible position must be 19.
					if (lastVisibleItem == choseListview.getCount() - 1) {
						if (!isLastPage) {
							// Each scroll to the bottom while idle requests the next page;
							// currentPage is only set from the "page" value in the reply, so the
							// reply decides the real page number.
							MyApp.getTcpService().getRecommendMedia(currentPage + 1, "全部",
									MyApp.s_pid, "全部");

						}

					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		// Registers this activity on the process-wide player; onDestroy sets both listeners back
		// to null.
		OnDemandPlayer.getInstance().setOnPreparedListener(this);
		OnDemandPlayer.getInstance().setOnCompletionListener(this);

		mAduioController = (DemandMediaController) findViewById(R.id.ondemand_media_audio_controller);
		mAduioController.setControllerMode(0);
		mAduioController.setMediaPlayer(this);

		mVideoLayout = (LinearLayout) findViewById(R.id.ondemand_media_video_layout);
		mVideoLayout.setVisibility(View.GONE);

		mCartooWebView = (WebView) findViewById(R.id.ondemand_media_cartoon_webview);

		// The spinner stays up and the list hidden until page 1 arrives or an error event handles
		// the loading view.
		loading.setVisibility(View.VISIBLE);
		animationDrawableLoading.start();
		choseListview.setVisibility(View.GONE);

	}


	@Override
	protected void onStart() {
		super.onStart();
		// Asked on every start so TempCache.s_play reflects the current parent's "play" right.
		MyApp.getTcpService().getParentsList(Pref.getCurrentToyidWithPid(MyApp.s_pid),
				parentListTag);
		// Page 1 is requested only when nothing is loaded yet, so returning to the activity keeps
		// the pages already fetched.
		if (list.isEmpty()) {

			MyApp.getTcpService().getRecommendMedia(1, "全部", MyApp.s_pid, "全部");

		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mVideoView!=null) {
			mVideoView.pause();
		}

	}

	/**
	 * Inflates the video layout, wires its listeners and adds it to mVideoLayout; startPlayVideo
	 * calls it once, guarded by isVideoViewCreated.
	 */
	public void initVideoLayout() {

		View videolayout = LayoutInflater.from(this).inflate(
				R.layout.ondemand_video_layout, null);

		mVideoViewLay = videolayout
				.findViewById(R.id.ondemand_media_video_view);
		mVideoViewLay.setVisibility(View.GONE);

		mVideoView = (DemandVideoView) videolayout
				.findViewById(R.id.surface_view);
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				closeVideo();
			}
		});
		// Playback begins only if the controller flag is still set, so a video closed before it
		// finished preparing is not started.
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// animationDrawable is taken from the waiting image in startPlayVideo, before
				// preparation completes.
				if (animationDrawable != null) {
					animationDrawable.stop();
				}

				if (OnDemandPlayer.getInstance().isControllerShowing()) {

					mWaitingViewImage.setVisibility(View.GONE);
					mVideoBackView.setVisibility(View.GONE);
					mVideoView.setVisibility(View.VISIBLE);
					mVideoView.start();
				}
			}
		});

		mVideoView
				.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener() {

					@Override
					public boolean onInfo(MediaPlayer mp, int what, int extra) {
						// Shows the waiting animation while the stream buffers and hides it when
						// buffering ends; returning false reports the event as unhandled.
						switch (what) {
						// Buffering
						case MediaPlayer.MEDIA_INFO_BUFFERING_START:
							mWaitingViewImage.setVisibility(View.VISIBLE);
							animationDrawable.start();
							break;

						case MediaPlayer.MEDIA_INFO_BUFFERING_END:
							mWaitingViewImage.setVisibility(View.GONE);
							animationDrawable.stop();
							break;

						default:

							break;
						}

						return false;
					}
				});

		mVideoController = (DemandMediaController) videolayout
				.findViewById(R.id.ondemand_media_video_controller);
		mVideoController.setControllerMode(1);
		// Performs the same steps as closeVideo except stopPlayback.
		mVideoController.setOnCloseListener(new DemandMediaController.OnCloseListener() {

			@Override
			public void onClosed() {
				OnDemandPlayer.getInstance().setControllerShowing(false);
				mVideoView.close();
				mVideoViewLay.setVisibility(View.GONE);
				mWaitingViewImage.setVisibility(View.GONE);
				mVideoLayout.setVisibility(View.GONE);
			}
		});

		// loading gif
		mWaitingViewImage = (ImageView) videolayout
				.findViewById(R.id.ondemand_media_waiting_video_image);
		mVideoBackView = videolayout.findViewById(R.id.ondemand_media_black);

		// 放入布局中
		mVideoLayout.addView(videolayout);
		mVideoLayout.setVisibility(View.VISIBLE);

		isVideoViewCreated = true;// 创建成功
	}

	/**
	 * Stops audio and video before showing the page, so only one medium is active.
	 */
	public void showCartoonDetail(String url) {
		mCartooWebView.loadUrl(url);
		closeAudio();
		closeVideo();
		mCartooWebView.setVisibility(View.VISIBLE);
	}

	public void closeCartoonDetail() {
		mCartooWebView.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		// Stops the shared player only if it is playing, then clears the flag and both listeners
		// this activity registered.
		super.onDestroy();
		list.clear();
		if (OnDemandPlayer.getInstance().isPlaying()) {
			OnDemandPlayer.getInstance().stop();
		}
		OnDemandPlayer.getInstance().setControllerShowing(false);
		OnDemandPlayer.getInstance().setOnPreparedListener(null);
		OnDemandPlayer.getInstance().setOnCompletionListener(null);
	}

	/**
	 * 开始播放音频
	 * 
	 * @param url
	 * @param name 
	 */
	public void startPlayAudio(String url, String name) {
		// The flag is set before startPlay so that onPrepared sees it and starts playback.
		OnDemandPlayer.getInstance().setControllerShowing(true);
		OnDemandPlayer.getInstance().setPlayMode("音频");
		OnDemandPlayer.getInstance().setUrl(url);
		OnDemandPlayer.getInstance().setFileName(name);

		showMediaController();
		mAduioController.setFileName(name);
		// The controller stays disabled until onPrepared re-enables it.
		mAduioController.setEnabled(false);
		OnDemandPlayer.getInstance().startPlay(url);
	}

	/**
	 * 开始播放视频
	 * 
	 * @param url
	 * @param name 
	 */
	public void startPlayVideo(String url, String name) {
		OnDemandPlayer.getInstance().setControllerShowing(true);
		OnDemandPlayer.getInstance().setPlayMode("视频");
		OnDemandPlayer.getInstance().setUrl(url);
		OnDemandPlayer.getInstance().setFileName(name);

		if (!isVideoViewCreated) {// 创建视图
			initVideoLayout();
		}

		// The video itself plays in mVideoView; OnDemandPlayer only records its url, name and
		// mode.
		mVideoView.setVideoPath(url);
		mVideoView.setMediaController(mVideoController);
		mVideoBackView.setVisibility(View.VISIBLE);
		mVideoLayout.setVisibility(View.VISIBLE);
		mVideoViewLay.setVisibility(View.VISIBLE);
		mWaitingViewImage.setVisibility(View.VISIBLE);
		mVideoView.setVisibility(View.VISIBLE);
		// Started here and stopped by the prepared callback or by the end of buffering.
		animationDrawable = (AnimationDrawable) mWaitingViewImage
				.getBackground();
		animationDrawable.start();
	}

	/**
	 * 关闭音频
	 */
	public void closeAudio() {
		// Routes through close, which hides the audio controller, clears the flag and stops the
		// shared player.
		close();
	}

	/**
	 * 关闭视频
	 */
	public void closeVideo() {
		if (!isVideoViewCreated) {
			return;
		}

		OnDemandPlayer.getInstance().setControllerShowing(false);
		mVideoView.stopPlayback();
		mVideoView.close();
		mVideoViewLay.setVisibility(View.GONE);
		mWaitingViewImage.setVisibility(View.GONE);
		mVideoLayout.setVisibility(View.GONE);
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

	/**
	 * Constant 0; no buffering progress or session id is reported to the controller.
	 */
	@Override
	public int getBufferPercentage() {
		return 0;
	}

	@Override
	public int getAudioSessionId() {
		return 0;
	}

	@Override
	public void close() {
		mAduioController.hide();
		OnDemandPlayer.getInstance().setControllerShowing(false);
		OnDemandPlayer.getInstance().stop();
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		if (OnDemandPlayer.getInstance().isControllerShowing()) {
			showMediaController();
			mAduioController.setEnabled(true);
			mAduioController.setMediaPlayer(this);
			OnDemandPlayer.getInstance().start();
		}
	}

	public void showMediaController() {
		mAduioController.setMediaPlayer(this);
		// Showing is posted, so it runs after the current main-thread work and sets the flag true
		// again afterwards.
		handler.post(new Runnable() {

			@Override
			public void run() {
				mAduioController.show();
				OnDemandPlayer.getInstance().setControllerShowing(true);
			}
		});
	}

	@Override
	public void startPlayMedia(DemandMedia mDemandMedia) {
		// Tapping the same "动画片" item while its page is visible hides the page; any other item of
		// that category loads its url instead.
		if (mDemandMedia.cate.equals("动画片")) {

			if (mCartooWebView.getVisibility() == View.VISIBLE
					&& mCartooWebView.getUrl().equals(mDemandMedia.url)) {
				closeCartoonDetail();
			} else {
				showCartoonDetail(mDemandMedia.url);
			}

		} else {
			// An item whose format is neither audio nor video only hides the web view, and nothing
			// plays.
			closeCartoonDetail();
			if (mDemandMedia.isAudioFormat()) {
				startPlayAudio(mDemandMedia.url, mDemandMedia.name);
			} else if (mDemandMedia.isVideoFormat()) {
				startPlayVideo(mDemandMedia.url, mDemandMedia.name);
			}

		}

	}

	@Override
	public void closeFormatMedia(DemandMedia mDemandMedia) {
		closeAudio();
		closeVideo();
	}

	@Override
	public void closeOtherFormatMedia(DemandMedia mDemandMedia) {
		// Stops whichever medium is not about to start, so audio and video never run together.
		if (mDemandMedia.isAudioFormat()) {
			closeVideo();
		} else if (mDemandMedia.isVideoFormat()) {
			closeAudio();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		// Finished audio hides the controller and clears the flag, so a later onPrepared only
		// starts playback after a new startPlayAudio.
		mAduioController.hide();
		OnDemandPlayer.getInstance().setControllerShowing(false);
	}

	/** -----------------精选逻辑--------------------------**/
	public void onEventMainThread(ParentGetRecommendMediaEvent event) {
		// 回来的东西
		JSONObject jsonObject;
		JSONArray jArray = null;
		try {
			jsonObject = new JSONObject(event.mDesc);
			jArray = jsonObject.getJSONArray("data");
			// For example, with currentPage 2 a reply for page 2 is dropped and a reply for page 3
			// is appended; only page 1 swaps the spinner for the list.
			int page = jsonObject.getInt("page");
			// A page that is already in the list is not appended again.
			if (page <= currentPage) {
				return;
			}
			currentPage = page;
			noNet.setVisibility(View.GONE);
			if (currentPage == 1) {
				loading.setVisibility(View.GONE);
				choseListview.setVisibility(View.VISIBLE);
				// 停止加载动画
				animationDrawableLoading.stop();
			}
			// An empty array still reaches the Gson step below and adds nothing, but it stops
			// further paging.
			if (jArray.length() == 0) {
				isLastPage = true;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		// Gson加数据
		Gson gson = new Gson();
		// jArray is non-null here because every JSON failure returned above.
		List<DemandMedia> mlist = gson.fromJson(jArray.toString(),
				new TypeToken<List<DemandMedia>>() {
				}.getType());
		list.addAll(mlist);

		choseAdapter.notifyDataSetChanged();

	}

	/**
	 * 
	 * 用途：视频收藏回调
	 * 
	 */
	public void onEventMainThread(ParentSendFavouriteClickEvent event) {
		// The part of the tag before the first "_" is the row's index in list.
		String[] tag = event.mTag.split("_");
		DemandMedia demandMedia = list.get(Integer.parseInt(tag[0]));
		if (event.mEid == 0) {// 收藏成功
			// The toast reflects the state before the toggle: 0 means the item was just
			// favourited, and the flag then flips to 1.
			if (demandMedia.isfavourite == 0) {
				CToast.showCustomToast(getApplicationContext(), "已收藏");

			} else {
				CToast.showCustomToast(getApplicationContext(), "已取消收藏");

			}
			demandMedia.isfavourite = demandMedia.isfavourite == 0 ? 1 : 0;
			choseAdapter.notifyDataSetChanged();
		} else {
			if (demandMedia.isfavourite == 0) {
				Utils.showToast(this, "收藏失败");
			} else {
				Utils.showToast(this, "取消收藏失败");
			}

		}
	}

	/**
	 * 
	 * 用途：点播回调
	 */
	public void onEventMainThread(ParentSendControlcmdEvent event) {
		if (event.mEid == 0) {
			Utils.showToast(this, "点播已发送");
		} else {
			Utils.showToast(this, "发送点播失败 " + event.mEmsg);
		}

	}

	/**
	 * 
	 * 用途：请求家长列表回调
	 */
	public void onEventMainThread(ParentGetParentsListEvent event) {
		if (!TextUtils.isEmpty(event.mDesc)
				&& parentListTag.equals(event.mTag)) {
			try {
				// an "eid" field means the request failed
				JSONObject jsonObject = new JSONObject(event.mDesc);
				// If the reply parses as an object with an "eid" field, it is treated as a
				// failure; a reply that is an array throws and is parsed below.
				jsonObject.getInt("eid");
				CToast.showCustomToast(this, "获取家长列表失败");
			} catch (JSONException e) {
				try {
					JSONArray jArr = new JSONArray(event.mDesc);
					int length = jArr.length();
					for (int i = 0; i < length; i++) {
						JSONObject object = jArr.getJSONObject(i);
						ParentInfo parentinfo = new ParentInfo();
						parentinfo.pid = object.getInt("pid");
						JSONObject jsonObject2 = object.getJSONObject("rights");
						// Only the entry for the current parent with a "play" key updates
						// TempCache.s_play; if any entry fails to parse, the remaining entries are
						// skipped.
						if (parentinfo.pid == MyApp.s_pid&&jsonObject2.has("play")) {
							TempCache.s_play = jsonObject2.getBoolean("play");
							
						}

					}

				} catch (JSONException e2) {
					e2.printStackTrace();
				}

			}
		}
	}
	
	
	@Override
	public void onEventMainThread(ConnectErrorEvent event) {
		super.onEventMainThread(event);
		loading.setVisibility(View.GONE);
		noNet.setVisibility(View.VISIBLE);

		animationDrawableLoading.stop();
	}

	@Override
	public void onEventMainThread(CommuTimeoutEvent event) {
		super.onEventMainThread(event);
		loading.setVisibility(View.GONE);
		choseListview.setVisibility(View.VISIBLE);
		animationDrawableLoading.stop();
	}

	@Override
	public void onEventMainThread(CommuNotLoginEvent event) {
		super.onEventMainThread(event);
		loading.setVisibility(View.GONE);
		choseListview.setVisibility(View.VISIBLE);
		animationDrawableLoading.stop();
	}

	@Override
	public void onEventMainThread(DisconnectEvent event) {
		super.onEventMainThread(event);
		loading.setVisibility(View.GONE);
		noNet.setVisibility(View.VISIBLE);

		animationDrawableLoading.stop();
	}
	
	
}
