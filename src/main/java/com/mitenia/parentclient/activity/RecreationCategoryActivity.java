/*
 * Shows a paged list of on-demand media for one media type picked by the "position" extra, lets
 * the user filter it by sub-category from a popup or by a typed keyword, and plays the chosen
 * item; index 5 lists the parent's favourites instead. Each data request goes out through
 * MyApp.getTcpService(), and its answer arrives later in one of the onEventMainThread overloads.
 * Those handlers fill the shared list, cateList, currentPage and isLastPage fields, which the
 * scroll listener and popup read before asking for more. The flags isSearch and currentCateTwo
 * decide whether a response replaces or extends the list, and which filter the next page uses.
 * Audio plays through the OnDemandPlayer singleton with the audio controller, video through a
 * DemandVideoView inflated on first use, and items whose cate is 动画片 open in a WebView.
 */
package com.mitenia.parentclient.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.adapter.RecreationCategoryTwoAdapter;
import com.mitenia.parentclient.adapter.recreationCategoryAdapter;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.base.SubscriberActivity;
import com.mitenia.parentclient.entry.DemandMedia;
import com.mitenia.parentclient.entry.ParentInfo;
import com.mitenia.parentclient.entry.QueryMidInfo;
import com.mitenia.parentclient.util.CToast;
import com.mitenia.parentclient.util.DLog;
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
import com.mitenia.tcp.ParentGetFavouriteMediaEvent;
import com.mitenia.tcp.ParentGetParentsListEvent;
import com.mitenia.tcp.ParentGetSearchMediaEvent;
import com.mitenia.tcp.ParentGetSubCategoryListEvent;
import com.mitenia.tcp.ParentQueryMidWithIdEvent;
import com.mitenia.tcp.ParentSendControlcmdEvent;
import com.mitenia.tcp.ParentSendFavouriteClickEvent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the MediaPlayerControl for both DemandMediaController instances, as the prepared and
 * completion listener of the shared player, and as an OnDemandMediaControl whose startPlayMedia,
 * closeFormatMedia and closeOtherFormatMedia are the entry points for playing or closing an item.
 */
public class RecreationCategoryActivity extends SubscriberActivity implements DemandMediaController.MediaPlayerControl,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, OnDemandMediaControl, View.OnClickListener {

    private String TAG = "RecreationCategoryActivity";

    private ListView categoryListview;
    private recreationCategoryAdapter categoryAdapter;
    /**
     * Backing list shared with categoryAdapter; responses append to it, while searches and filter
     * changes clear it first, and every change must be followed by notifyDataSetChanged.
     */
    private List<DemandMedia> list = new ArrayList<>();
    /**
     * Sub-category names for the current type; index 0 is the 全部 entry added by the sub-category
     * handler, and indices line up with the popup rows and with currentCateTwo.
     */
    private List<String> cateList = new ArrayList<>();
    /**
     * Index into DemandMedia.MEDIA_TYPE from the launching intent; 5 switches the screen to
     * favourites, which hides the filter row and search icon and turns off scroll paging.
     */
    private int pos;
    private TextView headTv;
    private TextView tv;
    private PopupWindow popw;
    private RelativeLayout rl;
    private TextView shouqiTv;
    private TextView searchTv;
    private LinearLayout loading;
    private AnimationDrawable animationDrawable;
    private AnimationDrawable animationDrawableLoading;
    private TextView cateName;
    private EditText searchContent;
    private ImageView searchIv;
    private LinearLayout title;
    private LinearLayout searchTitle;
    private ImageView cancleContent;
    private LinearLayout noNet;
    private ImageView favoritelistemptylabel;
    /**
     * Last page number taken from the server's page field; the scroll listener and the favourites
     * handler pre-increment it to request the next page.
     */
    private int currentPage;
    /**
     * Set when a non-search page comes back empty, which stops scroll paging until a filter change
     * or leaving search clears it.
     */
    private boolean isLastPage;

    Handler handler = new Handler();

    /**
     * Selected index in cateList, where 0 means all sub-categories and is sent as the wildcard "%"
     * instead of a name.
     */
    public int currentCateTwo = 0;
    /**
     * True while the list shows keyword results: search responses replace the list, empty ones get
     * their own toast, and scroll paging is off.
     */
    private boolean isSearch = false;
    private String mKewWord = "";// 语音传过来的关键词

