/*
 * Shows a ranked list of on-demand media fetched over the TCP service, and plays a tapped item as
 * audio or video or opens it as a web page when it is a cartoon. onStart requests the parent
 * rights list and, while no ranking is held, the top-ranked media; the main-thread event handlers
 * parse the JSON replies, sort the media into category groups and refresh the expandable list.
 * Audio runs on the shared OnDemandPlayer singleton, with this activity as its prepared and
 * completion listener and as the audio bar's player control. Video runs on a DemandVideoView layer
 * that is inflated on first use. The singleton's controllerShowing flag is set when playback
 * starts and cleared when it closes, and both prepared callbacks start playback only while it is
 * still set.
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
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.adapter.DemandRankExpandAdapter;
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
import com.mitenia.tcp.ParentGetTopRankMediaEvent;
import com.mitenia.tcp.ParentSendControlcmdEvent;
import com.mitenia.tcp.ParentSendFavouriteClickEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点播排行页面
 * 此页面包含了：点播排行页面、点播播放控制条、点播的音频和视频播放展示层、点播动画详情web展示层
 * 说明：播放和动画详情展示切换时，是通过隐藏显示播放控制条、播放展示层、web动画详情层来实现。
 * 播放的音频是常驻在页面的下方，视频或动画详情展示则覆盖某一层
 */
public class DemandRankActivity extends SubscriberActivity implements DemandMediaController.MediaPlayerControl, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, OnDemandMediaControl {

    /**
     * Created while the activity is being constructed; showMediaController posts through it so the
     * audio bar is shown on a later pass of the message loop.
     */
    Handler handler = new Handler();
    // 音频播放控制条
    DemandMediaController mAduioController;
    // 视频播放层
    LinearLayout mVideoLayout;
    // 动画详情展示视图
    WebView mCartooWebView;
    // 以下控件是视频播放层中的控件。
    DemandMediaController mVideoController;                                         // 视频播放控制条
    DemandVideoView mVideoView;                                                     // 视频播放视图
    ImageView mWaitingViewImage;                                                    // 视频播放等待图标视图（播放过程中暂停的）
    View mVideoViewLay;                                                             // DemandVideoView的父容器，方便控制的显示和隐藏
    View mVideoBackView;                                                            // 视频播放背景间
    private LinearLayout loading;
    private ImageView loadingBg;
    private LinearLayout noNet;
    private ExpandableListView mListView;
    private DemandRankExpandAdapter mAdapter;
    private ImageView emptyListLabel;
    private AnimationDrawable animationDrawableLoading;
    private AnimationDrawable animationDrawable;
    /**
     * One inner list per entry of DemandMedia.MEDIA_TYPE_ARRAY, in the same order. The adapter is
     * built with this list object and is only told to refresh afterwards, so the list is cleared
     * and refilled in place rather than replaced.
     */
    private List<List<DemandMedia>> mData = new ArrayList<>();                      // 数据对象
    /**
     * Flat copy of every item in the last parsed reply, including items whose category matches no
     * group. onStart reads whether it is empty to decide whether to fetch again.
     */
    private List<DemandMedia> list = new ArrayList<>();                      // 数据对象
    /**
     * Rebuilt on each ranking reply; when two items share an id, the later one replaces the
     * earlier.
     */
    private HashMap<Integer, DemandMedia> mMapIdMedia = new HashMap<>();                      // 数据对象

    /**
     * Set by initVideoLayout. It keeps the video layer from being inflated twice and makes
     * closeVideo return before the video fields exist.
     */
    boolean isVideoViewCreated;                                             // 标识位，视频播放展示层是否初始化过

    /**
     * Sent with getParentsList and compared with the reply's mTag, so parent-list replies
     * requested elsewhere are ignored here.
     */
    private String parentListTag ="DemandRankActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置布局文件（主页面）
        setContentView(R.layout.subfrag_ondemand_rank);

        // 加载中的提示view
        loading = (LinearLayout) findViewById(R.id.loading);
        loadingBg = (ImageView) findViewById(R.id.loading_bg);
        animationDrawableLoading = (AnimationDrawable) loadingBg.getBackground();
        noNet = (LinearLayout) findViewById(R.id.no_net_bg);

