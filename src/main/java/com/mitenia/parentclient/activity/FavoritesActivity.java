/*
 * Shows the current parent's favourite media, loaded page by page over the TCP service, and lets
 * the user play items locally or push a checked selection to the bound robot. onStart requests the
 * parents list and, while the list is empty, the first favourites page. The
 * ParentGetFavouriteMediaEvent handler appends each page and asks for the next one until an empty
 * page arrives, then copies the whole list into bathPushList for the drag-sort batch view. Audio
 * plays through the shared OnDemandPlayer singleton, video through a lazily inflated
 * DemandVideoView, and cartoons in a WebView, and each of these closes the others so only one
 * shows. The tvBatchPush tag switches between the single list and the batch list, and the batch
 * button builds a FavoritesPushInfo that is sent as a "play_list" control command.
 */
package com.mitenia.parentclient.activity;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.adapter.FavoritesDragSortAdapter;
import com.mitenia.parentclient.adapter.recreationCategoryAdapter;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.base.SubscriberActivity;
import com.mitenia.parentclient.entry.DemandMedia;
import com.mitenia.parentclient.entry.FavoritesPushInfo;
import com.mitenia.parentclient.entry.FavoritesPushMediaInfo;
import com.mitenia.parentclient.entry.ParentInfo;
import com.mitenia.parentclient.util.CToast;
import com.mitenia.parentclient.util.DLog;
import com.mitenia.parentclient.util.OnDemandPlayer;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.util.TempCache;
import com.mitenia.parentclient.util.Utils;
import com.mitenia.parentclient.widget.BatchPushVideoView;
import com.mitenia.parentclient.widget.DemandMediaController;
import com.mitenia.parentclient.widget.DemandVideoView;
import com.mitenia.parentclient.widget.DragSortListView;
import com.mitenia.parentclient.widget.OnDemandMediaControl;
import com.mitenia.tcp.CommuNotLoginEvent;
import com.mitenia.tcp.CommuTimeoutEvent;
import com.mitenia.tcp.ConnectErrorEvent;
import com.mitenia.tcp.DisconnectEvent;
import com.mitenia.tcp.ParentGetFavouriteMediaEvent;
import com.mitenia.tcp.ParentGetParentsListEvent;
import com.mitenia.tcp.ParentSendControlcmdEvent;
import com.mitenia.tcp.ParentSendFavouriteClickEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏
 */
public class FavoritesActivity extends SubscriberActivity implements DemandMediaController.MediaPlayerControl, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, OnDemandMediaControl {
    /**
     * Tag for the DLog and Log calls in the favourites event handler.
     */
    private String TAG = FavoritesActivity.class.getSimpleName();

    private TextView headTv;

    /**
     * Favourites gathered across all pages. categoryAdapter holds this same list, and the
     * favourite-click event tag indexes into it by position.
     */
    private List<DemandMedia> list = new ArrayList<>();
    private recreationCategoryAdapter categoryAdapter;// 我的收藏列表
    private ListView categoryListview;
    private ImageView favoritelistemptylabel;// 暂无相关资源提示图标

    /**
     * Set only when a returned page has no items; it ends the paging loop in the favourites
     * handler.
     */
    private boolean isLastPage; // 是否是最后一页
    /**
     * Page number read from each server reply, then pre-incremented to request the next page.
     */
    private int currentPage; // 当前页数

    /**
     * Index into DemandMedia.MEDIA_TYPE for the header text, also compared with 5 in the
     * unfavourite branch; 0 when the intent has no "position" extra.
     */
    private int pos;// 传递过来的Position

    // 音视频播放控件
    private LinearLayout mVideoLayout; // 播放视频视图
    private DemandMediaController mAduioController;  // 音频控制面板
    private DemandVideoView mVideoView;
    private DemandMediaController mVideoController; // 视频控制面板
    private WebView mCartooWebView;  // 动画片webview
    private View mVideoViewLay;
    private ImageView mWaitingViewImage;
    private AnimationDrawable animationDrawable;
    private AnimationDrawable animationDrawableLoading;
    private View mVideoBackView;

    /**
     * Set once initVideoLayout has run, so the video views are inflated only once and closeVideo
     * does nothing before they exist.
     */
    private boolean isVideoViewCreated; // 是否已经创建

    private LinearLayout loading;//加载中布局

