/*
 * Hosts a tabbed pager of child fragments built from the launch arguments, and plays audio or
 * video picked from those lists through the shared OnDemandPlayer. onCreateView reads the
 * arguments and builds one child per tab title according to adapterType, then adds a custom tab
 * view for each title. onViewCreated links the pager and the tabs, and it starts a preview if a
 * play URL was passed, asking first when only Wi-Fi previews are allowed. A click on a list item
 * goes through onItemClick to onMediaPreview, which stops, switches or starts playback through
 * startPlayAudio or startPlayVideo. preMedia holds the last clicked item, and close(),
 * closeVideo(), the video close listener and onCompletion each clear its isPlaying flag and
 * refresh the list fragments.
 */
package com.mitenia.parentclient.activity

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.view.ViewPager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.mitenia.parentclient.R
import com.mitenia.parentclient.adapter.CollectionPageAdapter
import com.mitenia.parentclient.base.MyApp
import com.mitenia.parentclient.base.SubscriberFragment
import com.mitenia.parentclient.entry.DemandMedia
import com.mitenia.parentclient.fragments.MathInfoFragment
import com.mitenia.parentclient.fragments.RecycleListFragment
import com.mitenia.parentclient.util.OnDemandPlayer
import com.mitenia.parentclient.util.Pref
import com.mitenia.parentclient.util.StatusBarUtil
import com.mitenia.parentclient.util.Utils
import com.mitenia.parentclient.util.hide
import com.mitenia.parentclient.util.hideForGone
import com.mitenia.parentclient.util.show
import com.mitenia.parentclient.widget.DemandMediaController
import com.mitenia.parentclient.widget.DemandVideoView

/**
 * Serves as item listener for its RecycleListFragment children, as the MediaPlayerControl behind
 * the audio controller, and as the prepared and completion listener on the OnDemandPlayer
 * singleton from onCreateView until onDestroy.
 */
class LearnKnowledgeFragment : SubscriberFragment(), RecycleListFragment.RecycleListItemListener,DemandMediaController.MediaPlayerControl ,MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener ,View.OnClickListener{

    private var backBeforeAct: ImageView? = null
    private var tab: TabLayout? = null
    private var viewPager: ViewPager? = null

    private var adapter: CollectionPageAdapter? = null
    /**
     * Item last passed to onItemClick; the list rows render its isPlaying flag, so every close
     * path resets that flag on this object and refreshes the lists.
     */
    private var preMedia: DemandMedia? = null
    /**
     * One child per tab title, in title order; the pager adapter and the flag-clearing loops walk
     * it by position.
     */
    private var fragments: MutableList<Fragment>? = null
    private var pagerFragmentManager: FragmentManager? = null
    /**
     * Page shown first; it stays 0 unless findCurrentItem matches intentSubcate for the
     * enlightenment or popstar types.
     */
    private var currentItem: Int = 0

    private var topbgId: Int = 0
    private var topBg: RelativeLayout? = null
    private var viewstub: FrameLayout? = null
    private val proportion = 2.5475113f

    /**
     * Chooses which children are built; an unrecognised value leaves fragments empty while a tab
     * is still added for each title.
     */
    private var adapterType: String? = null
    /**
     * Taken from the waiting image's background in startPlayVideo; the video prepared and
     * buffering callbacks start and stop it.
     */
    private var animationDrawable: AnimationDrawable? = null
    private var mVideoBlackView: View? = null

    private var mVideoView: DemandVideoView? = null
    private var mVideoLayout: LinearLayout? = null
    private var mVideoViewLay: View? = null

    private var mAduioController: DemandMediaController? = null
    private var mVideoController: DemandMediaController? = null

    private var mWaitingViewImage: ImageView? = null
    /**
     * Ensures initVideoLayout inflates and attaches the video views only once; closeVideo returns
     * at once while it is false.
     */
    private var isVideoViewCreated: Boolean = false

    private var format: String? = null
    /**
     * Play URL from the arguments; null or empty skips the automatic preview in onViewCreated.
     */
    private var url: String? = null
    private var intentSubcate: String? = null
    private var currentCanPlayFrag:RecycleListFragment?=null

    /**
     * Number of tabs and of children, taken from the tabtitles argument.
     */
    private var titleLength: Int = 0
    private var titles: Array<String>? = null