        emptyListLabel = (ImageView) findViewById(R.id.ondemand_list_empty_label);

        mListView = (ExpandableListView) findViewById(R.id.ondemand_rank_expandlistview);
        // Hides the default expand arrow on group headers.
        mListView.setGroupIndicator(null);
        mAdapter = new DemandRankExpandAdapter(DemandRankActivity.this, DemandRankActivity.this, mData);
        mListView.setAdapter(mAdapter);
        mListView.expandGroup(0);
        mListView.expandGroup(1);
        mListView.setDescendantFocusability(ExpandableListView.FOCUS_AFTER_DESCENDANTS);

        // 初始化播放器（音频播放器）
        OnDemandPlayer.getInstance().setOnPreparedListener(this);
        // Routes the shared player's prepared and completion callbacks to onPrepared and
        // onCompletion below. onDestroy sets both back to null so the singleton stops referring to
        // this activity.
        OnDemandPlayer.getInstance().setOnCompletionListener(this);
        // 初始化音频控制器
        mAduioController = (DemandMediaController) findViewById(R.id.ondemand_media_audio_controller);
        // The audio bar uses mode 0, and initVideoLayout gives the video bar mode 1.
        mAduioController.setControllerMode(0);
        mAduioController.setMediaPlayer(this);

        // 视频播放层是一个父容器，线性布局
        mVideoLayout = (LinearLayout) findViewById(R.id.ondemand_media_video_layout);
        // Stays hidden until the first video is played.
        mVideoLayout.setVisibility(View.GONE);

        // 动画最后详情展示视图
        mCartooWebView = (WebView) findViewById(R.id.ondemand_media_cartoon_webview);