    private ImageView noNet;//网络出现问题了

    private TextView tvBatchPush;	//批量推送

    private LinearLayout line_bottom;	//推送按钮的布局

    private DragSortListView lvBatchPush;

    private FavoritesDragSortAdapter dragSortAdapter;

    /**
     * One entry per favourite, each with a checked flag for the batch list; rebuilt from list when
     * the last page arrives.
     */
    private List<FavoritesPushMediaInfo> bathPushList = new ArrayList<>();

    /**
     * Refilled on every batch-button click with the checked media; showBatchPushPop turns it into
     * the push payload.
     */
    private List<DemandMedia> preparePushMediaInfo;       //传递给弹窗用来做循环的，当点击批量推送弹出的窗体，需要有一定数据的。

    /**
     * Posts the audio controller's show call; its pending callbacks are removed in onDestroy.
     */
    private Handler handler = new Handler();

    /**
     * Becomes true once the full list has loaded, after which a connection error keeps the
     * no-network image hidden.
     */
    private boolean listview_visible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);
        // initData must run first because initView indexes MEDIA_TYPE with pos.
        initData();
        initView();
    }
    
    private void initData() {
        pos = getIntent().getIntExtra("position",0);
        preparePushMediaInfo = new ArrayList<>();
    }

    private void initView() {
    	loading = (LinearLayout)findViewById(R.id.loading);
		ImageView loadingBg = (ImageView)findViewById(R.id.loading_bg);
		// The loading animation is the image's background drawable; it starts here and stops in
		// the favourites and error event handlers.
		animationDrawableLoading = (AnimationDrawable)loadingBg.getBackground();

		loading.setVisibility(View.VISIBLE);
		animationDrawableLoading.start();

        headTv = (TextView)findViewById(R.id.chat_toy_name);
        noNet = (ImageView)findViewById(R.id.no_net_bg);
        headTv.setText(DemandMedia.MEDIA_TYPE[pos]);

        favoritelistemptylabel = (ImageView)findViewById(R.id.Favorite_list_empty_label);

        categoryListview = (ListView)findViewById(R.id.recreation_category_listview);
        // The adapter gets list itself, so appending pages and calling notifyDataSetChanged is
        // enough to refresh the view.
        categoryAdapter = new recreationCategoryAdapter(this, list, this);
        categoryListview.setAdapter(categoryAdapter);

        lvBatchPush = (DragSortListView)findViewById(R.id.lv_batch_push);

        dragSortAdapter = new FavoritesDragSortAdapter<FavoritesPushMediaInfo>(this, R.layout.item_favorites_batch_push, bathPushList);
        lvBatchPush.setAdapter(dragSortAdapter);

        // The singleton player reports back to this activity, so its onPrepared and onCompletion
        // drive the audio controller.
        OnDemandPlayer.getInstance().setOnPreparedListener(this);
        OnDemandPlayer.getInstance().setOnCompletionListener(this);

        // 初始化音频
        mAduioController = (DemandMediaController) findViewById(R.id.ondemand_media_audio_controller);
        // Mode 0 for the audio controller; the video controller in initVideoLayout uses mode 1.
        mAduioController.setControllerMode(0);
        mAduioController.setMediaPlayer(this);
        mVideoLayout = (LinearLayout) findViewById(R.id.ondemand_media_video_layout);
        mVideoLayout.setVisibility(View.GONE);
        mCartooWebView = (WebView) findViewById(R.id.ondemand_media_cartoon_webview);

        line_bottom = (LinearLayout) findViewById(R.id.line_bottom);

        Button btn_batch_push = (Button) findViewById(R.id.btn_batch_push);
        btn_batch_push.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing first stops earlier clicks from piling up; with 3 items checked and
                // clicked, then one unchecked, a second click holds 2 items, not 5.
                if (preparePushMediaInfo.size() > 0) {
                    preparePushMediaInfo.clear();
                }
                for(FavoritesPushMediaInfo info : bathPushList) {
                    if(info.is_checked()) {
                        preparePushMediaInfo.add(info.getMedia());
                    }
                }

                // Only 1 to 20 checked items open the dialog; none, or for example 21, just shows
                // a toast.
                if (preparePushMediaInfo != null && preparePushMediaInfo.size() > 0) {
                    if (preparePushMediaInfo.size() <= 20) {
                        showBatchPushPop();
                    } else {
                        CToast.showCustomToast(getApplicationContext(), "每次只能推送1-20首歌曲哦");
                    }
                } else {
                    CToast.showCustomToast(getApplicationContext(), "请先选择一个吧");
                }
            }
        });

        tvBatchPush = (TextView) findViewById(R.id.tv_batch_push);
        // The tag holds the Boolean batch-mode flag; the cast in the toggle listener relies on it
        // being set here.
        tvBatchPush.setTag(false);  // 默认批量推送未选中
        tvBatchPush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a network, batch mode can be neither entered nor left.
                if(!checkNet()){
                    return;
                }

                if ((Boolean) tvBatchPush.getTag()) {
                    categoryListview.setVisibility(View.VISIBLE); // 显示单首歌的收藏列表
                    lvBatchPush.setVisibility(View.GONE); // 隐藏批量推送的列表
                    tvBatchPush.setTag(false);
                    tvBatchPush.setText("批量推送");
                    line_bottom.setVisibility(View.GONE);
                } else {
                    categoryListview.setVisibility(View.GONE); // 隐藏单首歌的收藏列表
                    lvBatchPush.setVisibility(View.VISIBLE);   // 显示批量推送的列表
                    tvBatchPush.setTag(true);
                    tvBatchPush.setText("取消");
                    line_bottom.setVisibility(View.VISIBLE);

                    // Entering batch mode stops any audio or video playing from the single list.
                    closeAudio();
                    closeVideo();
                }
            }
        });
    }

	@Override
	protected void onResume() {
		super.onResume();
        // Brings the tag, button label and bottom bar back in line with whichever list is
        // currently visible.
        if (categoryListview.getVisibility() == View.VISIBLE) {
            lvBatchPush.setVisibility(View.GONE); // 隐藏批量推送的列表
            tvBatchPush.setTag(false);
            tvBatchPush.setText("批量推送");
            line_bottom.setVisibility(View.GONE);
        } else if (lvBatchPush.getVisibility() == View.VISIBLE) {
            categoryListview.setVisibility(View.GONE);
            tvBatchPush.setTag(true);
            tvBatchPush.setText("取消");
            line_bottom.setVisibility(View.VISIBLE);
            closeAudio();
            closeVideo();
        }
	}

	@Override
	protected void onStart() {
		super.onStart();

        // Refreshed on each start; the ParentGetParentsListEvent handler sets TempCache.s_play
        // from the reply, and checkToy later checks it.
        MyApp.getTcpService().getParentsList(Pref.getCurrentToyidWithPid(MyApp.s_pid));

        // Loads only while empty, so coming back to the activity does not append a second copy of
        // every page.
        if(list.isEmpty()){
            isLastPage = false;
            MyApp.getTcpService().getFavouriteMedia(MyApp.s_pid,1,15);
        }

	}

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoView != null) {
            mVideoView.pause();
        }
        // When TempCache.mIsVideo is set, the flag is cleared, the shared player is paused and the
        // audio controller's play/pause state is refreshed.
        if (TempCache.mIsVideo) {
            TempCache.mIsVideo = false;
            pause();
            mAduioController.updatePausePlay();
        }
    }

    private void showBatchPushPop() {
        // Each selected DemandMedia becomes a FavoritesPushDataInfo carrying only name, url and
        // cate.
        final List<FavoritesPushInfo.FavoritesPushDataInfo> batchPushMediaInfo = new ArrayList<>();
        for (DemandMedia media : preparePushMediaInfo) {    // 选中的播放列表
            FavoritesPushInfo pushInfo = new FavoritesPushInfo();
            FavoritesPushInfo.FavoritesPushDataInfo infoData = pushInfo.new FavoritesPushDataInfo();
            infoData.setName(media.name);      // 名称
            infoData.setUrl(media.url);        // 地址
            infoData.setCate(media.cate);      // 音频 还是 视频 还是 动画片
            batchPushMediaInfo.add(infoData);
        }
        // A single final payload is shared by the dialog's listeners, so the send uses whatever
        // time limit was chosen last.
        final FavoritesPushInfo pushInfo = new FavoritesPushInfo();
        pushInfo.setPlay_info(batchPushMediaInfo);
        pushInfo.setTime_limit(0);  // 播放时长，默认播放所有音视频

        View contentView = LayoutInflater.from(getCurrentActivity()).inflate(R.layout.dialog_batch_push_setting, null);
        final Dialog dialog = new Dialog(getCurrentActivity(), R.style.dialog);
        dialog.setContentView(contentView);
        dialog.show();

        final CheckBox cboxControl =  (CheckBox) contentView.findViewById(R.id.cbox_control_time_limit);
        // Starts unchecked to match the time limit of 0 set above.
        cboxControl.setChecked(false);

        final BatchPushVideoView videoView = (BatchPushVideoView) contentView.findViewById(R.id.view_check_buttons);
        videoView.setOnSelectChangeListener(new BatchPushVideoView.OnSelectChangeListener() {
            @Override
            public void onSelectChange(int time) {
                // Each change on the selector overwrites the limit; unchecking the box below
                // resets it to 0.
                pushInfo.setTime_limit(time);
            }
        });

        cboxControl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    videoView.setVisibility(View.VISIBLE);
                    // Re-checking restores the selector's current time instead of leaving 0.
                    pushInfo.setTime_limit(videoView.getSelectedTime());
                } else {
                    videoView.setVisibility(View.GONE);
                    pushInfo.setTime_limit(0);  // 播放时长，默认播放所有音视频
                }
                cboxControl.setChecked(isChecked);
            }
        });

        contentView.findViewById(R.id.setting_cartoon_time_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The command is sent only if checkToy passes, but the dialog closes either way.
                if(checkToy()){
                    TempCache.isDemand = true;
                    // The whole payload is serialised with Gson as the command body; the result
                    // returns as ParentSendControlcmdEvent.
                    MyApp.getTcpService().sendControlCmd(MyApp.s_pid, Pref.getCurrentToyidWithPid(getCurrentActivity(),MyApp.s_pid), "play_list", new Gson().toJson(pushInfo));
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Shows the disconnected toast and returns false when no network is available.
     */
    private boolean checkNet() {
        if (!Utils.isNetworkAvaible(getCurrentActivity())) {
            Utils.showToast(this, getString(R.string.http_network_disconnect));
            return false;
        }
        return true;
    }

    /**
     * Checks in order network, play right, bound robot id and robot online; the first failure
     * shows its toast and returns false.
     */
    private boolean checkToy(){
        if(!checkNet()){
            return false;
        }

        if(!TempCache.s_play){
            Utils.showToast(getCurrentActivity(),getCurrentActivity().getResources().getString(R.string.you_are_not_permissions));
            return false;
        }

        if(Pref.getCurrentToyidWithPid(getCurrentActivity(),MyApp.s_pid) == null) {
            Utils.showToast(getCurrentActivity(),"尚未绑定机器人 ,请添加至少一个机器人");
            return false;
        } else if(!MyApp.s_isCurrentToyOnline) {
            Utils.showToast(getCurrentActivity(),"机器人不在线");
            return false;
        }else {
            return true;
        }
    }

    /**
     * 初始化视频画面
     */
    public void initVideoLayout() {
        // Inflated without a parent and then added to mVideoLayout; the isVideoViewCreated guard
        // ensures this happens once.
        View itemView = LayoutInflater.from(this).inflate(R.layout.ondemand_video_layout, null);
        mVideoViewLay = itemView.findViewById(R.id.ondemand_media_video_view);
        mVideoViewLay.setVisibility(View.GONE);
        mVideoView = (DemandVideoView) itemView.findViewById(R.id.surface_view);
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                closeVideo();
            }
        });
        // Playback starts only if the controller is still marked showing, so a video closed before
        // it was prepared never starts.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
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
        // Buffering start and end show or hide the waiting image. Returning false leaves the info
        // unhandled here.
        mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
                switch (i) {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        mWaitingViewImage.setVisibility(View.VISIBLE);
                        animationDrawable.start();
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        mWaitingViewImage.setVisibility(View.GONE);
                        animationDrawable.stop();
                        break;
                }
                return false;
            }
        });
        mVideoController = (DemandMediaController) itemView.findViewById(R.id.ondemand_media_video_controller);
        mVideoController.setControllerMode(1);
        // Closing from the controller hides the video layers and calls close, but skips the
        // stopPlayback that closeVideo also does.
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
        mWaitingViewImage = (ImageView) itemView.findViewById(R.id.ondemand_media_waiting_video_image);
        mVideoBackView = itemView.findViewById(R.id.ondemand_media_black);

        mVideoLayout.addView(itemView);
        mVideoLayout.setVisibility(View.VISIBLE);
        isVideoViewCreated = true;
    }


    /**
     * 显示动画详情
     */
    public void showCartoonDetail(String url) {
        // The audio and video are closed before the webview is shown, so only the cartoon stays
        // visible.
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
        super.onDestroy();
        // The player comes from getInstance() rather than from this activity's views, so it is
        // stopped and its showing flag cleared here.
        if (OnDemandPlayer.getInstance().isPlaying()) {
            OnDemandPlayer.getInstance().stop();
        }
        OnDemandPlayer.getInstance().setControllerShowing(false);
        OnDemandPlayer.getInstance().setOnPreparedListener(null);
        OnDemandPlayer.getInstance().setOnCompletionListener(null);

        if (handler != null) {
            // Drops any pending controller-show posts so they do not run after destroy.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 播放音频
     */
    public void startPlayAudio(final String path, final String name) {
        // The showing flag is set before startPlay, because onPrepared starts playback only while
        // it is true.
        OnDemandPlayer.getInstance().setControllerShowing(true);
        OnDemandPlayer.getInstance().setPlayMode("音频");
        //保存播放的路径和文件名，在onPrepared才显示
        OnDemandPlayer.getInstance().setUrl(path);
        OnDemandPlayer.getInstance().setFileName(name);
        showMediaController();
        mAduioController.setFileName(name);
        // The controller stays disabled until onPrepared enables it.
        mAduioController.setEnabled(false);
        OnDemandPlayer.getInstance().startPlay(path);

    }

    public void startPlayVideo(String url, String name) {
        //修改音视频播放状态
        OnDemandPlayer.getInstance().setControllerShowing(true);
        OnDemandPlayer.getInstance().setPlayMode("视频");
        OnDemandPlayer.getInstance().setUrl(url);
        OnDemandPlayer.getInstance().setFileName(name);

        // The video views are built the first time a video is played.
        if (!isVideoViewCreated) {
            initVideoLayout();
        }
        mVideoView.setVideoPath(url);
        mVideoView.setMediaController(mVideoController);

        mVideoBackView.setVisibility(View.VISIBLE);
        mVideoLayout.setVisibility(View.VISIBLE);
        mVideoViewLay.setVisibility(View.VISIBLE);
        mWaitingViewImage.setVisibility(View.VISIBLE);
        mVideoView.setVisibility(View.VISIBLE);
        // This drawable is the one stopped in onPrepared and on buffering end.
        animationDrawable = (AnimationDrawable) mWaitingViewImage.getBackground();
        animationDrawable.start();

    }

    public void closeAudio() {
        close();
    }

    public void closeVideo() {
        // Nothing to close before the video views exist.
        if (!isVideoViewCreated) {
            return;
        }
        OnDemandPlayer.getInstance().setControllerShowing(false);
        // stopPlayback and close both run on the view before the layers are hidden.
        mVideoView.stopPlayback();
        mVideoView.close();
        mVideoViewLay.setVisibility(View.GONE);
        mWaitingViewImage.setVisibility(View.GONE);
        mVideoLayout.setVisibility(View.GONE);


    }



    @Override
    public void start() {
        // The MediaPlayerControl methods forward to the singleton, so the audio controller drives
        // the same player that startPlayAudio started.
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
    public void seekTo(int pos) {
        OnDemandPlayer.getInstance().seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        return OnDemandPlayer.getInstance().isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // Buffer percentage and audio session id always report 0.
        return 0;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public void close() {
        // closeAudio lands here: it hides the controller, clears the showing flag and stops the
        // shared player.
        mAduioController.hide();
        OnDemandPlayer.getInstance().setControllerShowing(false);
        OnDemandPlayer.getInstance().stop();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The showing flag is false if the audio was closed while preparing; in that case the
        // prepared audio is not started.
        if (OnDemandPlayer.getInstance().isControllerShowing()) {
            showMediaController();
            mAduioController.setEnabled(true);
            mAduioController.setMediaPlayer(this);
            OnDemandPlayer.getInstance().start();
        }
    }

    public  void showMediaController() {
        mAduioController.setMediaPlayer(this);
        // show runs in a later message, after the current call returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                mAduioController.show();
                OnDemandPlayer.getInstance().setControllerShowing(true);
            }
        });
    }



    @Override
    public void startPlayMedia(DemandMedia demandMedia) {

        // For cartoons, clicking the cartoon that is already open closes its webview; any other
        // cartoon opens in the webview.
        if (demandMedia.cate.equals("动画片")) {
            if (mCartooWebView.getVisibility() == View.VISIBLE && mCartooWebView.getUrl().equals(demandMedia.url)) {
                closeCartoonDetail();
            } else {
                showCartoonDetail(demandMedia.url);
            }
        } else {
            // Audio or video closes the webview first; an item in neither format only closes it.
            closeCartoonDetail();
            if (demandMedia.isAudioFormat()) {
                //播放音频
                startPlayAudio(demandMedia.url, demandMedia.name);
            } else if (demandMedia.isVideoFormat()) {
                //打开视频
                startPlayVideo(demandMedia.url, demandMedia.name);
            }
        }
    }

    @Override
    public void closeFormatMedia(DemandMedia demandMedia) {
        closeAudio();
        closeVideo();
    }

    @Override
    public void closeOtherFormatMedia(DemandMedia demandMedia) {
        // Closes the kind of player the given media does not use.
        if (demandMedia.isAudioFormat()) {
            closeVideo();

        } else if (demandMedia.isVideoFormat()) {
            closeAudio();

        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // On completion, hides the audio controller and clears the flag that onPrepared checks.
        mAduioController.hide();
        OnDemandPlayer.getInstance().setControllerShowing(false);

    }


    public void onEventMainThread(ParentSendFavouriteClickEvent event) {
        // The first part of the "_"-separated tag is the index into list; for example, a tag
        // starting "3_" selects list.get(3).
        String[] pointArray = event.mTag.split("_");
        int position = Integer.parseInt(pointArray[0]);
        DemandMedia demandMedia = list.get(position);
        // eid 0 means success; an isfavourite of 0 before the toggle means the item was being
        // added.
        if (event.mEid == 0) {
            if(demandMedia.isfavourite == 0){
                CToast.showCustomToast(getApplicationContext(), "收藏成功");
            }else {
                // When pos is 5 the row is removed, and once list is empty the empty-list image
                // replaces both lists.
                if(pos == 5) {
                    list.remove(position);
                    if (list.size() == 0) {
                        favoritelistemptylabel.setVisibility(View.VISIBLE);
                        categoryListview.setVisibility(View.GONE);
                        lvBatchPush.setVisibility(View.GONE);
                    }
                    categoryAdapter.notifyDataSetChanged();
                }
                CToast.showCustomToast(getApplicationContext(), "取消收藏成功");
            }
            // The flag is flipped only after the toast is chosen, because both branches read the
            // old value.
            demandMedia.isfavourite =  demandMedia.isfavourite == 0 ? 1:0;
            categoryAdapter.notifyDataSetChanged();
        } else {
            // On failure the flag stays as it was, and it picks which failure message to show.
            String  toast = (demandMedia.isfavourite == 0)?"收藏失败":"取消收藏失败";
            CToast.showCustomToast(getApplicationContext(),toast);
        }
    }

    public void onEventMainThread(ParentSendControlcmdEvent event) {
        if (event.mEid == 0) {
            CToast.showCustomToast(getApplicationContext(), "点播已发送");
        } else {
            CToast.showCustomToast(getApplicationContext(), "发送点播失败 ");
        }
    }

    public void onEventMainThread(ParentGetFavouriteMediaEvent event) {
        DLog.p(TAG, "ParentGetFavouriteMediaEvent");
        // Stopped on every page, although the loading view is hidden only after the last one.
        animationDrawableLoading.stop();
        JSONObject jsonObject = null;
        JSONArray jsonArray = null;
        try {
            jsonObject = new JSONObject(event.mDesc);
            jsonArray = jsonObject.getJSONArray("data");
            // currentPage and isLastPage are set before any later key can fail; a parse error
            // leaves jsonArray null and the handler returns.
            currentPage = jsonObject.getInt("page");
            if (jsonArray.length() == 0) {
                isLastPage = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject == null || jsonArray == null) {
            loading.setVisibility(View.GONE);
            noNet.setVisibility(View.VISIBLE);
            return;
        }

        Log.e(TAG,event.mDesc);

        // Gson maps this page's data array straight into DemandMedia objects.
        List<DemandMedia> tmplist = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<DemandMedia>>() {
        }.getType());

        list.addAll(tmplist);

        if (list.size() == 0) {// 若是没有收藏 就显示提示语
            favoritelistemptylabel.setVisibility(View.VISIBLE);
            categoryListview.setVisibility(View.GONE);
            lvBatchPush.setVisibility(View.GONE);
        } else {
            favoritelistemptylabel.setVisibility(View.GONE);
            if ((Boolean) tvBatchPush.getTag()) {
                lvBatchPush.setVisibility(View.VISIBLE);
            } else {
                categoryListview.setVisibility(View.VISIBLE);
            }
        }

        // For example, if page 1 returns 15 items, currentPage 1 becomes 2 and page 2 is
        // requested; if page 2 comes back empty, isLastPage stops the loop and the lists are
        // built.
        if (!isLastPage) {
            MyApp.getTcpService().getFavouriteMedia(MyApp.s_pid, ++currentPage, 15);
        } else {
            // Rebuilt from the full list with every item unchecked, so earlier checks are lost.
            if (bathPushList.size() > 0) {
                bathPushList.clear();
            }
            for (DemandMedia info : list) {
                FavoritesPushMediaInfo localPlayback = new FavoritesPushMediaInfo();
                localPlayback.setIs_checked(false);
                localPlayback.setMedia(info);
                bathPushList.add(localPlayback);
            }

            // The lists and adapters are refreshed only after the final page.
            listview_visible = true;
            loading.setVisibility(View.GONE);
            noNet.setVisibility(View.GONE);
            categoryAdapter.notifyDataSetChanged();
            dragSortAdapter.notifyDataSetChanged();
        }

    }

	public void onEventMainThread(ParentGetParentsListEvent event) {
		// A reply that parses as an object with an eid is an error and is ignored. An array reply
		// throws here and falls through to the array parse.
		JSONObject jsonObject = null;
		try {
			// 带有eid的对象表示出错，直接返回
			jsonObject = new JSONObject(event.mDesc);
			int eid = jsonObject.getInt("eid");
			return ;
		} catch (JSONException e) {

		}
		try {
			JSONArray jsonArray = new JSONArray(event.mDesc);
			int count = jsonArray.length();
			for (int i = 0; i < count; i++) {
				JSONObject j = jsonArray.getJSONObject(i);
				ParentInfo info = new ParentInfo();
				info.pid = j.getInt("pid");
				JSONObject rights = j.getJSONObject("rights");
				// Only this parent's entry counts, and s_play changes only when its rights contain
				// "play".
				if(info.pid == MyApp.s_pid){
					if(rights.has("play")) {
                        TempCache.s_play = rights.getBoolean("play");
                    }
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onEventMainThread(ConnectErrorEvent event) {
		super.onEventMainThread(event);//连接服务失败
		// On a connection error, the no-network image appears only if the full list never loaded.
		loading.setVisibility(View.GONE);
		if(listview_visible){
			noNet.setVisibility(View.GONE);
		}else {
			noNet.setVisibility(View.VISIBLE);
		}
		animationDrawableLoading.stop();
	}

	@Override
	public void onEventMainThread(CommuTimeoutEvent event) {
		super.onEventMainThread(event);//与服务交互异常
		loading.setVisibility(View.GONE);
		// After a timeout the category list is shown, even if the load did not finish.
		categoryListview.setVisibility(View.VISIBLE);
		animationDrawableLoading.stop();
	}

	@Override
	public void onEventMainThread(CommuNotLoginEvent event) {
		super.onEventMainThread(event);//用户名与密码错误 请重新登录
		loading.setVisibility(View.GONE);
		// After a not-logged-in reply the category list is shown as well, and loading stops.
		categoryListview.setVisibility(View.VISIBLE);
		animationDrawableLoading.stop();
	}

	@Override
	public void onEventMainThread(DisconnectEvent event) {
		super.onEventMainThread(event);//连接被动断开
		loading.setVisibility(View.GONE);
		// On a disconnect both the loading view and the no-network image are hidden.
		noNet.setVisibility(View.GONE);
		animationDrawableLoading.stop();
	}

}