    /**
     * Reads the type index and optional keyword before initView, which needs pos for the header;
     * data loading waits for onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recreation_category_activity);
        Intent intent = getIntent();
        pos = intent.getIntExtra("position", 0);
        mKewWord = intent.getStringExtra("kewWord");
        initView();

    }

    /**
     * Binds views, starts the loading animation and wires listeners; the list stays hidden until a
     * page-1 search response or a favourites response arrives.
     */
    private void initView() {
        loading = (LinearLayout) findViewById(R.id.loading);
        ImageView loadingImage = (ImageView) findViewById(R.id.loading_bg);
        animationDrawableLoading = (AnimationDrawable) loadingImage.getBackground();
        loading.setVisibility(View.VISIBLE);
        animationDrawableLoading.start();
        headTv = (TextView) findViewById(R.id.chat_toy_name);
        noNet = (LinearLayout) findViewById(R.id.no_net_bg);
        // MEDIA_TYPE[pos] is both the header title and the type string sent with every request, so
        // pos must be a valid index into that array.
        headTv.setText(DemandMedia.MEDIA_TYPE[pos]);
        rl = (RelativeLayout) findViewById(R.id.top_rl);
        tv = (TextView) findViewById(R.id.recreation_categroy_tv);
        favoritelistemptylabel = (ImageView) findViewById(R.id.Favorite_list_empty_label);
        // currentCateTwo still holds its initial 0 here, so the filter label starts as 全部.
        if (currentCateTwo == 0) {
            tv.setText("全部");
        } else {
            tv.setText(cateList.get(currentCateTwo));
        }
        searchTv = (TextView) findViewById(R.id.search);
        cateName = (TextView) findViewById(R.id.cate_name);
        searchContent = (EditText) findViewById(R.id.cate_search_et);
        searchIv = (ImageView) findViewById(R.id.cate_search_icon);
        searchIv.setOnClickListener(this);
        searchTv.setOnClickListener(this);
        title = (LinearLayout) findViewById(R.id.activity_head);
        searchTitle = (LinearLayout) findViewById(R.id.search_head);
        cancleContent = (ImageView) findViewById(R.id.cate_search_cancle_et);
        cancleContent.setOnClickListener(this);
        categoryListview = (ListView) findViewById(R.id.recreation_category_listview);
        categoryAdapter = new recreationCategoryAdapter(this, list, this);
        categoryListview.setAdapter(categoryAdapter);
        categoryListview.setVisibility(View.GONE);
        // 调整listview离分类的距离
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) categoryListview.getLayoutParams();
        // Favourites have no sub-category filter or search, so the filter row and search icon are
        // hidden and the list sits flush at the top; other types keep a 5dp gap.
        if (pos == 5) {// 收藏
            rl.setVisibility(View.GONE);
            searchIv.setVisibility(View.GONE);
            lp.setMargins(0, 0, 0, 0);
            categoryListview.setLayoutParams(lp);
        } else {
            lp.setMargins(0, Utils.dip2px(this, 5), 0, 0);
            categoryListview.setLayoutParams(lp);
        }
        categoryListview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Asks for the next page only when scrolling stops with the last row visible,
                // outside search mode, before an empty page was seen, and not for favourites,
                // which page themselves in their handler. Example: after the page-2 response
                // currentPage is 2, so this sends page 3 with 10 rows.
                if (OnScrollListener.SCROLL_STATE_IDLE == scrollState && categoryListview.getLastVisiblePosition() == (
                        categoryListview.getCount() - 1) && !isSearch && !isLastPage && pos != 5) {
                    // Index 0 uses the "%" wildcard; any other index sends the selected
                    // sub-category name, so later pages keep the filter the first page used.
                    if (currentCateTwo == 0) {
                        MyApp.getTcpService().getSearchMedia((++currentPage), "", DemandMedia.MEDIA_TYPE[pos], "%", 10);
                    } else {
                        MyApp.getTcpService().getSearchMedia((++currentPage), "", DemandMedia.MEDIA_TYPE[pos],
                                cateList.get(currentCateTwo), 10);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
        searchContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Hides the keyboard, then asks for page 1 with up to 40 matches across all
                // sub-categories of this type; returning true consumes the search key.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {// 操作键
                    // 隐藏键盘
                    InputMethodManager imm = (InputMethodManager) RecreationCategoryActivity.this
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                    isSearch = true;
                    String content = searchContent.getText().toString().trim();
                    // Input that is empty after trimming only shows a toast and sends no request.
                    if ("".equals(content)) {
                        CToast.showCustomToast(RecreationCategoryActivity.this.getApplicationContext(), "搜索内容不能为空");
                        return true;
                    }
                    MyApp.getTcpService().getSearchMedia(1, content, DemandMedia.MEDIA_TYPE[pos], "%", 40);
                    return true;
                }

                return false;
            }
        });
        final ImageView iv = (ImageView) findViewById(R.id.recreation_category_fenlei);
        shouqiTv = (TextView) findViewById(R.id.recreation_category_shouqi_tv);
        // Tapping the filter row opens the sub-category popup and changes the label to 收起; the
        // popup's dismiss listener changes it back to 分类.
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCatePopup(rl);
                shouqiTv.setText("收起");
            }
        });

        // 视频播放
        OnDemandPlayer.getInstance().setOnPreparedListener(this);
        // OnDemandPlayer is a singleton, so registering this activity as its listener here is
        // undone in onDestroy.
        OnDemandPlayer.getInstance().setOnCompletionListener(this);
        mAduioController = (DemandMediaController) findViewById(R.id.ondemand_media_audio_controller);
        // Mode 0 is used for this audio controller, while initVideoLayout gives the video
        // controller mode 1.
        mAduioController.setControllerMode(0);
        mAduioController.setMediaPlayer(this);
        mVideoLayout = (LinearLayout) findViewById(R.id.ondemand_media_video_layout);
        // The video area stays hidden until startPlayVideo inflates its content on first use.
        mVideoLayout.setVisibility(View.GONE);
        mCartooWebView = (WebView) findViewById(R.id.ondemand_media_cartoon_webview);
    }

    /**
     * 点击事件的统一监听
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // The search icon swaps the title bar for the search bar, the back button restores the
        // title bar, and the clear icon only empties the search field.
        switch (v.getId()) {
            case R.id.cate_search_icon:
                title.setVisibility(View.GONE);
                searchTitle.setVisibility(View.VISIBLE);
                searchIv.setVisibility(View.GONE);
                cateName.setText(DemandMedia.MEDIA_TYPE[pos]);
                break;
            case R.id.search:   // 搜索——返回
                InputMethodManager imm = (InputMethodManager) RecreationCategoryActivity.this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // 隐藏键盘
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                searchContent.setText("");
                title.setVisibility(View.VISIBLE);
                searchTitle.setVisibility(View.GONE);
                searchIv.setVisibility(View.VISIBLE);
                headTv.setText(DemandMedia.MEDIA_TYPE[pos]);
                // Leaving search reloads only if search mode was on, dropping the results and
                // fetching page 1 of the whole type behind the loading animation; otherwise the
                // current list stays.
                if (isSearch) {
                    list.clear();
                    isLastPage = false;
                    MyApp.getTcpService().getSearchMedia(1, "", DemandMedia.MEDIA_TYPE[pos], "%", 10);
                    categoryListview.setVisibility(View.GONE);
                    loading.setVisibility(View.VISIBLE);
                    animationDrawableLoading.start();
                }
                isSearch = false;
                break;
            case R.id.cate_search_cancle_et:
                searchContent.setText("");
                break;
        }
    }

    /**
     * 加载分类PopupWindow
     *
     * @param pr
     */
    private void showCatePopup(View pr) {
        // An open popup is closed first so only one is on screen; a fresh view and adapter are
        // built on every call, so the rows use the current cateList and currentCateTwo.
        if (popw != null && popw.isShowing()) {
            popw.dismiss();
        }

        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.recreation_category_cate_pop, null);
        final ListView content = (ListView) view.findViewById(R.id.cate_lv);

        RecreationCategoryTwoAdapter adapter = new RecreationCategoryTwoAdapter(this, cateList, currentCateTwo, false);
        content.setAdapter(adapter);

        // item点击事件
        content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Picking a row restarts from page 1: loading view on, empty and no-network views
                // off, search mode and the last-page flag cleared, list emptied.
                loading.setVisibility(View.VISIBLE);
                categoryListview.setVisibility(View.GONE);
                animationDrawableLoading.start();
                noNet.setVisibility(View.GONE);
                favoritelistemptylabel.setVisibility(View.GONE);
                isSearch = false;
                list.clear();
                isLastPage = false;
                //如果是全部
                if (i == 0) {
                    // Row 0 is the 全部 entry and goes out as "%"; any other row sends its name, so
                    // row 2 sends cateList.get(2).
                    MyApp.getTcpService().getSearchMedia(1, "", DemandMedia.MEDIA_TYPE[pos], "%", 10);
                } else {
                    MyApp.getTcpService().getSearchMedia(1, "", DemandMedia.MEDIA_TYPE[pos], cateList.get(i), 10);
                }
                // Jumps back to the top so the reloaded list starts at its first row.
                categoryListview.setSelection(0);
                // Stored after the request is sent; the scroll listener reads it when asking for
                // page 2 and later.
                currentCateTwo = i;
                // popw is assigned below before the popup is shown, so it is set by the time a row
                // can be clicked.
                popw.dismiss();
                if (currentCateTwo == 0) {
                    tv.setText("全部");
                } else {
                    tv.setText(cateList.get(currentCateTwo));
                }
            }
        });

        // Fills the screen and is focusable and outside-touchable, so touches away from the list
        // reach the popup and can close it.
        popw = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        //设置
        popw.setFocusable(true);
        popw.setOutsideTouchable(true);
        popw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        //必须有背景才能关闭
        BitmapDrawable drawable = new BitmapDrawable();
        popw.setBackgroundDrawable(drawable);
        //设置出现的位置
        popw.showAsDropDown(pr, 0, 0);
        //关闭的监听
        popw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                shouqiTv.setText("分类");
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The event position is compared with the list's getGlobalVisibleRect result;
                // returning false leaves the touch unconsumed.
                int x = (int) event.getX();
                int y = (int) event.getY();
                Rect rect = new Rect();

                content.getGlobalVisibleRect(rect);
                //如果点中了没有内容的区域，popupwindow就消失 ，表现的就像是按了返回键一样
                if (!rect.contains(x, y)) {
                    if (popw.isShowing()) {
                        popw.dismiss();
                    }
                }

                return false;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The parents list is requested on every start, so TempCache.s_play is refreshed each time
        // the screen becomes visible.
        MyApp.getTcpService().getParentsList(Pref.getCurrentToyidWithPid(MyApp.s_pid));
        //获取媒体数据和分类数据
        if (pos != 5) {
            // Media is fetched only while list is empty, so coming back from another screen keeps
            // the loaded pages instead of refetching page 1.
            if (list.isEmpty()) {
                // Without a voice keyword the whole type is requested with "%"; with one, the
                // keyword is shown in the label and sent as the sub-category filter.
                if (TextUtils.isEmpty(mKewWord)) {
                    MyApp.getTcpService().getSearchMedia(1, "", DemandMedia.MEDIA_TYPE[pos], "%", 10);
                } else {
                    //语音传值过来，数据列表根据语音参数改变
                    tv.setText(mKewWord);
                    MyApp.getTcpService().getSearchMedia(1, "", DemandMedia.MEDIA_TYPE[pos], mKewWord, 10);
                }

            }
            // The sub-category request takes a JSON array holding only the current type name, and
            // is skipped once cateList has been filled.
            JSONArray tag = new JSONArray();
            tag.put(DemandMedia.MEDIA_TYPE[pos]);
            if (cateList.isEmpty()) {
                MyApp.getTcpService().getSubCategoryList(tag);
            }
        } else {//收藏
            // Favourites start at page 1 with 10 rows; the handler then requests later pages by
            // itself.
            if (list.isEmpty()) {
                MyApp.getTcpService().getFavouriteMedia(MyApp.s_pid, 1, 10);
            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected void onPause() {
        // Pauses any video, and when TempCache.mIsVideo is set it clears the flag, pauses the
        // shared player and refreshes the audio controller's play/pause button.
        super.onPause();
        if (mVideoView != null) {
            mVideoView.pause();
        }
        if (TempCache.mIsVideo) {
            TempCache.mIsVideo = false;
            pause();
            mAduioController.updatePausePlay();
        }
    }


    /**
     * *********************************音视频播放**********************************
     **/


    public void initVideoLayout() {
        // Inflates the video player and attaches it to mVideoLayout; the video fields are null
        // until this runs, so callers check isVideoViewCreated first.
        View view = LayoutInflater.from(this).inflate(R.layout.ondemand_video_layout, null);
        mVideoViewLay = view.findViewById(R.id.ondemand_media_video_view);
        mVideoViewLay.setVisibility(View.GONE);
        mVideoView = (DemandVideoView) view.findViewById(R.id.surface_view);
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The end of a video tears down the whole video area through closeVideo.
                closeVideo();
            }
        });
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                // animationDrawable is assigned only in startPlayVideo, hence the null check;
                // playback starts only while the controller-showing flag is set, so a video closed
                // while preparing stays stopped.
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
        mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                switch (what) {
                    // Buffering start and end show and hide the waiting image and its animation,
                    // relying on startPlayVideo having set animationDrawable.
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
        mVideoController = (DemandMediaController) view.findViewById(R.id.ondemand_media_video_controller);
        mVideoController.setControllerMode(1);
        mVideoController.setOnCloseListener(new DemandMediaController.OnCloseListener() {
            @Override
            public void onClosed() {
                // Closing from the video controller clears the showing flag and hides the video
                // views as closeVideo does, but without calling stopPlayback.
                OnDemandPlayer.getInstance().setControllerShowing(false);
                mVideoView.close();
                mVideoViewLay.setVisibility(View.GONE);
                mWaitingViewImage.setVisibility(View.GONE);
                mVideoLayout.setVisibility(View.GONE);
            }
        });
        mWaitingViewImage = (ImageView) view.findViewById(R.id.ondemand_media_waiting_video_image);
        mVideoBackView = view.findViewById(R.id.ondemand_media_black);
        mVideoLayout.addView(view);
        mVideoLayout.setVisibility(View.VISIBLE);
        isVideoViewCreated = true;
    }

    /**
     * The page is loaded before audio and video are closed, so afterwards only the cartoon WebView
     * is active.
     */
    public void showCartoonDetail(String url) {
        mCartooWebView.loadUrl(url);
        closeAudio();
        closeVideo();
        mCartooWebView.setVisibility(View.VISIBLE);
    }

    public void closeCartoonDetail() {
        // Only hides the WebView; the loaded page is not cleared.
        mCartooWebView.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the shared player if it is playing, clears the showing flag and removes this
        // activity's listeners from the singleton, so it no longer calls back into this activity.
        if (OnDemandPlayer.getInstance().isPlaying()) {
            OnDemandPlayer.getInstance().stop();
        }
        OnDemandPlayer.getInstance().setControllerShowing(false);
        OnDemandPlayer.getInstance().setOnPreparedListener(null);
        OnDemandPlayer.getInstance().setOnCompletionListener(null);
    }

    public void startPlayAudio(String url, String name) {
        // Stores mode, URL and name on the shared player, shows the audio controller disabled,
        // then starts loading; onPrepared enables the controller and starts playback once the
        // source is ready.
        OnDemandPlayer.getInstance().setControllerShowing(true);
        OnDemandPlayer.getInstance().setPlayMode("音频");
        OnDemandPlayer.getInstance().setUrl(url);
        OnDemandPlayer.getInstance().setFileName(name);
        showMediaController();
        mAduioController.setFileName(name);
        mAduioController.setEnabled(false);
        OnDemandPlayer.getInstance().startPlay(url);
    }

    /**
     * Video plays in the local DemandVideoView rather than the shared player, and the waiting
     * animation runs until the view's prepared listener stops it.
     */
    public void startPlayVideo(String url, String name) {
        OnDemandPlayer.getInstance().setControllerShowing(true);
        OnDemandPlayer.getInstance().setPlayMode("视频");
        OnDemandPlayer.getInstance().setUrl(url);
        OnDemandPlayer.getInstance().setFileName(name);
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
        // The waiting image's background must be an AnimationDrawable, or this cast fails.
        animationDrawable = (AnimationDrawable) mWaitingViewImage.getBackground();
        animationDrawable.start();
    }

    public void closeAudio() {
        // close hides the audio controller, clears the showing flag and stops the shared player.
        close();
    }

    public void closeVideo() {
        // Returns at once before the first video, while the video views are still null.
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

    /**
     * These MediaPlayerControl methods forward to the OnDemandPlayer singleton, so the audio
     * controller drives the shared player.
     */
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
        // No buffering progress or audio session is reported; both methods return 0.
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
    public void onPrepared(MediaPlayer mp) {
        // Called by the shared player once the audio source is ready; if close or onCompletion
        // cleared the showing flag in the meantime, playback is not started.
        Log.e(TAG, "onPrepared");
        if (OnDemandPlayer.getInstance().isControllerShowing()) {
            showMediaController();
            mAduioController.setEnabled(true);
            mAduioController.setMediaPlayer(this);
            OnDemandPlayer.getInstance().start();
        }
    }

    public void showMediaController() {
        // Showing the controller and setting the flag are posted to the handler, so they run on a
        // later pass of the main loop; startPlayAudio already sets the flag, so checks made before
        // the post runs still see it set.
        mAduioController.setMediaPlayer(this);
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
        // Cartoons toggle: tapping the one already shown hides the WebView, while any other
        // cartoon replaces it. Other items hide the WebView and play by format, and an item that
        // is neither audio nor video format plays nothing.
        if (media.cate.equals("动画片")) {
            if (mCartooWebView.getVisibility() == View.VISIBLE && mCartooWebView.getUrl().equals(media.url)) {
                closeCartoonDetail();
            } else {
                showCartoonDetail(media.url);
            }
        } else {
            closeCartoonDetail();
            if (media.isAudioFormat()) {
                startPlayAudio(media.url, media.name);
            } else if (media.isVideoFormat()) {
                startPlayVideo(media.url, media.name);
            }
        }
    }

    @Override
    public void closeFormatMedia(DemandMedia media) {
        // Ignores its argument and stops both audio and video.
        closeAudio();
        closeVideo();
    }

    @Override
    public void closeOtherFormatMedia(DemandMedia media) {
        // Closes the kind opposite to the item's format and leaves the matching kind running.
        if (media.isAudioFormat()) {
            closeVideo();
        } else if (media.isVideoFormat()) {
            closeAudio();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // When audio ends the controller is hidden and the flag cleared, without stopping the
        // player.
        Log.e(TAG, "onCompletion");
        mAduioController.hide();
        OnDemandPlayer.getInstance().setControllerShowing(false);
    }

    /**********************************音视频播放**********************************/


    /**
     * ******************************服务器通信********************************
     **/

    public void onEventMainThread(ParentQueryMidWithIdEvent event) {
        // On success with a non-empty desc, mTag must hold at least four ;-separated fields (tags,
        // cate, name, numeric sid), or the split or parse throws. They are re-joined with the
        // subcate and format from the parsed QueryMidInfo and the static isNeedSearchMid flag into
        // the play command sent for the toy id stored for MyApp.s_pid. Example: "a;b;c;7" becomes
        // "a;b;c;7;" plus subcate, format and the flag, each after its own ";".
        if (event.mEid == 0) {
            if (!TextUtils.isEmpty(event.mDesc)) {
                String[] split = event.mTag.split(";");
                String tags = split[0];
                String cate = split[1];
                String name = split[2];
                int sid = Integer.parseInt(split[3]);

                String demandToyid = Pref.getCurrentToyidWithPid(this, MyApp.s_pid);
                Gson gson = new Gson();
                Type queryMid_Type = new TypeToken<QueryMidInfo>() {
                }.getType();
                QueryMidInfo queryInfo = gson.fromJson(event.mDesc, queryMid_Type);
                String mSubcate = queryInfo.getSubcate();
                String mFormat = queryInfo.getFormat();
                boolean isSearchMid = QueryMidInfo.isNeedSearchMid;
                MyApp.getTcpService().sendControlCmd(MyApp.s_pid, demandToyid, "play", tags + ";" + cate + ";" + name + ";" + sid + ";" + mSubcate + ";" + mFormat + ";" + isSearchMid);
                MyApp.getTcpService().sendOnDemandEvent(MyApp.s_pid, sid, Pref.getCurrentToyidWithPid(MyApp.s_pid));
            }
        } else {
            // Any non-zero eid shows a failure toast; an eid of 0 with an empty desc does nothing.
            CToast.showCustomToast(RecreationCategoryActivity.this, "点播失败");
        }
    }

    public void onEventMainThread(ParentGetSearchMediaEvent event) {
        // Handles every getSearchMedia response, from a filter change, paging or a search; the
        // page field overwrites currentPage, and only a page-1 response hides the loading view.
        DLog.p(TAG, "ParentGetSearchMediaEvent");
        JSONArray msg_flow = null;
        try {
            JSONObject descJson = new JSONObject(event.mDesc);
            msg_flow = descJson.getJSONArray("data");
            currentPage = descJson.getInt("page");
            if (currentPage == 1) {
                loading.setVisibility(View.GONE);
                categoryListview.setVisibility(View.VISIBLE);
                animationDrawableLoading.stop();
            }
            // An empty page marks the end of paging or, in search mode, reports no results; either
            // way the list is left unchanged.
            if (msg_flow.length() == 0) {
                if (!isSearch) {
                    isLastPage = true;
                    CToast.showCustomToast(getApplicationContext(), "已经全部加载完毕！");
                } else {
                    CToast.showCustomToast(getApplicationContext(), "抱歉，您搜索的内容暂时没有！");
                }
                return;
            }
            // Search results replace the list instead of extending it, and since isSearch also
            // blocks scroll paging, one 40-row page is all a search shows.
            if (isSearch) {
                list.clear();
            }
        } catch (JSONException e1) {
            // Malformed JSON or a missing data or page field drops the response without touching
            // the list.
            e1.printStackTrace();
            return;
        }
        //解析Json
        Log.e(TAG, event.mDesc);
        Gson gson = new Gson();
        Type type = new TypeToken<List<DemandMedia>>() {
        }.getType();
        // Reached only when the desc was parsed, so msg_flow is set here.
        List<DemandMedia> jsonList = gson.fromJson(msg_flow.toString(), type);
        list.addAll(jsonList);
        // After search results arrive the filter resets to 全部, matching the "%" wildcard the
        // search used.
        if (isSearch) {
            currentCateTwo = 0;
            tv.setText("全部");
        }
        categoryAdapter.notifyDataSetChanged();
    }

    public void onEventMainThread(ParentSendFavouriteClickEvent event) {
        // The first _-separated field of mTag is the row index into list, and that item's
        // isfavourite before flipping decides which toast appears.
        String[] tagArray = event.mTag.split("_");
        int position = Integer.parseInt(tagArray[0]);
        DemandMedia demandMedia = list.get(position);
        if (event.mEid == 0) {
            if (demandMedia.isfavourite == 0) {
                CToast.showCustomToast(getApplicationContext(), "收藏成功");
            } else {
                // On the favourites screen an unfavourited item is removed at once, and the empty
                // label replaces the list if it was the last one; the flip below still changes the
                // removed object.
                if (pos == 5) {
                    list.remove(position);
                    if (list.size() == 0) {
                        favoritelistemptylabel.setVisibility(View.VISIBLE);
                        categoryListview.setVisibility(View.GONE);
                    }
                    categoryAdapter.notifyDataSetChanged();
                }
                CToast.showCustomToast(getApplicationContext(), "取消收藏成功");
            }
            // The flag is flipped only on success, so a failed request leaves the row as it was.
            demandMedia.isfavourite = (demandMedia.isfavourite == 0) ? 1 : 0;
            categoryAdapter.notifyDataSetChanged();
        } else {
            if (demandMedia.isfavourite == 0) {
                CToast.showCustomToast(getApplicationContext(), "收藏失败");
            } else {
                CToast.showCustomToast(getApplicationContext(), "取消收藏失败");
            }
        }
    }

    public void onEventMainThread(ParentSendControlcmdEvent event) {
        // Reports whether a sendControlCmd request went through.
        if (event.mEid == 0) {
            CToast.showCustomToast(getApplicationContext(), "点播已发送");
        } else {
            CToast.showCustomToast(getApplicationContext(), "发送点播失败 ");
        }
    }

    public void onEventMainThread(ParentGetSubCategoryListEvent event) {
        // The data object is keyed by type name, and the array under the current type follows the
        // 全部 entry: type X with ["a","b"] gives ["全部X","a","b"]. A missing array leaves only the
        // first entry, and a parse failure leaves cateList untouched.
        DLog.p(TAG, "ParentGetSubCategoryListEvent");
        JSONObject descJson = null;
        JSONObject cateJson = null;
        try {
            descJson = new JSONObject(event.mDesc);
            cateJson = descJson.getJSONObject("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (descJson != null && cateJson != null) {
            cateList.clear();
            JSONArray cateArray = cateJson.optJSONArray(DemandMedia.MEDIA_TYPE[pos]);

            cateList.add("全部" + DemandMedia.MEDIA_TYPE[pos]);

            for (int i = 0; cateArray != null && i < cateArray.length(); i++) {
                try {
                    cateList.add(cateArray.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            //在获取到数据后如果点播有关键词，就匹配
            if (!TextUtils.isEmpty(mKewWord)) {
                // Only an exact name match changes the selection, so the popup highlight and later
                // paging follow the keyword; otherwise currentCateTwo keeps its value.
                int index = cateList.indexOf(mKewWord);
                if (index != -1) {//存在关键词
                    currentCateTwo = index;
                }
            }
        }
    }

    public void onEventMainThread(ParentGetFavouriteMediaEvent event) {
        // Fetches favourites page after page: each non-empty response appends its rows and at once
        // requests the next page, and the first empty page sets isLastPage and ends the chain.
        // Example: 10 rows on pages 1 and 2 and none on page 3 leave 20 items after three
        // requests.
        DLog.p(TAG, "ParentGetFavouriteMediaEvent");
        loading.setVisibility(View.GONE);
        categoryListview.setVisibility(View.VISIBLE);
        animationDrawableLoading.stop();
        JSONArray msg_flow = null;
        JSONObject descJson = null;
        try {
            descJson = new JSONObject(event.mDesc);
            msg_flow = descJson.getJSONArray("data");
            currentPage = descJson.getInt("page");
            if (msg_flow.length() == 0) {
                isLastPage = true;
            }
        } catch (JSONException e) {
            // If the desc or its data array cannot be read, the block below is skipped and no
            // further page is requested.
            e.printStackTrace();
        }

        if (descJson != null && msg_flow != null) {
            //解析Json
            Log.e(TAG, event.mDesc);
            Gson gson = new Gson();
            Type type = new TypeToken<List<DemandMedia>>() {
            }.getType();
            List<DemandMedia> jsonList = gson.fromJson(msg_flow.toString(), type);
            list.addAll(jsonList);
            // The empty label appears only when no favourites were collected at all.
            if (list.size() == 0) {
                favoritelistemptylabel.setVisibility(View.VISIBLE);
                categoryListview.setVisibility(View.GONE);
            }
            if (!isLastPage) {
                MyApp.getTcpService().getFavouriteMedia(MyApp.s_pid, ++currentPage, 10);
            }
            categoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The desc is either an error object with eid or an array of parents, and only the array is
     * processed: for the entry whose pid equals MyApp.s_pid, a play right, if present, is copied
     * into TempCache.s_play.
     */
    public void onEventMainThread(ParentGetParentsListEvent event) {
        try {
            //能解析出eid说明返回的是错误，否则返回的是家长列表
            JSONObject ret = new JSONObject(event.mDesc);
            // Parsing succeeds only for the error form; for an array the JSONException sends
            // control into the catch block, which does the real work.
            ret.getInt("eid");
        } catch (JSONException e) {
            try {
                JSONArray jsonArray = new JSONArray(event.mDesc);
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ParentInfo parentInfo = new ParentInfo();
                    parentInfo.pid = jsonObject.getInt("pid");
                    // Each entry needs a rights object; a missing one throws and the remaining
                    // entries are skipped.
                    JSONObject jsonRight = jsonObject.getJSONObject("rights");
                    if (parentInfo.pid == MyApp.s_pid) {
                        if (jsonRight.has("play")) {
                            TempCache.s_play = jsonRight.getBoolean("play");
                        }
                    }
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public void onEventMainThread(ConnectErrorEvent event) {
        // Connection errors and disconnects replace the loading view with the no-network view,
        // while timeouts and not-logged-in errors show the list as it is; all four call the base
        // handler first.
        super.onEventMainThread(event);
        loading.setVisibility(View.GONE);
        noNet.setVisibility(View.VISIBLE);
        animationDrawableLoading.stop();
    }

    @Override
    public void onEventMainThread(CommuTimeoutEvent event) {
        super.onEventMainThread(event);
        loading.setVisibility(View.GONE);
        categoryListview.setVisibility(View.VISIBLE);
        animationDrawableLoading.stop();
    }

    @Override
    public void onEventMainThread(CommuNotLoginEvent event) {
        super.onEventMainThread(event);
        loading.setVisibility(View.GONE);
        categoryListview.setVisibility(View.VISIBLE);
        animationDrawableLoading.stop();
    }

    @Override
    public void onEventMainThread(DisconnectEvent event) {
        super.onEventMainThread(event);
        loading.setVisibility(View.GONE);
        noNet.setVisibility(View.VISIBLE);
        animationDrawableLoading.stop();
    }

    /**********************************服务器通信********************************/


    /**
     * ******************************音视频布局********************************
     **/
    DemandMediaController mAduioController;
    /**
     * Video controller from initVideoLayout; it and the video views below stay null until the
     * first video is played.
     */
    DemandMediaController mVideoController;
    ImageView mWaitingViewImage;
    DemandVideoView mVideoView;
    View mVideoViewLay;
    View mVideoBackView;
    LinearLayout mVideoLayout;
    WebView mCartooWebView;
    /**
     * Set by initVideoLayout and never reset, so the video layout is inflated at most once per
     * activity.
     */
    boolean isVideoViewCreated;

    /*********************************音视频布局********************************/
}