        // 显示加载中的界面
        loading.setVisibility(View.VISIBLE);
        // Loading stays on screen until a ranking reply arrives or a connect-error, timeout,
        // not-logged-in or disconnect event hides it.
        animationDrawableLoading.start();// 开启加载中的动画效果
        mListView.setVisibility(View.GONE);

    }

    @Override
    protected void onStart() {
        // Runs on every start, so the rights list is requested each time the page returns.
        super.onStart();

        // 在onStart的时候能使用tcpService
        // 获取家长权限
        MyApp.getTcpService().getParentsList(Pref.getCurrentToyidWithPid(MyApp.s_pid), parentListTag);

        // 获取排行数据
        if(list.isEmpty()) {
            // The ranking is fetched only while list is empty: on first start, or after the last
            // reply parsed to an empty array. The result arrives as ParentGetTopRankMediaEvent.
            MyApp.getTcpService().getTopRankMedia(1,20, MyApp.s_pid, 1);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // 当activity的生命周期发生变化时，暂停视频播放
        if(mVideoView != null){
            // Only the video is paused; audio in OnDemandPlayer keeps playing until onDestroy
            // stops it.
            mVideoView.pause();
        }
    }

    /**
     * 初始化视频播放层
     */
    public void initVideoLayout() {

        // 加载视频控件layout，把它显示在mVideoLayout的父容器中
        View videoView = LayoutInflater.from(this).inflate(R.layout.ondemand_video_layout, null);
        // 视频播放视图的父容器，方便隐藏视频播放视图
        mVideoViewLay = videoView.findViewById(R.id.ondemand_media_video_view);
        // Kept hidden until startPlayVideo shows it.
        mVideoViewLay.setVisibility(View.GONE);

		// 视频播放视图初始化
        mVideoView = (DemandVideoView) videoView.findViewById(R.id.surface_view);
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // A finished video goes through closeVideo, which also clears the shared flag and
                // hides the whole layer.
                closeVideo();
            }
        });
        // 设置视频资源准备好时的响应事件
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // 停止视频加载图标的动画播放
                if (animationDrawable != null) {
                    animationDrawable.stop();
                }
                // 判断当前应该把视频加载过来进行播放，如果不需要就不显示，也不开始进行播放
                if (OnDemandPlayer.getInstance().isControllerShowing()) { // 控制器处于显示状态，说明用户仍在播放，而不是已经关闭
                    // Reached only while the flag set by startPlayVideo is still true. If the user
                    // closed the video before preparation finished, the prepared video is neither
                    // shown nor started.
                    mWaitingViewImage.setVisibility(View.GONE);
                    mVideoBackView.setVisibility(View.GONE);
                    mVideoView.setVisibility(View.VISIBLE);
                    mVideoView.start();
                }

            }
        });
        // 设置视频播放过程中发生的各种信息的响应监听器
        mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
                // 根据信息类型进行对应的操作
                switch (i) {
                    // animationDrawable is the waiting image's background, assigned in
                    // startPlayVideo.
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:        // 缓冲开始引起的暂停：显示视频等待图标，且进行等待图标动画的播放
                        mWaitingViewImage.setVisibility(View.VISIBLE);
                        animationDrawable.start();
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:          // 缓冲完成：停止等待图标，且停止等待图标的动画播放
                        mWaitingViewImage.setVisibility(View.GONE);
                        animationDrawable.stop();
                        break;
                    default:
                        break;
                }
                // Returning false reports the info event as not handled.
                return false;
            }
        });

        // 视频控制器
        mVideoController = (DemandMediaController) videoView.findViewById(R.id.ondemand_media_video_controller);
        // 设置控制器模式
        mVideoController.setControllerMode(1);
        // 设置关闭播放的响应回调
        mVideoController.setOnCloseListener(new DemandMediaController.OnCloseListener() {
            @Override
            public void onClosed() {
                // The flag is cleared first, so a prepared callback still pending will not start
                // the video. The layers are then hidden.
                OnDemandPlayer.getInstance().setControllerShowing(false);
                mVideoView.close();
                mVideoViewLay.setVisibility(View.GONE);
                mWaitingViewImage.setVisibility(View.GONE);
                mVideoLayout.setVisibility(View.GONE);
            }
        });

        // 视频界面中等待加载的切换
        mWaitingViewImage = (ImageView) videoView.findViewById(R.id.ondemand_media_waiting_video_image);

        // 视频播放背景底
        mVideoBackView = videoView.findViewById(R.id.ondemand_media_black);

        // 将video界面添加到主页面中
        mVideoLayout.addView(videoView);
        // startPlayVideo also sets this layer visible on later calls, after closeVideo has hidden
        // it.
        mVideoLayout.setVisibility(View.VISIBLE);
        // 修改播放视频是否初始化过的标识
        isVideoViewCreated = true;
    }

    /**
     * 显示动画详情界面
     * @param url 动画详情的地址
     */
    public void showCartoonDetail(String url) {
        // Both players are stopped, so the page replaces any playing media. closeVideo does
        // nothing if no video has been played yet.
        mCartooWebView.loadUrl(url);
        closeAudio();
        closeVideo();
        mCartooWebView.setVisibility(View.VISIBLE);

    }

    /**
     * 关闭动画详情展示界面
     */
    public void closeCartoonDetail() {
        // Only hides the page and keeps it loaded, so startPlayMedia can compare its URL with a
        // tapped item.
        mCartooWebView.setVisibility(View.GONE);
    }

    /**
     * 当前类生命周期结束时的相关操作
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 保证离开页面时，音频播放完全停止
        if (OnDemandPlayer.getInstance().isPlaying()) {
            // The player is stopped only if it is playing, but the flag and listeners are cleared
            // in every case.
            OnDemandPlayer.getInstance().stop();
        }
        // 关闭了ondemand播放控制器的显示
        OnDemandPlayer.getInstance().setControllerShowing(false);
        OnDemandPlayer.getInstance().setOnPreparedListener(null);
        OnDemandPlayer.getInstance().setOnCompletionListener(null);
    }

    /**
     * 开始音频资源对应的URL音频文件，结果显示在控制器UI中
     * @param url                           音频资源对应的URL地址
     * @param filename                      音频文件名
     */
    public void startPlayAudio(String url, String filename) {
        // 设置ondemand播放控制器的显示
        OnDemandPlayer.getInstance().setControllerShowing(true);
        // 设置播放的文件格式
        OnDemandPlayer.getInstance().setPlayMode("音频");
        // 设置播放文件资源
        OnDemandPlayer.getInstance().setUrl(url);
        // URL, name and mode are stored on the singleton before playback starts. The flag set
        // above is what onPrepared checks before it starts the audio.
        OnDemandPlayer.getInstance().setFileName(filename);

		// 展示音频控制器
        showMediaController();
        // 设置文件名
        mAduioController.setFileName(filename);
        // 设置mController为disable状态，准备好之前用户不可调整
        mAduioController.setEnabled(false);
        // 开始播放音频资源
        OnDemandPlayer.getInstance().startPlay(url);
    }

    /**
     * 开始视频资源对应的URL视频文件播放，结果显示在视频控制器UI中
     * @param url                               视频资源对应的URL地址
     * @param filename                          视频文件名
     */
    public void startPlayVideo(String url,String filename) {

        // 设置ondemand播放控制器的显示
        OnDemandPlayer.getInstance().setControllerShowing(true);
        // 设置播放的文件格式
        OnDemandPlayer.getInstance().setPlayMode("视频");
        // 设置播放文件资源
        OnDemandPlayer.getInstance().setUrl(url);
        OnDemandPlayer.getInstance().setFileName(filename);

        // 首次播放视频时初始化视频播放层
        if (!isVideoViewCreated) {
            // The video layer is inflated and added only on the first video request.
            initVideoLayout();
        }
        // Setting the path begins preparation; the prepared listener in initVideoLayout starts
        // playback.
        mVideoView.setVideoPath(url);
        mVideoView.setMediaController(mVideoController);
        // 显示视频播放控制
        mVideoBackView.setVisibility(View.VISIBLE);
        mVideoLayout.setVisibility(View.VISIBLE);
        mVideoViewLay.setVisibility(View.VISIBLE);
        // The waiting image and its animation stay on until preparation finishes or buffering
        // ends.
        mWaitingViewImage.setVisibility(View.VISIBLE);
        mVideoView.setVisibility(View.VISIBLE);

        // 播放加载中的动画
        animationDrawable = (AnimationDrawable) mWaitingViewImage.getBackground();
        animationDrawable.start();
    }


    /**
     * 关闭音频播放资源（隐藏控制器、停止播放、更新状态变量）
     */
    public void closeAudio() {

        // Delegates to close(), which hides the audio bar, clears the flag and stops the player.
        close();
    }

    /**
     * 关闭视频播放资源
     */
    public void closeVideo() {

        // Before the first video, the video fields are still null, so there is nothing to close.
        if (!isVideoViewCreated) {
            return;
        }
        OnDemandPlayer.getInstance().setControllerShowing(false);
        // Playback is stopped before the view is closed and every video layer is hidden.
        mVideoView.stopPlayback();
        mVideoView.close();
        mVideoViewLay.setVisibility(View.GONE);
        mWaitingViewImage.setVisibility(View.GONE);
        mVideoLayout.setVisibility(View.GONE);
    }

    /**
     * DemandMediaController.MediaPlayerControl中的方法
     */

    @Override
    public void start() {
        // The controller methods from here on delegate to the singleton, so the audio bar drives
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
        return 0;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public void close()  {
        // The bar is hidden and the flag cleared before the player is stopped.
        mAduioController.hide();
        OnDemandPlayer.getInstance().setControllerShowing(false);
        OnDemandPlayer.getInstance().stop();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Audio starts only while the flag is still set. A close that arrives before preparation
        // ends clears the flag, so the prepared audio is not started.
        if (OnDemandPlayer.getInstance().isControllerShowing()) {
            showMediaController();
            mAduioController.setEnabled(true);
            mAduioController.setMediaPlayer(this);
            // The bar is enabled only now, because startPlayAudio disabled it until the media was
            // prepared.
            OnDemandPlayer.getInstance().start();
        }
    }

    public void showMediaController(){
        mAduioController.setMediaPlayer(this);
        // show() and the flag update run on a later pass of the message loop, not during this
        // call.
        handler.post(new Runnable() {
            @Override
            public void run() {
                mAduioController.show();
                OnDemandPlayer.getInstance().setControllerShowing(true);
            }
        });
    }

    @Override
    public void startPlayMedia(DemandMedia media) {
        // Cartoon items toggle the web page: tapping the item already on screen hides it, and any
        // other cartoon loads over the current view.
        if (media.cate.equals("动画片")) {
            // Visibility is tested first, so getUrl() is only compared once a page is on screen.
            if (mCartooWebView.getVisibility() == View.VISIBLE && mCartooWebView.getUrl().equals(media.url)) {
                closeCartoonDetail();
            } else {
                showCartoonDetail(media.url);
            }
        } else {
            closeCartoonDetail();
            // An item that is neither audio nor video only closes the detail page.
            if (media.isAudioFormat()) {
                startPlayAudio(media.url,media.name);
            } else if (media.isVideoFormat()) {
                startPlayVideo(media.url, media.name);
            }
        }
    }

    @Override
    public void closeFormatMedia(DemandMedia media) {
        // The media argument is not read; both players are closed.
        closeAudio();
        closeVideo();
    }

    @Override
    public void closeOtherFormatMedia(DemandMedia media) {
        // Closes the player of the other format, so audio and video do not play together.
        if (media.isAudioFormat()) {
            closeVideo();
        } else if(media.isVideoFormat()) {
            closeAudio();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Hides the bar and clears the flag when audio ends; the player itself is not stopped
        // here.
        mAduioController.hide();
        OnDemandPlayer.getInstance().setControllerShowing(false);
    }

    /**
     * ***********************************************************************************************************************************
     * ************************************** [ 初始化和数据刷新 ] ************************************************************
     * ***********************************************************************************************************************************
     *
     */
    

    public void onEventMainThread(ParentGetTopRankMediaEvent event) {

        // Loading is hidden before parsing, so even a reply that cannot be parsed ends the loading
        // state.
        loading.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        animationDrawableLoading.stop();



        JSONArray jsonArray = null;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(event.mDesc);
            jsonArray = jsonObject.getJSONArray("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A reply without a data array returns here, and the previous groups and list stay as they
        // were.
        if (jsonObject == null || jsonArray == null) {
            // 没有数据
            return;
        }
        // The flat list, the id map and the groups are all emptied before refilling, so items from
        // an older reply are not kept.
        list.clear();
        mMapIdMedia.clear();
        // 清空分组列表
        initGroupList();
        // Gson maps each element of the data array to a DemandMedia.
        List<DemandMedia> tmpList = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<DemandMedia>>() {}.getType());
        list.addAll(tmpList);
        int groupIndex = 0;
        for (DemandMedia demandMedia:list) {
            // A cate missing from MEDIA_TYPE_ARRAY gives -1, and such an item is not added to any
            // group.
            groupIndex = getRankGroupIndex(demandMedia.cate);
            // A valid index always fits mData, because initGroupList made one list per entry of
            // MEDIA_TYPE_ARRAY.
            if (groupIndex >= 0) {
                mData.get(groupIndex).add(demandMedia);
            }
            mMapIdMedia.put(demandMedia.id, demandMedia);
        }
        // One refresh after the whole reply is sorted into groups.
        mAdapter.notifyDataSetChanged();

    }

    public void initGroupList() {
        // Leaves mData.size() equal to MEDIA_TYPE_ARRAY.length, with every group empty.
        mData.clear();
        for (int i = 0; i < DemandMedia.MEDIA_TYPE_ARRAY.length; i++) {
            mData.add(new ArrayList<DemandMedia>());
        }
    }

    /**
     * Linear search for the first equal entry. For example, when cate equals MEDIA_TYPE_ARRAY[2],
     * the loop breaks at i = 2 and returns 2; when nothing matches it returns -1.
     */
    public int getRankGroupIndex(String cate) {
        int groupIndex = -1;
        for (int i = 0; i < DemandMedia.MEDIA_TYPE_ARRAY.length; i++) {
            if(cate.equals(DemandMedia.MEDIA_TYPE_ARRAY[i])){
                groupIndex = i;
                break;
            }
        }
        return groupIndex;
    }

    /**
     * 点播资源取消或收藏回调
     * @param event
     */
    public void onEventMainThread(ParentSendFavouriteClickEvent event){
        // mTag is read as two indexes split on an underscore, group then child. For example, "1_3"
        // selects mData.get(1).get(3), the fourth item of the second group.
        String[] pisIndex = event.mTag.split("_");
        DemandMedia dm = mData.get(Integer.parseInt(pisIndex[0])).get(Integer.parseInt(pisIndex[1]));

        // eid 0 means success. The toast is chosen from the value before it is flipped, so a 0
        // reports a successful add.
        if(event.mEid==0) {
            if(dm.isfavourite==0){
                Utils.showToast(DemandRankActivity.this, "收藏成功");
            }else{
                Utils.showToast(DemandRankActivity.this, "取消收藏成功");
            }
            // Flips 0 to 1; any nonzero value becomes 0.
            dm.isfavourite = dm.isfavourite==0?1:0;
            mAdapter.notifyDataSetChanged();
        } else {
            // On failure the flag stays unchanged, and the toast names the action that was tried.
            if(dm.isfavourite==0){
                Utils.showToast(DemandRankActivity.this, "收藏失败");
            }else{
                Utils.showToast(DemandRankActivity.this, "取消收藏失败");
            }
        }
    }

    /**
     * 音视频播放回调
     * @param event
     */
    public void onEventMainThread(ParentSendControlcmdEvent event){
        // eid 0 means the play command was delivered; otherwise the server's message is appended
        // to the toast.
        if (event.mEid == 0) {
            Utils.showToast(DemandRankActivity.this, "点播已发送");
        } else {
            Utils.showToast(DemandRankActivity.this, "发送点播失败 " + event.mEmsg);
        }
    }

    /**
     * 获取家长列表
     * @param event
     */
    public void onEventMainThread(ParentGetParentsListEvent event) {
        // Empty replies and replies with another tag are ignored.
        if (TextUtils.isEmpty(event.mDesc)) {
            return;
        }
        if (!parentListTag.equals(event.mTag)) {
            return;
        }
        // 判断是否是失败的应答
        try {
            // A JSON object with an eid is taken as a failure reply. An array reply makes new
            // JSONObject throw, which leads into the catch below, where it is parsed as the list.
            JSONObject jsonObject = new JSONObject(event.mDesc);
            int eid = jsonObject.getInt("eid");
            CToast.showCustomToast(DemandRankActivity.this, "获取家长列表失败");
        } catch (JSONException e1) {
            // 如果捕获到JSONException异常，实际是获得了正常的parentList列表，不是失败的应答
            try {
                // An object reply without an eid also lands here, fails again as an array, and
                // only its stack trace is printed.
                JSONArray jsonArray = new JSONArray(event.mDesc);
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ParentInfo parentInfo = new ParentInfo();
                    parentInfo.pid = jsonObject.getInt("pid");
                    // A missing rights object throws and ends the loop for all later entries.
                    JSONObject jsonObject1 = jsonObject.getJSONObject("rights");
                    // 解析rights，如果解析到的pid就是本家长的pid（即登录者的pid），获取其点播权限。
                    if(parentInfo.pid==MyApp.s_pid){
                        if(jsonObject1.has("play")) {
                            TempCache.s_play = jsonObject1.getBoolean("play");
                        }
                    }
                }
            } catch (JSONException e) {
                // 仍然解析失败（既不是失败的应答又不是正确的parentList）
                e.printStackTrace();
            }
        }
    }

    /**
     * 网络连接失败通知
     * @param event
     */
    @Override
    public void onEventMainThread(ConnectErrorEvent event) {
        super.onEventMainThread(event);
        loading.setVisibility(View.GONE);
        // After a connect error the no-network view replaces the loading view, and the list stays
        // hidden.
        noNet.setVisibility(View.VISIBLE);
        animationDrawableLoading.stop();
    }

    @Override
    public void onEventMainThread(CommuTimeoutEvent event) {
        super.onEventMainThread(event);
        loading.setVisibility(View.GONE);
        // After a timeout the list is shown, empty if no ranking has arrived yet.
        mListView.setVisibility(View.VISIBLE);
        animationDrawableLoading.stop();
    }

    @Override
    public void onEventMainThread(CommuNotLoginEvent event) {
        super.onEventMainThread(event);
        loading.setVisibility(View.GONE);
        // Handled like a timeout: the loading view is dropped and the list is shown.
        mListView.setVisibility(View.VISIBLE);
        animationDrawableLoading.stop();
    }

    @Override
    public void onEventMainThread(DisconnectEvent event) {
        super.onEventMainThread(event);
        loading.setVisibility(View.GONE);
        // Handled like a connect error: the no-network view is shown.
        noNet.setVisibility(View.VISIBLE);
        animationDrawableLoading.stop();
    }

}
