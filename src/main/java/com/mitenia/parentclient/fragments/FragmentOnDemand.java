/*
 * Hosts the on-demand tab screen: it gives the base tab fragment four child pages, inserts a
 * search title bar above them, and plays whatever media is passed to startPlayMedia. Audio runs on
 * the shared OnDemandPlayer singleton, whose prepared and completion callbacks come back to this
 * fragment, and the audio controller drives that player through the MediaPlayerControl methods
 * here, each of which forwards to the singleton. Video uses its own inflated layout with a video
 * view and controller, built on the first video play and tracked by isVideoViewCreated, while
 * cartoon items open in a WebView instead. The singleton's controller-showing flag is the shared
 * state that decides whether a prepared audio or video stream is actually started.
 */
package com.mitenia.parentclient.fragments;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.adapter.SectionsPagerAdapter;
import com.mitenia.parentclient.entry.DemandMedia;
import com.mitenia.parentclient.util.OnDemandPlayer;
import com.mitenia.parentclient.widget.DemandMediaController;
import com.mitenia.parentclient.widget.DemandVideoView;
import com.mitenia.parentclient.widget.OnDemandMediaControl;
import com.mitenia.parentclient.widget.SearchTitleView;

/**
 * File descripition:   点播  TabFragment
 */

public class FragmentOnDemand extends TabFragment
        implements DemandMediaController.MediaPlayerControl,MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, OnDemandMediaControl
{
    private static final String TITLE = "点播";
    private static final String TAG = "FragmentOnDemand";
    /**
     * Tab positions in pager order; they index TEXTVIEW_ARRAY and FRAGMENT_ARRAY and are used with
     * the pager id to build the child fragment tags.
     */
    private static final int TAB_INDEXS_CHOSEN       = 0; // 精选
    private static final int TAB_INDEXS_RANK         = 1; // 排行
    private static final int TAB_INDEXS_CATEGORY     = 2; // 分类
    private static final int TAB_INDEXS_FAVOURITE    = 3; // 收藏

    /**
     * Kept parallel with FRAGMENT_ARRAY, so entry i here labels the fragment class at entry i
     * there.
     */
    private static final String TEXTVIEW_ARRAY[] =
            { "精选", "排行", "分类", "收藏"};
    private static final Class FRAGMENT_ARRAY[] = {
            SubFragDemandChosen.class,
            SubFragDemandRank.class ,
            SubFragDemandCategory.class,
            SubFragDemandFavorite.class
    };

    DemandMediaController mAduioController;
    DemandMediaController mVideoController;
    View mVideoViewLay;
    View mVideoBackView;
    LinearLayout mVideoLayout;
    ImageView mWaitingViewImage;

    DemandVideoView mVideoView;
    WebView mCartooWebView;

    /**
     * Bound to the looper of the thread that creates the fragment; showMediaController posts to
     * it, so the controller is shown after the current work on that thread finishes.
     */
    Handler handler = new Handler();// 创建一个handler对象
    /**
     * The video views only exist after initVideoLayout sets this to true; onStop resets it, so the
     * next startPlayVideo inflates a fresh video layout.
     */
    boolean isVideoViewCreated ;  // 视频播放控制界面是否创建
    private AnimationDrawable animationDrawable;  // 视频缓冲旋转动画

    ViewGroup rootView;     SearchTitleView searchTitleView;
    /**
     * Kept so initVideoLayout can remove the layout it added earlier before adding a new one,
     * which keeps repeated calls from stacking video layouts.
     */
    private View mInflatedVideoLayout;  // 当前已添加的视频播放布局

    @Override
    public void setUpTabFragments() {
        // Fills the inherited fields the base TabFragment reads for its tab labels, child fragment
        // classes, title and content layout.
        this.textview_array = TEXTVIEW_ARRAY;
        this.fragmentArray = FRAGMENT_ARRAY;
        this.title = TITLE;
        this.layoutId = R.layout.fragment_ondemand;
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e(TAG, "onStop");
        // Audio and video both stop when the fragment leaves the screen, and clearing the flag
        // forces a rebuild of the video layout on the next video play.
        closeAudio();
        closeVideo();
        isVideoViewCreated = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // 如果退出是的视频播放了关闭
        if( OnDemandPlayer.getInstance().isPlaying()) {
            OnDemandPlayer.getInstance().stop();
        }
        OnDemandPlayer.getInstance().setControllerShowing(false);
        OnDemandPlayer.getInstance().setOnPreparedListener(null);
        OnDemandPlayer.getInstance().setOnCompletionListener(null);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Cast to ViewGroup so the search bar can be inserted below as the second child, at index
        // 1.
        rootView = (ViewGroup) super.onCreateView( inflater, container, savedInstanceState );
        Log.e(TAG, "onCreateView");

        searchTitleView = new SearchTitleView( getActivity() );  // 生成搜索标题栏
        searchTitleView.setState(SearchTitleView.STATE_TITLE);
        searchTitleView.setTitle(TITLE);

        // 过滤
        searchTitleView.setOnFilterListener(new SearchTitleView.onFilterListener() {
            @Override
            public void onFilter(String category)
            {
                // 更新当前tabfragment
                DemandFilterable demandFragment = (DemandFilterable) getChildFragmentManager().findFragmentByTag(
                    SectionsPagerAdapter.getFragmentName(mPager.getId(), currentIndex));
                // The current page is found by the tag SectionsPagerAdapter builds from the pager
                // id and currentIndex, and it must implement DemandFilterable or the cast throws.
                demandFragment.filter(category );
            }
        });

        // 关闭搜索栏
        searchTitleView.setOnCloseListener(new SearchTitleView.onCloseListener() {
            // Closing search returns the category page to normal page mode, whichever tab is
            // current.
            @Override
            public void onClose()
            {
                // 记录当前搜索状态
                ((SubFragDemandCategory) getChildFragmentManager().findFragmentByTag(
                        SectionsPagerAdapter.getFragmentName(mPager.getId(), TAB_INDEXS_CATEGORY )))
                        .setPageMode(SubFragDemandCategory.PAGE_MODE_NORMOL);
            }
        });

        // 进行搜索
        searchTitleView.setOnSearchListener(new SearchTitleView.onSearchListener() {
            // Every search goes to the category page, whichever tab is shown, with text and
            // category passed in that page's search(text, category) order.
            @Override
            public void onSearch(String category, String text) {
                ((SubFragDemandCategory) getChildFragmentManager().findFragmentByTag(
                        SectionsPagerAdapter.getFragmentName(mPager.getId(), TAB_INDEXS_CATEGORY )))
                        .search(text, category);
            }
        });

        rootView.addView( searchTitleView , 1 );

        // TAB  改变
        setOnTabChangeListener(new TabHost.OnTabChangeListener()
        {
            @Override
            public void onTabChanged(String s)
            {
                // The soft keyboard is hidden only when some view holds focus, since its window
                // token is needed.
                View focusView = getActivity().getCurrentFocus();
                if (focusView != null) {
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).
                        hideSoftInputFromWindow(focusView.getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                }

                // 重置过滤器
                searchTitleView.refreshFilterPop();

                int index = getTabIndex( s);

                refreshSearchTitleView( index );

                // Filter icon per tab: rank hides it; category hides it in normal page mode and
                // otherwise shows it and resets the filter to 全部; chosen and favourite show it and
                // reset to 全部. Example: switching to index 0 calls filter("全部") on the chosen
                // page.
                if( index == TAB_INDEXS_RANK) {
                    setFilterVisible( false) ;
                } else if( index == TAB_INDEXS_CATEGORY) {

                    // 如果是搜索模式 ，不要显示过滤的图标
                    if( ((SubFragDemandCategory) getChildFragmentManager().findFragmentByTag(
                            SectionsPagerAdapter.getFragmentName(mPager.getId(), TAB_INDEXS_CATEGORY )))
                            .getPageMode() == SubFragDemandCategory.PAGE_MODE_NORMOL) {
                        setFilterVisible( false) ;
                    } else {
                        setFilterVisible( true);
                        // 重置分类的过滤
                        ((DemandFilterable) getChildFragmentManager().findFragmentByTag(
                                SectionsPagerAdapter.getFragmentName(mPager.getId(), index))).filter("全部");
                    }

                    // For the category tab, this replaces the title state that
                    // refreshSearchTitleView just set with search state.
                    if ( searchTitleView != null) {
                        searchTitleView.setState(SearchTitleView.STATE_SEARCH);
			}
                } else {
                    setFilterVisible( true);
                    // 重置其他tab的过滤
                    ((DemandFilterable) getChildFragmentManager().findFragmentByTag(
                            SectionsPagerAdapter.getFragmentName(mPager.getId(), index))).filter("全部");
                }
            }
        });

        // 初始化点播音频的播放器
        OnDemandPlayer.getInstance().setOnPreparedListener( this);
        // Registers this fragment for the singleton's audio callbacks; onDetach clears both
        // registrations.
        OnDemandPlayer.getInstance().setOnCompletionListener(this);

        // 音频播放的UI
        mAduioController = (DemandMediaController) root.findViewById(R.id.ondemand_media_audio_controller);
        // The audio controller uses mode 0, and the video controller in initVideoLayout uses mode
        // 1.
        mAduioController.setControllerMode(0);
        mAduioController.setMediaPlayer( this);

        // 音频和视频的显示界面， 动态将视频播放的布局加载进来
        mVideoLayout = (LinearLayout) rootView.findViewById(R.id.ondemand_media_video_layout);
        // Kept hidden until initVideoLayout adds the video layout and shows it.
        mVideoLayout.setVisibility(View.GONE);

        // 动漫片的播放界面
        mCartooWebView = (WebView) rootView.findViewById(R.id.ondemand_media_cartoon_webview) ;

        return rootView;
    }

    // 初始化视频播放的布局
    public void initVideoLayout()
    {
        // Inflated with no parent; it only gets one when it is added to mVideoLayout at the end of
        // this method.
        View videoLayout = LayoutInflater.from( getActivity()).inflate(
                R.layout.ondemand_video_layout, null);

        mVideoViewLay = videoLayout.findViewById(R.id.ondemand_media_video_view);
        mVideoViewLay.setVisibility(View.GONE);

        mVideoView = (DemandVideoView) videoLayout.findViewById(R.id.surface_view);

        // 视频播放完成后自动关闭
        mVideoView.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // A finished video closes the whole video UI, and closeVideo also clears the
                // controller-showing flag.
                closeVideo();
            }
        });

        // 视频准备好后开始播放
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp)
            {

                // 等待停止
                if( animationDrawable != null)
                    animationDrawable.stop();

                // Starts only if the flag is still set, so a video closed while buffering is never
                // started after it finishes preparing.
                if( OnDemandPlayer.getInstance().isControllerShowing())
                {
                    mWaitingViewImage.setVisibility(View.GONE);
                    mVideoBackView.setVisibility(View.GONE);
                    mVideoView.setVisibility(View.VISIBLE);
                    mVideoView.start();
                }
            }
        });

        // 设置媒体描述控制器
        mVideoController = (DemandMediaController)videoLayout.findViewById(R.id.ondemand_media_video_controller);
        mVideoController.setControllerMode(1);
        mVideoController.setOnCloseListener(new DemandMediaController.OnCloseListener() {
            @Override
            public void onClosed() {
                // Clearing the flag first keeps a pending onPrepared from starting the video after
                // the user closes it.
                OnDemandPlayer.getInstance().setControllerShowing(false);
                mVideoView.close();
                mVideoViewLay.setVisibility(View.GONE);
                mWaitingViewImage.setVisibility(View.GONE);
                mVideoLayout.setVisibility(View.GONE);
            }
        });

        // The prepared callback above reads mWaitingViewImage and mVideoBackView, so both must be
        // assigned here before any video is prepared.
        mWaitingViewImage = (ImageView) videoLayout.findViewById(R.id.ondemand_media_waiting_video_image);

        mVideoBackView = videoLayout.findViewById(R.id.ondemand_media_black);

        // The inflated layout is added as a child here, replacing any layout added by an earlier
        // call.
        if (mInflatedVideoLayout != null) {
            mVideoLayout.removeView(mInflatedVideoLayout);
        }
        mInflatedVideoLayout = videoLayout;
        mVideoLayout.addView( videoLayout);
        mVideoLayout.setVisibility(View.VISIBLE);

        // From here on, startPlayVideo reuses these views and closeVideo may act on them.
        isVideoViewCreated = true;
    }

    // 根据tab刷新搜索栏状态
    public void refreshSearchTitleView( int index )
    {
        // Only the category tab gets the full title state; every other index, including unknown
        // ones, gets the simple title.
        if(TAB_INDEXS_CATEGORY == index)
            searchTitleView.setState(SearchTitleView.STATE_TITLE);
        else
            searchTitleView.setState(SearchTitleView.STATE_SIMPLE_TITLE);
    }

    public void setFilterVisible(boolean visible)
    {
        if ( searchTitleView != null) {
            searchTitleView.setFilterVisible(visible);
        }
    }

    public void showCartoonDetail(String url)
    {
        // Audio and video are stopped so only the cartoon page plays once the web view is shown.
        mCartooWebView.loadUrl( url);
        closeAudio();
        closeVideo();
        mCartooWebView.setVisibility(View.VISIBLE);
    }

    public void closeCartoonDetail()
    {
        mCartooWebView.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");

        // Restores the bar state for the current tab, and for the category tab switches it to
        // search state, as onTabChanged does.
        refreshSearchTitleView( currentIndex );

        // 动漫设置为搜索模式
        if( currentIndex == TAB_INDEXS_CATEGORY) {
            searchTitleView.setState( SearchTitleView.STATE_SEARCH);
        }
    }

    /**
     * 开始播放音频
     * @param url
     * @param fileName
     */
    public void startPlayAudio( String url, String fileName )
    {
        // Play state is stored in the singleton first, and the controller stays disabled until
        // onPrepared enables it and calls start.
        OnDemandPlayer.getInstance().setControllerShowing(true);
        OnDemandPlayer.getInstance().setPlayMode( "音频");
        OnDemandPlayer.getInstance().setUrl(url);
        OnDemandPlayer.getInstance().setFileName( fileName );

        showMediaController();

        mAduioController.setFileName( fileName);
        mAduioController.setEnabled(false);

        OnDemandPlayer.getInstance().startPlay( url );
    }

    /**
     * 开始播放视频
     * @param url
     * @param fileName
     */
    public void startPlayVideo( String url, String fileName )
    {
        OnDemandPlayer.getInstance().setControllerShowing(true);
        OnDemandPlayer.getInstance().setPlayMode("视频");
        OnDemandPlayer.getInstance().setUrl(url);
        OnDemandPlayer.getInstance().setFileName( fileName );

        // Builds the video layout lazily on the first video play, or again after onStop has reset
        // the flag.
        if( !isVideoViewCreated ) {
            initVideoLayout();
        }

        // The video view plays the url itself, while the singleton only gets the url, name and
        // mode set above.
        mVideoView.setVideoPath( url );
        mVideoView.setMediaController( mVideoController );

        mVideoBackView.setVisibility( View.VISIBLE );

        mVideoLayout.setVisibility( View.VISIBLE);
        mVideoViewLay.setVisibility(View.VISIBLE );

        mWaitingViewImage.setVisibility( View.VISIBLE);
        mVideoView.setVisibility(View.VISIBLE);
        // The waiting image's background must be an AnimationDrawable; its spin stops in the video
        // view's onPrepared.
        animationDrawable = (AnimationDrawable) mWaitingViewImage.getBackground();
        animationDrawable.start();
    }

    /**
     * 关闭音频播放
     */
    public void closeAudio()
    {
        // Closing audio is the same as close(), which the controller interface also calls.
        close();
    }

    /**
     * 关闭视频播放
     */
    public void closeVideo()
    {
        // Returns early before any video layout is built, since the views used below are only
        // assigned in initVideoLayout.
        if(!isVideoViewCreated)
            return;

        OnDemandPlayer.getInstance().setControllerShowing(false);
        mVideoView.stopPlayback() ;
        mVideoView.close();

        mVideoViewLay.setVisibility(View.GONE);
        mWaitingViewImage.setVisibility( View.GONE);
        mVideoLayout.setVisibility(View.GONE);
    }

    @Override
    public void start()
    {
        // These MediaPlayerControl methods let the audio controller drive the shared singleton
        // player.
        OnDemandPlayer.getInstance().start();
    }

    @Override
    public void pause()
    {
        OnDemandPlayer.getInstance().pause();
    }

    @Override
    public int getDuration()
    {
        return OnDemandPlayer.getInstance().getDuration();
    }

    @Override
    public int getCurrentPosition()
    {
        return  OnDemandPlayer.getInstance().getCurrentPosition();
    }

    @Override
    public void seekTo(int pos)
    {
        OnDemandPlayer.getInstance().seekTo(pos);
    }

    @Override
    public boolean isPlaying()
    {
        return OnDemandPlayer.getInstance().isPlaying();
    }

    @Override
    public int getBufferPercentage()
    {
        // Buffer percentage and audio session id are both reported as 0.
        return 0;
    }

    @Override
    public int getAudioSessionId()
    {
        return 0;
    }

    /**
     * 关闭音频播放和控制界面
     */
    @Override
    public void close()
    {
        // Hides the controller and clears the flag before stopping, so a prepare still in progress
        // is not started afterwards.
        mAduioController.hide();
        OnDemandPlayer.getInstance().setControllerShowing(false);
        OnDemandPlayer.getInstance().stop();
    }

    @Override
    public void onPrepared(MediaPlayer mp)
    {
        // Called for the singleton audio player; if close cleared the flag while it was preparing,
        // nothing is shown or started.
        Log.e(TAG, "onPrepared");

        // 显示音乐听画面
        if( OnDemandPlayer.getInstance().isControllerShowing())
        {
            showMediaController();
            mAduioController.setEnabled(true);
            // 在播放的过程中 ，重新connect
            mAduioController.setMediaPlayer(this);
            OnDemandPlayer.getInstance().start();
        }
    }

    /**
     * 显示控制界面
     */
    public void showMediaController()
    {
        // The media player is linked at once, but show() is posted to the handler, and the flag is
        // set again when the post runs.
        mAduioController.setMediaPlayer(this);
        handler.post(new Runnable() {
            @Override
            public void run() {
                mAduioController.show();
                OnDemandPlayer.getInstance().setControllerShowing(true);
            }
        });
    }

    /**
     * 打开媒体播放
     * @param media
     */
    @Override
    public void startPlayMedia(DemandMedia media)
    {
        // For 动画片, clicking the url the visible web view already shows hides it, and any other url
        // loads and shows it; other categories close the web view and play audio or video, and a
        // media of neither format does nothing.
        if(media.cate.equals("动画片")) {

            //如果url相同，重复点击动漫，只隐藏webview，不关闭界面
            if (mCartooWebView.getVisibility() == View.VISIBLE &&
                    mCartooWebView.getUrl().equals(media.url)) {
                closeCartoonDetail();
            } else {
                showCartoonDetail(media.url);
            }

        } else {
            // 打开其他音乐播放的时候先关闭动漫界面
            closeCartoonDetail();

            if (media.isAudioFormat()) {
                startPlayAudio(media.url, media.name);
            } else if (media.isVideoFormat()) {
                startPlayVideo(media.url, media.name );
            }
        }
    }

    /**
     * 关闭音视频
     * @param media
     */
    @Override
    public void closeFormatMedia(DemandMedia media)
    {
        // Closes both audio and video, whatever media is passed.
        closeAudio();
        closeVideo();
    }

    /**
     * 关闭另一种格式的播放
     * @param media
     */
    @Override
    public void closeOtherFormatMedia(DemandMedia media)
    {
        // Closes only the player of the other kind, so starting audio stops video and starting
        // video stops audio; a media of neither format leaves both as they are.
        if( media.isAudioFormat()) {
            closeVideo();
        } else if( media.isVideoFormat()) {
            closeAudio();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp)
    {
        Log.e(TAG, "onCompletion");
        // On audio completion the controller is hidden and the flag cleared, but stop is not
        // called on the singleton.
        mAduioController.hide();
        OnDemandPlayer.getInstance().setControllerShowing(false);
    }
}