    /**
     * Reads every launch argument, so onViewCreated can later use fragments, url and format;
     * arguments and tabtitles are required here, and both newInstance factories set them.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_general_appbarlayout, container, false)
        tab = view.findViewById<View>(R.id.general_top_tab) as TabLayout
        viewstub = view.findViewById<FrameLayout>(R.id.statusBarTintView)
        topBg = view.findViewById<RelativeLayout>(R.id.top_bg)

        StatusBarUtil.darkMode(this@LearnKnowledgeFragment.activity, false, Utils.getColor(context, R.color.tran_white), 0)
        titles = arguments!!.getStringArray("tabtitles")
        titleLength = titles!!.size
        topbgId = arguments!!.getInt("topBg")
        adapterType = arguments!!.getString("adapterType")
        intentSubcate = arguments!!.getString("intentsubcate")
        url = arguments!!.getString("playurl")
        format = arguments!!.getString("playformat")


        topBg!!.setBackgroundResource(topbgId)
        // The header is at least as tall as the status bar, so its background reaches under it.
        topBg!!.minimumHeight = StatusBarUtil.getStatusBarHeight(activity)
        // Five or more titles make the tab strip scroll; four or fewer keep its default mode.
        if(titles!!.size>=5){tab!!.setTabMode(TabLayout.MODE_SCROLLABLE)}
        viewPager = view.findViewById<View>(R.id.viewpager) as ViewPager

        // Registers this fragment on the shared player; onDestroy clears both listeners again.
        OnDemandPlayer.getInstance().setOnPreparedListener(this)
        OnDemandPlayer.getInstance().setOnCompletionListener(this)
        mAduioController = view.findViewById<DemandMediaController>(R.id.ondemand_media_audio_controller)
        // Mode 0 is used for the audio controller and mode 1 for the video controller in
        // initVideoLayout.
        mAduioController!!.setControllerMode(0)
        mAduioController!!.setMediaPlayer(this)

        mVideoLayout = view.findViewById<LinearLayout>(R.id.ondemand_media_video_layout)
        // The video area starts gone and is shown only by initVideoLayout or startPlayVideo.
        if (mVideoLayout != null) {
            mVideoLayout!!.hideForGone()        }

        fragments = java.util.ArrayList()

        // Each list branch also registers this fragment as item listener, so row clicks reach
        // onItemClick.
        when (adapterType) {
            "collection" ->{
                for (i in 0 until titleLength!!){
                    var fragment = RecycleListFragment.newInstance(i,adapterType!!)
                    fragment.setRecycleListItemListener(this@LearnKnowledgeFragment)
                    fragments!!.add(fragment)
                }
            }
            "pressioncourse"->{
                // Each info tab takes the subcategory at its own index, so this array needs at
                // least titleLength entries or array[i] throws.
                val array = Utils.getStringArray(context, R.array.presession_course_tab_subcate)
                for (i in 0 until titleLength!!) {
                    val infoFragment = MathInfoFragment.newInstance(array[i])
                    fragments!!.add(infoFragment)
                }
            }
            "enlightenmentknowledge"->{
                for (i in 0 until titleLength!!){
                    var fragment = RecycleListFragment.newInstance(i,adapterType!!)
                    fragment.setRecycleListItemListener(this@LearnKnowledgeFragment)
                    fragments!!.add(fragment)
                }
                // Opens on the tab whose subcategory equals intentSubcate: with an array [a, b, c]
                // and intentSubcate b, currentItem becomes 1.
                currentItem = findCurrentItem(R.array.enlightenment_knowledge_tab_subcate)
            }
            "popularpopstar"->{
                for (i in 0 until titleLength!!){
                    var fragment = RecycleListFragment.newInstance(i,adapterType!!)
                    fragment.setRecycleListItemListener(this@LearnKnowledgeFragment)
                    fragments!!.add(fragment)
                }
                currentItem = findCurrentItem(R.array.popular_popstar_tab_subcate)
            }
            "eqtraining" ->{
                for (i in 0 until titleLength!!){
                    var fragment = RecycleListFragment.newInstance(i,adapterType!!)
                    fragment.setRecycleListItemListener(this@LearnKnowledgeFragment)
                    fragments!!.add(fragment)
                }

            }

        }

        // Tabs are added after the children, one per title, each with the custom view from
        // getTabView.
        for (i in 0 until titleLength!!) {
            tab!!.addTab(tab!!.newTab().setCustomView(getTabView(i)))
        }

        return view
    }

    /**
     * Linear search for intentSubcate in the string array; a null intentSubcate, no match or an
     * empty array all give 0.
     */
    fun findCurrentItem(arrayId: Int): Int {

        val array: Array<String> = Utils.getStringArray(context, arrayId)

        val length: Int = array.size
        for (i in 0..length - 1) {
            var str = array[i]
            if (intentSubcate == null) {
                return 0
            } else if (intentSubcate!!.equals(str)) {
                return i
            }
        }
        return 0
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The pages sit inside this fragment, so they are managed by its child fragment manager.
        pagerFragmentManager = childFragmentManager
        adapter = CollectionPageAdapter(pagerFragmentManager, fragments)

        viewPager!!.adapter = adapter
        // These two listeners keep the pager page and the selected tab in step in both directions.
        viewPager!!.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tab))
        tab!!.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(viewPager))
        // Restyles the custom views: the selected tab gets the highlight color and a visible
        // underline, the unselected one returns to the plain color with its underline hidden.
        tab!!.setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {}
            override fun onTabUnselected(tab: TabLayout.Tab) {
                val customView = tab.customView!!
                val view = customView.findViewById<View>(R.id.line)
                val textView =customView.findViewById<TextView>(R.id.textView)
                textView.setTextColor(Color.parseColor("#333333"))
                view.hide()
            }
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager!!.currentItem = tab.position
                val customView = tab.customView!!
                val view = customView.findViewById<View>(R.id.line)
                val textView =customView.findViewById<TextView>(R.id.textView)
                textView.setTextColor(Color.parseColor("#008cf3"))
                view.show()
            }
        })
        viewPager!!.addOnPageChangeListener(PageChangeListener())
        // Set after the listeners are attached, so a nonzero page also selects and restyles its
        // tab; for page 0 the first tab is already styled by getTabView.
        viewPager!!.currentItem = currentItem

        // Runs only for a non-empty URL; format is copied only when present, otherwise DemandMedia
        // keeps its own value.
        if (!(url == null||"" == url)){
            val media = DemandMedia()
            media.url = url
            if(format!=null){
                media.format = format
            }
            // When previews are limited to Wi-Fi and the device is not on Wi-Fi, a prompt asks
            // first: confirm plays and dismisses, cancel only dismisses.
            if (Pref.getOnlyWifiPreview(context, MyApp.s_pid) && !Utils.isNetworkWifi(context)) {
                val builder = Dialog(context, R.style.dialog)
                val view = LayoutInflater.from(context).inflate(R.layout.dialog_prompt_layout, null)
                builder.setContentView(view)
                val confirm = view.findViewById<TextView>(R.id.PromptDaialog_tv_confirm)
                confirm.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // 在非wifi的情况之下进行数据的预览，需要提示
                        onMediaPreview(media)
                        builder.dismiss()
                    }
                })
                val cancel = view.findViewById<TextView>(R.id.PromptDaialog_tv_cancel)
                cancel.setOnClickListener(ViewCreatedCancelListener(builder))
                builder.show()
            } else {
                onMediaPreview(media)
            }
        }

    }

    /**
     * Builds one tab's custom view; measure(0, 0) measures the text with unspecified bounds, so
     * the underline gets exactly the title's width.
     */
    fun getTabView(position: Int): View {
        val view = LayoutInflater.from(context).inflate(R.layout.item_tab_textbook, null)
        val textView = view.findViewById<TextView>(R.id.textView) as TextView
        textView.textSize=15f
        textView.setTextColor(Color.parseColor("#333333"))
        textView.text = titles!![position]
        val layoutParams=LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.setMargins(0,13,0,0)
        textView.layoutParams=layoutParams
        val line =  view.findViewById<View>(R.id.line)
        textView.measure(0, 0)
        line.layoutParams.width=textView.measuredWidth
        line.setBackgroundColor(Color.parseColor("#008cf3"))
        // Only position 0 starts styled as selected, matching the TabLayout's first added tab.
        if(position==0){
            line.show()
            textView.setTextColor(Color.parseColor("#008cf3"))
        }else{
            textView.setTextColor(Color.parseColor("#333333"))
            line.hide()
        }
        return view
    }

    /**
     * In audio mode playback pauses only while MyApp.qavsdkIsWorking() is true and the player is
     * playing; in video mode the view pauses whenever it is playing.
     */
    override fun onPause() {
        super.onPause()
        if (OnDemandPlayer.getInstance().isCurrentModeAudio()) {
            if (MyApp.qavsdkIsWorking() && OnDemandPlayer.getInstance().isPlaying()) {
                OnDemandPlayer.getInstance().pause()
                mAduioController!!.updatePausePlay()
            }
        } else {
            if (mVideoView != null && mVideoView!!.isPlaying()) {
                if (mVideoView != null) {
                    mVideoView!!.pause()
                }
            }
        }
    }

    /**
     * Every callback is empty; page-to-tab syncing comes from TabLayoutOnPageChangeListener.
     */
    private inner class PageChangeListener : ViewPager.OnPageChangeListener{
        override fun onPageScrollStateChanged(state: Int) {}
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

        override fun onPageSelected(position: Int) {

        }
    }

    /**
     * Cancel action of the preview prompt in onViewCreated: closes the dialog without playing.
     */
    private class ViewCreatedCancelListener(private val builder: Dialog) : View.OnClickListener {
        override fun onClick(v: View) {
            builder.dismiss()
        }
    }

    /**
     * Cancel action of the prompt in onItemClick: closes the dialog, leaving preMedia set to the
     * clicked item.
     */
    private class ItemClickCancelListener(private val builder: Dialog) : View.OnClickListener {
        override fun onClick(v: View) {
            builder.dismiss()
        }
    }


    /**
     * First the playing flag of a different previous item is cleared and the lists are refreshed,
     * then preMedia is replaced. That order lets the old row lose its animation before the new item is
     * stored.
     */
    override fun onItemClick(v: View, data: DemandMedia) {
        val context = context
        // adapter is null before onViewCreated, and then no list is refreshed.
        if (adapter != null) {
            val size = fragments!!.size
            for (i in 0 until size) {
                if (adapter!!.getItem(i) is RecycleListFragment) {
                    val fragment = adapter!!.getItem(i) as RecycleListFragment
                    if (fragment.isShowPlayFrameAnim) {
                        // Clicking the same row again keeps its flag true, so onMediaPreview sees
                        // it playing and closes it instead of restarting.
                        if (preMedia != null && preMedia != data) {
                            preMedia!!.isPlaying = false
                            fragment.notifyDataSetChanged()
                        }
                    }
                }
            }
        }
        // Replaced even when the network check below fails, so later close paths reset this item's
        // flag.
        preMedia = data
        // Without any network a toast is shown and nothing plays.
        if (!Utils.isNetworkAvaible(context)) {
            Utils.showToast(getContext(), getString(R.string.http_network_disconnect))
            return
        }

        // Same Wi-Fi prompt as onViewCreated; here the flag is updated only on confirm.
        if (Pref.getOnlyWifiPreview(context, MyApp.s_pid) && !Utils.isNetworkWifi(context)) {
            val builder = android.app.Dialog(context, R.style.dialog)
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_prompt_layout, null)
            builder.setContentView(view)
            val confirm = view.findViewById<TextView>(R.id.PromptDaialog_tv_confirm)
            confirm.setOnClickListener(object:View.OnClickListener{
                override fun onClick(view: View) {
                    // 在非wifi的情况之下进行数据的预览，需要提示
                    onMediaPreview(preMedia)
                    // The new item is marked playing while the player's controller shows.
                    preMedia!!.isPlaying = OnDemandPlayer.getInstance().isControllerShowing()
                    builder.dismiss()
                }

            })
            val cancel =  view.findViewById<TextView>(R.id.PromptDaialog_tv_cancel)
            cancel.setOnClickListener(ItemClickCancelListener(builder))
            builder.show()
        } else {
            onMediaPreview(preMedia)
            // isControllerShowing is true after a start and false after a stop, so the row flag
            // follows the result: a second click on a playing audio row closes it and leaves
            // isPlaying false.
            preMedia!!.isPlaying = OnDemandPlayer.getInstance().isControllerShowing()
        }
    }

    // 预览媒体：同类型正在播放则关闭，否则切换并播放
    fun onMediaPreview(media: DemandMedia?) {
        // Cases: controller hidden starts the media; controller showing with the same kind stops
        // both players if the item is playing and otherwise starts it; a different kind closes the
        // other player first, e.g. audio playing and a video row tapped runs closeAudio then
        // startPlayVideo. The kind test compares media.format with the mode string set by
        // startPlayAudio or startPlayVideo.
        if (OnDemandPlayer.getInstance().isControllerShowing()) {
            // is showing!
            if (media!!.format == OnDemandPlayer.getInstance().getPlayMode()) {
                if (media.isPlaying()) {
                    closeFormatMedia(media)
                } else {
                    startPlayMedia(media)
                }
            } else {
                closeOtherFormatMedia(media)
                startPlayMedia(media)
            }
        } else {
            startPlayMedia(media)
        }
    }


    /**
     * Inflates the video views, attaches them to mVideoLayout and wires their listeners;
     * startPlayVideo calls it only while isVideoViewCreated is false.
     */
    fun initVideoLayout() {
        val view = LayoutInflater.from(context).inflate(R.layout.ondemand_video_layout, null)
        mVideoViewLay = view.findViewById<View>(R.id.ondemand_media_video_view)
        if (mVideoViewLay != null) {
            mVideoViewLay!!.hideForGone()
        }
        mVideoView = view.findViewById<DemandVideoView>(R.id.surface_view)
        // Video completion goes through closeVideo, while audio completion arrives in
        // onCompletion.
        mVideoView!!.setOnCompletionListener { closeVideo() }
        // Starts the video only if the controller is still showing, so a video closed while
        // loading does not start once prepared.
        mVideoView!!.setOnPreparedListener { mp ->
            if (animationDrawable != null) {
                animationDrawable!!.stop()
            }
            if (OnDemandPlayer.getInstance().isControllerShowing()) {
                // is showing !
                if (mWaitingViewImage != null) {
                    mWaitingViewImage!!.hideForGone()
                }
                if (mVideoBlackView != null) {
                    mVideoBlackView!!.hideForGone()
                }
                if (mVideoView != null) {
                    mVideoView!!.show()
                }
                mVideoView!!.start()
            }
        }

        // Shows the waiting image and runs its animation during buffering; returning false marks
        // the event as not handled.
        mVideoView!!.setOnInfoListener(object : MediaPlayer.OnInfoListener {
            override fun onInfo(mp: MediaPlayer, what: Int, extra: Int): Boolean {
                when (what) {
                    MediaPlayer.MEDIA_INFO_BUFFERING_START ->{
                        if (mWaitingViewImage != null) {
                            mWaitingViewImage!!.show()
                        }
                        animationDrawable!!.start()
                    }
                    MediaPlayer.MEDIA_INFO_BUFFERING_END -> {
                        if (mWaitingViewImage != null) {
                            mWaitingViewImage!!.hideForGone()
                        }
                        animationDrawable!!.stop()
                    }
                }
                return false
            }
        })

        mVideoController = view.findViewById<DemandMediaController>(R.id.ondemand_media_video_controller) as DemandMediaController
        mVideoController!!.setControllerMode(1)
        // Closing from the video controller resets the shared flag, closes the view, hides the
        // video area and clears preMedia's flag like closeVideo, without calling stopPlayback.
        mVideoController!!.setOnCloseListener(object : DemandMediaController.OnCloseListener {
            override fun onClosed() {
                OnDemandPlayer.getInstance().setControllerShowing(false)
                mVideoView!!.close()
                if (mVideoViewLay != null) {
                    mVideoViewLay!!.hideForGone()
                }
                if (mWaitingViewImage != null) {
                    mWaitingViewImage!!.hideForGone()
                }
                if (mVideoLayout != null) {
                    mVideoLayout!!.hideForGone()
                }

                if (adapter != null) {
                    val size = fragments!!.size
                    for (i in 0 until size) {
                        if (adapter!!.getItem(i) is RecycleListFragment) {
                            val fragment = adapter!!.getItem(i) as RecycleListFragment
                            if (fragment.isShowPlayFrameAnim) {
                                if (preMedia != null) {
                                    preMedia!!.isPlaying = false
                                    fragment.notifyDataSetChanged()
                                }
                            }
                        }
                    }
                }
            }
        })

        mWaitingViewImage = view.findViewById<View>(R.id.ondemand_media_waiting_video_image) as ImageView
        mVideoBlackView = view.findViewById<View>(R.id.ondemand_media_black)
        // mVideoLayout must have been found in onCreateView, since the views are added to it
        // before it is shown.
        mVideoLayout!!.addView(view)
        if (mVideoLayout != null) {
            mVideoLayout!!.show()
        }
        // Set last, so closeVideo only acts once every video view exists.
        isVideoViewCreated = true
    }

    /**
     * Returns early if the video views were never built, so closing from audio-only use touches no
     * video views; otherwise stops playback, resets row flags and hides the video area.
     */
    fun closeVideo() {
        if (!isVideoViewCreated) {
            return
        }
        OnDemandPlayer.getInstance().setControllerShowing(false)
        mVideoView!!.stopPlayback()
        if (adapter != null) {
            val size = fragments!!.size
            for (i in 0 until size) {
                if (adapter!!.getItem(i) is RecycleListFragment) {
                    val fragment = adapter!!.getItem(i) as RecycleListFragment
                    if (fragment.isShowPlayFrameAnim) {
                        if (preMedia != null) {
                            preMedia!!.isPlaying = false
                            fragment.notifyDataSetChanged()
                        }
                    }
                }
            }
        }
        mVideoView!!.close()
        if (mVideoViewLay != null) {
            mVideoViewLay!!.hideForGone()
        }
        if (mWaitingViewImage != null) {
            mWaitingViewImage!!.hideForGone()
        }
        if (mVideoLayout != null) {
            mVideoLayout!!.hideForGone()
        }
    }

    // 开启音频的播放
    fun startPlayAudio(url: String, name: String) {
        OnDemandPlayer.getInstance().setControllerShowing(true)
        OnDemandPlayer.getInstance().setPlayMode("音频")
        OnDemandPlayer.getInstance().setUrl(url)
        OnDemandPlayer.getInstance().setFileName(name)
        showMediaController()
        mAduioController!!.setFileName(name)
        mAduioController!!.setEnabled(false)
        OnDemandPlayer.getInstance().startPlay(url)
    }

    // 开启视频的播放
    fun startPlayVideo(url: String, name: String) {
        OnDemandPlayer.getInstance().setControllerShowing(true)
        OnDemandPlayer.getInstance().setPlayMode("视频")
        OnDemandPlayer.getInstance().setUrl(url)
        OnDemandPlayer.getInstance().setFileName(name)
        if (!isVideoViewCreated) {
            initVideoLayout()
        }
        mVideoView!!.setVideoPath(url)
        mVideoView!!.setMediaController(mVideoController)
        if (mVideoBlackView != null) {
            mVideoBlackView!!.show()
        }
        if (mVideoLayout != null) {
            mVideoLayout!!.show()
        }
        if (mVideoViewLay != null) {
            mVideoViewLay!!.show()
        }
        if (mWaitingViewImage != null) {
            mWaitingViewImage!!.show()
        }
        if (mVideoView != null) {
            mVideoView!!.show()
        }
        val drawable = mWaitingViewImage!!.background
        // The waiting image background must be an AnimationDrawable or this cast throws.
        animationDrawable = drawable as AnimationDrawable
        animationDrawable!!.start()
    }

    // 创建完播放器，显示媒体控制器
    fun showMediaController() {
        mAduioController!!.setMediaPlayer(this)
        handler.post(object : Runnable {
            override fun run() {
                mAduioController!!.show()
                OnDemandPlayer.getInstance().setControllerShowing(true)
            }
        })
    }

    // 关闭音频
    fun closeAudio() {
        close()
    }

    // 关闭按钮
    override fun close() {
        mAduioController!!.hide()
        OnDemandPlayer.getInstance().setControllerShowing(false)
        OnDemandPlayer.getInstance().stop()
        if (adapter != null) {
            val size = fragments!!.size
            for (i in 0 until size) {
                if (adapter!!.getItem(i) is RecycleListFragment) {
                    val fragment = adapter!!.getItem(i) as RecycleListFragment
                    if (fragment.isShowPlayFrameAnim) {
                        if (preMedia != null) {
                            preMedia!!.isPlaying = false
                            fragment.notifyDataSetChanged()
                        }
                    }
                }
            }
        }
    }


    override fun onClick(v: View) {

    }

    /**
     * Controls used by the audio controller; each one forwards to the shared player.
     */
    override fun start() {
        OnDemandPlayer.getInstance().start()
    }

    override fun pause() {
        OnDemandPlayer.getInstance().pause()
    }

    override fun getDuration(): Int {
        return OnDemandPlayer.getInstance().getDuration()
    }

    override fun getCurrentPosition(): Int {
        return OnDemandPlayer.getInstance().getCurrentPosition()
    }

    override fun seekTo(pos: Int) {
        OnDemandPlayer.getInstance().seekTo(pos)
    }

    override fun isPlaying(): Boolean {
        return OnDemandPlayer.getInstance().isPlaying()
    }

    override fun getAudioSessionId(): Int {
        return 0
    }

    /**
     * Always 0, so the controller gets no buffering progress.
     */
    override fun getBufferPercentage(): Int {
        return 0
    }

    /**
     * Acts only if the controller is still showing: audio closed before preparation ended set the
     * flag to false, so it is not started.
     */
    override fun onPrepared(mp: MediaPlayer) {
        Log.e(TAG, "onPrepared")
        if (OnDemandPlayer.getInstance().isControllerShowing()) {
            // is showing !
            showMediaController()
            mAduioController!!.setEnabled(true)
            mAduioController!!.setMediaPlayer(this)
            OnDemandPlayer.getInstance().start()
        }
    }

    /**
     * Hides the audio controller and clears the row flag, then marks the controller hidden so a
     * later preview starts afresh.
     */
    override fun onCompletion(mp: MediaPlayer) {
        Log.e(TAG, "onCompletion")
        mAduioController!!.hide()
        if (adapter != null) {
            val size = fragments!!.size
            for (i in 0 until size) {
                if (adapter!!.getItem(i) is RecycleListFragment) {
                    val fragment = adapter!!.getItem(i) as RecycleListFragment
                    if (fragment.isShowPlayFrameAnim) {
                        if (preMedia != null) {
                            preMedia!!.isPlaying = false
                            fragment.notifyDataSetChanged()
                        }
                    }
                }
            }
        }

        OnDemandPlayer.getInstance().setControllerShowing(false)
    }

    /**
     * media must not be null; a format that is neither audio nor video starts nothing.
     */
    fun startPlayMedia(media: DemandMedia?) {
        if (media!!.isAudioFormat()) {
            startPlayAudio(media.url, media.name)
        } else if (media.isVideoFormat()) {
            startPlayVideo(media.url, media.name)
        }
    }

    /**
     * Stops both kinds; closeVideo does nothing if the video views were never built.
     */
    fun closeFormatMedia(media: DemandMedia) {
        closeAudio()
        closeVideo()
    }

    /**
     * Stops only the kind the new media does not use, so the shared controller flag is reset
     * before the new start.
     */
    fun closeOtherFormatMedia(media: DemandMedia) {
        if (media.isAudioFormat()) {
            closeVideo()
        } else if (media.isVideoFormat()) {
            closeAudio()
        }
    }

    /**
     * Stops playback if it is running and detaches this fragment from the singleton, which holds
     * its listeners.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (OnDemandPlayer.getInstance().isPlaying()) {
            OnDemandPlayer.getInstance().stop()
        }
        OnDemandPlayer.getInstance().setControllerShowing(false)
        OnDemandPlayer.getInstance().setOnPreparedListener(null)
        OnDemandPlayer.getInstance().setOnCompletionListener(null)
    }

    companion object {

        private val TAG = "zxLearnKnowledgeFragm"
        private val handler = Handler()

        /**
         * Without intentsubcate, playurl or playformat, the fragment opens on the first tab and
         * does not preview.
         */
        fun newInstance(topBgId :Int,title:Array<String>,adapterType:String): LearnKnowledgeFragment {
            val fragment = LearnKnowledgeFragment()
            val args = Bundle()
            args.putString("adapterType",adapterType)
            args.putInt("topBg",topBgId)
            args.putStringArray("tabtitles",title)
            fragment.arguments = args
            return fragment
        }
        /**
         * intentSubcate and format may be null; an empty url skips the automatic preview.
         */
        fun newInstance(topBgId :Int,title:Array<String>,adapterType:String,intentSubcate:String?,url:String,format:String?): LearnKnowledgeFragment {
            val fragment = LearnKnowledgeFragment()
            val args = Bundle()
            args.putString("adapterType",adapterType)
            args.putInt("topBg",topBgId)
            args.putStringArray("tabtitles",title)
            args.putString("intentsubcate",intentSubcate)
            args.putString("playurl",url)
            args.putString("playformat",format)
            fragment.arguments = args
            return fragment
        }

    }


}
