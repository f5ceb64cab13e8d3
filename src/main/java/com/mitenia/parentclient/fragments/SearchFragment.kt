/*
 * Shows a search screen where one typed keyword is searched in several tabbed RecycleListFragment
 * pages, and plays the audio or video items tapped in those lists. onViewCreated builds one list
 * page per tab title and sends each submitted keyword to every page. A tapped item goes through
 * onItemClick and onMediaPreview to startPlayAudio or startPlayVideo. Audio runs on the shared
 * OnDemandPlayer singleton and shows the inline audio controller, while video runs in a
 * DemandVideoView built once by initVideoLayout. The singleton's controller-showing flag is shared
 * by both paths: prepare callbacks read it to decide whether to start, and the close paths clear
 * it.
 */
package com.mitenia.parentclient.fragments

import android.app.Dialog
import android.content.Context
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
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.mitenia.parentclient.R
import com.mitenia.parentclient.activity.CloseDialogClickListener
import com.mitenia.parentclient.adapter.CollectionPageAdapter
import com.mitenia.parentclient.base.MyApp
import com.mitenia.parentclient.base.SubscriberFragment
import com.mitenia.parentclient.entry.DemandMedia
import com.mitenia.parentclient.util.CToast
import com.mitenia.parentclient.util.OnDemandPlayer
import com.mitenia.parentclient.util.Pref
import com.mitenia.parentclient.util.Utils
import com.mitenia.parentclient.util.hide
import com.mitenia.parentclient.util.hideForGone
import com.mitenia.parentclient.util.show
import com.mitenia.parentclient.widget.DemandMediaController
import com.mitenia.parentclient.widget.DemandVideoView

import java.util.ArrayList

class SearchFragment : SubscriberFragment(), View.OnClickListener, RecycleListFragment.RecycleListItemListener,
    DemandMediaController.MediaPlayerControl, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    /**
     * Only looks up the header and tab views here; onViewCreated relies on these nullable fields
     * already being filled when it asserts them with !!.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_search, container, false)
        tab = view.findViewById<View>(R.id.general_top_tab) as TabLayout
        viewPager = view.findViewById<View>(R.id.viewpage) as ViewPager
        searchIcon = view.findViewById<View>(R.id.cate_search_icon) as ImageView
        title = view.findViewById<View>(R.id.chat_toy_name) as TextView
        searchView = view.findViewById<View>(R.id.search_head) as LinearLayout
        searchContent = view.findViewById<View>(R.id.cate_search_et) as EditText
        searchCateName = view.findViewById<View>(R.id.cate_name) as TextView
        cancleContent = view.findViewById<View>(R.id.cate_search_cancle_et) as ImageView
        cancle = view.findViewById<View>(R.id.search) as TextView
        return view
    }

    private var keywords: String? = null
    private var tabText: Array<String>? = null
    private var fragments: MutableList<Fragment>? = null
    private var viewPager: ViewPager? = null
    private var tab: TabLayout? = null
    private var collectionAdapter: CollectionPageAdapter? = null
    private var title: TextView? = null
    private var searchView: LinearLayout? = null
    private var searchIcon: ImageView? = null
    private var searchCateName: TextView? = null
    private var cancleContent: ImageView? = null
    lateinit var searchContent: EditText
    private var cancle: TextView? = null
    /**
     * Builds the custom view for one tab. Text and underline are styled in code, so onTabSelected
     * and onTabUnselected must restyle the same two child views to keep the look consistent.
     */
    fun getTabView(position: Int): View {
        val view = LayoutInflater.from(context).inflate(R.layout.item_tab_textbook, null)
        val tv = view.findViewById<View>(R.id.textView) as TextView
        tv.textSize = 15f
        tv.setTextColor(Color.parseColor("#333333"))
        tv.text = tabText!![position]
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        params.setMargins(0, 13, 0, 0)
        tv.layoutParams = params
        val line = view.findViewById<View>(R.id.line)
        // Measuring with spec 0 (UNSPECIFIED) gives the text's natural width, so the underline
        // below is exactly as wide as the label rather than the whole tab.
        tv.measure(0, 0)
        line.layoutParams.width = tv.measuredWidth
        line.setBackgroundColor(Color.parseColor("#008cf3"))
        // Only the first tab starts highlighted, matching the ViewPager, which opens on page 0.
        if (position == 0) {
            line.show()
            tv.setTextColor(Color.parseColor("#008cf3"))
        } else {
            tv.setTextColor(Color.parseColor("#333333"))
            line.hide()
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The keyword argument is asserted non-null, so the fragment must be created through
        // newInstance; a bare constructor leaves arguments null and this line throws.
        keywords = arguments!!.getString("keywords")
        title!!.text = "搜索"
        tabText = resources.getStringArray(R.array.collection_tab_title)
        for (i in tabText!!.indices) {
            tab!!.addTab(tab!!.newTab().setCustomView(getTabView(i)))
        }
        fragments = ArrayList()
        // Each tab gets its own list page, built with the same keyword and the tab index and mode
        // "search", and each page reports item taps back to onItemClick.
        for (i in tabText!!.indices) {
            val fragment = RecycleListFragment.newInstance(i, "search", keywords!!)
            fragment.setRecycleListItemListener(this)
            fragments!!.add(fragment)
        }
        // The child fragment manager ties the page fragments to this fragment's lifecycle instead
        // of the activity's.
        getSupportFragmentManager = childFragmentManager
        // Pages within three positions of the current one stay attached instead of being destroyed
        // and recreated when the user switches tabs.
        viewPager!!.offscreenPageLimit = 3
        collectionAdapter = CollectionPageAdapter(getSupportFragmentManager, fragments)
        viewPager!!.adapter = collectionAdapter
        viewPager!!.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tab))
        tab!!.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(viewPager))
        // This listener sets viewPager.currentItem itself, so a tab tap moves the pager without
        // depending on any other tab listener. It also swaps the blue and gray text and underline
        // that getTabView set up.
        tab!!.setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager!!.currentItem = tab.position
                val view = tab.customView
                val line = view!!.findViewById<View>(R.id.line)
                val tv = view.findViewById<View>(R.id.textView) as TextView
                tv.setTextColor(Color.parseColor("#008cf3"))
                if (line != null) {
                    line.show()
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                val view = tab.customView
                val line = view!!.findViewById<View>(R.id.line)
                val tv = view.findViewById<View>(R.id.textView) as TextView
                tv.setTextColor(Color.parseColor("#333333"))
                if (line != null) {
                    line.hide()
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        // Registers this fragment on the shared player for prepare and completion events;
        // onDestroy removes both registrations so the singleton stops calling back into a
        // destroyed fragment.
        OnDemandPlayer.getInstance().setOnPreparedListener(this)
        OnDemandPlayer.getInstance().setOnCompletionListener(this)
        mAduioController = view.findViewById<View>(R.id.ondemand_media_audio_controller) as DemandMediaController
        mAduioController!!.setControllerMode(0)
        mAduioController!!.setMediaPlayer(this)
        mVideoLayout = view.findViewById<View>(R.id.ondemand_media_video_layout) as LinearLayout
        // The video area stays gone until a video is first played; startPlayVideo and
        // initVideoLayout show it.
        if (mVideoLayout != null) {
            mVideoLayout!!.hideForGone()
        }
        searchIcon!!.setOnClickListener(this)
        cancleContent!!.setOnClickListener(this)
        cancle!!.setOnClickListener(this)
        // Handles only the keyboard's search action, returning true to consume it. Any other
        // action returns false so the default handling still runs.
        searchContent.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(v.windowToken, 0)
                // trim leading and trailing whitespace/control characters
                val str = searchContent.text.toString()
                // Trims from both ends any character with code 32 or lower. The loop first
                // advances start while in the leading phase, then flips state and moves end back.
                // For example, "  ab " moves start from 0 to 2, flips, drops the trailing space
                // with end going 4 to 3, stops at 'b' and yields "ab".
                var start = 0
                var end = str.length - 1
                var keyword: String
                var state = false
                while (start <= end) {
                    keyword = str[if (!state) start else end].toString()
                    if (!state) {
                        if (keyword[0].toInt() <= 32) {
                            start++
                        } else {
                            state = !state
                        }
                    } else {
                        if (keyword[0].toInt() <= 32) {
                            end--
                        } else {
                            break
                        }
                    }
                }
                // If the text is empty or entirely whitespace, start passes end (or end is -1), so
                // the subsequence is empty and the empty-keyword toast below is shown.
                keyword = str.subSequence(start, end + 1).toString()
                if ("" == keyword) {
                    CToast.showCustomToast(context, "搜索内容不能为空")
                    return@setOnEditorActionListener true
                }
                // Every tab is searched with the same trimmed keyword, not just the visible one.
                for (i in fragments!!.indices) {
                    (fragments!![i] as RecycleListFragment).startSearch(keyword)
                }
                return@setOnEditorActionListener true
            }
            false
        }
    }

    /**
     * The search icon swaps the title for the search bar. The "search" text closes the bar,
     * clearing the text and hiding the keyboard. The small clear icon only empties the input
     * field.
     */
    override fun onClick(v: View) {
        val id = v.id
        when (id) {
            R.id.cate_search_icon -> {
                if (title != null) {
                    title!!.hideForGone()
                }
                if (searchIcon != null) {
                    searchIcon!!.hideForGone()
                }
                if (searchView != null) {
                    searchView!!.show()
                }
                if (searchCateName != null) {
                    searchCateName!!.hideForGone()
                }
            }
            R.id.search -> {
                val imm1 = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm1.hideSoftInputFromWindow(v.windowToken, 0)
                searchContent.setText("")
                if (searchView != null) {
                    searchView!!.hideForGone()
                }
                if (searchIcon != null) {
                    searchIcon!!.show()
                }
                if (title != null) {
                    title!!.show()
                }
            }
            R.id.cate_search_cancle_et -> searchContent.setText("")
        }
    }

    /**
     * In audio mode the shared player is paused only when MyApp.qavsdkIsWorking() reports true and
     * audio is playing, and the controller's play/pause button is refreshed to match. In video
     * mode the video view is always paused if it exists.
     */
    override fun onPause() {
        super.onPause()
        if (OnDemandPlayer.getInstance().isCurrentModeAudio) {
            if (MyApp.qavsdkIsWorking() && OnDemandPlayer.getInstance().isPlaying) {
                OnDemandPlayer.getInstance().pause()
                mAduioController!!.updatePausePlay()
            }
        } else {
            if (mVideoView != null) {
                mVideoView!!.pause()
            }
        }
    }

    /**
     * Remembers the last tapped media so its playing mark can be cleared when a different item is
     * tapped.
     */
    private var preMedia: DemandMedia? = null
    override fun onItemClick(v: View, data: DemandMedia) {
        val context = context
        if (collectionAdapter != null) {
            // Loops over every page, not just the current one. On any page that shows the
            // play-frame animation, the earlier item is unmarked and redrawn when the new tap is a
            // different item; tapping the same item leaves its mark alone.
            for (i in fragments!!.indices) {
                if (collectionAdapter!!.getItem(i) is RecycleListFragment) {
                    val fragment = collectionAdapter!!.getItem(i) as RecycleListFragment
                    if (fragment.isShowPlayFrameAnim && preMedia != null && preMedia != data) {
                        preMedia!!.isPlaying = false
                        fragment.notifyDataSetChanged()
                    }
                }
            }
        }
        preMedia = data
        // preMedia is updated before the network checks, so a tap that is blocked by no network
        // still becomes the remembered item.
        if (!Utils.isNetworkAvaible(context)) {
            Utils.showToast(context, "无法连接网络")
            return
        }
        // With the wifi-only preview preference on and no wifi, playback waits for the dialog's
        // confirm button; cancel only closes the dialog.
        if (Pref.getOnlyWifiPreview(context, MyApp.s_pid) && !Utils.isNetworkWifi(context)) {
            val builder = Dialog(context, R.style.dialog)
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_prompt_layout, null)
            builder.setContentView(view)
            view.findViewById<TextView>(R.id.PromptDaialog_tv_confirm).setOnClickListener {
                onMediaPreview(preMedia!!)
                preMedia!!.isPlaying = OnDemandPlayer.getInstance().isControllerShowing()
                builder.dismiss()
            }
            view.findViewById<TextView>(R.id.PromptDaialog_tv_cancel)
                .setOnClickListener(CloseDialogClickListener(builder))
            builder.show()
        } else {
            onMediaPreview(preMedia!!)
            // The item's playing mark follows the controller flag after the preview call. For
            // example, tapping an item that is already playing closes it, the flag goes false, and
            // the mark is cleared.
            preMedia!!.isPlaying = OnDemandPlayer.getInstance().isControllerShowing()
        }
    }

    /**
     * Chooses between toggling and switching playback. With nothing showing, the item simply
     * starts. If the current play mode equals the item's format, a playing item is closed and a
     * non-playing one replaces the current media. A different format first closes the other kind
     * of player, then starts this one.
     */
    fun onMediaPreview(media: DemandMedia) {
        if (OnDemandPlayer.getInstance().isControllerShowing()) {
            if (media.format == OnDemandPlayer.getInstance().getPlayMode()) {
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
     * Builds the video player view on first use only (startPlayVideo checks isVideoViewCreated)
     * and attaches it inside mVideoLayout. Its listeners manage the waiting animation and the
     * black cover.
     */
    fun initVideoLayout() {
        val view = LayoutInflater.from(context).inflate(R.layout.ondemand_video_layout, null)
        mVideoViewLay = view.findViewById<View>(R.id.ondemand_media_video_view) as View
        if (mVideoViewLay != null) {
            mVideoViewLay!!.hideForGone()
        }
        mVideoView = view.findViewById<View>(R.id.surface_view) as DemandVideoView
        mVideoView!!.setOnCompletionListener(MediaPlayer.OnCompletionListener { closeVideo() })
        // On prepare, the waiting animation always stops, but playback starts only if the
        // controller flag is still set. A video closed before preparing therefore never begins.
        mVideoView!!.setOnPreparedListener {
            if (animationDrawable != null) {
                animationDrawable!!.stop()
            }
            if (OnDemandPlayer.getInstance().isControllerShowing()) {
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
        // Shows the waiting image while buffering and hides it afterwards. This relies on
        // startPlayVideo having already assigned animationDrawable. Returning false leaves the
        // info event unhandled for other listeners.
        mVideoView!!.setOnInfoListener { mp, what, extra ->
            when (what) {
                MediaPlayer.MEDIA_INFO_BUFFERING_START -> {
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
            false
        }
        mVideoController = view.findViewById<View>(R.id.ondemand_media_video_controller) as DemandMediaController
        mVideoController!!.setControllerMode(1)
        // Closing from the video controller clears the shared flag and closes the view, then hides
        // the video area, without the stopPlayback call that closeVideo makes.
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
            }
        })
        mWaitingViewImage = view.findViewById<View>(R.id.ondemand_media_waiting_video_image) as ImageView
        mVideoBlackView = view.findViewById(R.id.ondemand_media_black)
        mVideoLayout!!.addView(view)
        if (mVideoLayout != null) {
            mVideoLayout!!.show()
        }
        // From here on, closeVideo acts and startPlayVideo reuses this view instead of inflating a
        // new one.
        isVideoViewCreated = true
    }

    private var mWaitingViewImage: ImageView? = null
    private var mVideoBlackView: View? = null
    private var animationDrawable: AnimationDrawable? = null
    private var isVideoViewCreated = false
    /**
     * Does nothing until the video view exists, so closing video is harmless when only audio has
     * been used.
     */
    fun closeVideo() {
        if (!isVideoViewCreated) return
        OnDemandPlayer.getInstance().setControllerShowing(false)
        mVideoView!!.stopPlayback()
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

    /**
     * The controller stays disabled until onPrepared enables it, so it cannot be operated before
     * the player is prepared.
     */
    fun startPlayAudio(url: String, name: String) {
        OnDemandPlayer.getInstance().setControllerShowing(true)
        OnDemandPlayer.getInstance().setPlayMode("音频")
        OnDemandPlayer.getInstance().setUrl(url)
        OnDemandPlayer.getInstance().setFileName(name)
        showMediaController()
        mAduioController!!.setFileName(name)
        mAduioController!!.isEnabled = false
        OnDemandPlayer.getInstance().startPlay(url)
    }

    fun startPlayVideo(url: String, name: String) {
        OnDemandPlayer.getInstance().setControllerShowing(true)
        OnDemandPlayer.getInstance().setPlayMode("视频")
        OnDemandPlayer.getInstance().setUrl(url)
        OnDemandPlayer.getInstance().setFileName(name)
        // The view is created before any mVideoView access below, which is why the !! assertions
        // here hold on the first video.
        if (!isVideoViewCreated) initVideoLayout()
        mVideoView!!.setVideoPath(url)
        mVideoView!!.setMediaController(this.mVideoController)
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
        // The waiting image's background is expected to be an AnimationDrawable; it runs until the
        // prepare or buffering-end callbacks stop it.
        animationDrawable = mWaitingViewImage!!.background as AnimationDrawable
        animationDrawable!!.start()
    }

    /**
     * Showing the controller and setting the flag are posted to the handler, so they happen after
     * the current call returns rather than right away.
     */
    fun showMediaController() {
        mAduioController!!.setMediaPlayer(this)
        handler.post {
            mAduioController!!.show()
            OnDemandPlayer.getInstance().setControllerShowing(true)
        }
    }

    fun closeAudio() {
        close()
    }

    /**
     * Hides the audio controller, clears the shared flag and stops the player; closeAudio reaches
     * the same steps.
     */
    override fun close() {
        mAduioController!!.hide()
        OnDemandPlayer.getInstance().setControllerShowing(false)
        OnDemandPlayer.getInstance().stop()
    }

    private var mAduioController: DemandMediaController? = null
    private var mVideoView: DemandVideoView? = null
    private var mVideoController: DemandMediaController? = null
    private var mVideoViewLay: View? = null
    private var mVideoLayout: LinearLayout? = null
    private var getSupportFragmentManager: FragmentManager? = null
    /**
     * Reports 0 for the session id and 0 for buffer percentage, so the controller shows no
     * buffered progress.
     */
    override fun getAudioSessionId(): Int {
        return 0
    }

    override fun getBufferPercentage(): Int {
        return 0
    }

    /**
     * The transport controls simply forward to the shared player, so the audio controller always
     * reflects and drives the singleton's state.
     */
    override fun start() {
        OnDemandPlayer.getInstance().start()
    }

    override fun pause() {
        OnDemandPlayer.getInstance().pause()
    }

    override fun getDuration(): Int = OnDemandPlayer.getInstance().duration

    override fun getCurrentPosition(): Int = OnDemandPlayer.getInstance().currentPosition

    override fun seekTo(pos: Int) {
        OnDemandPlayer.getInstance().seekTo(pos)
    }

    override fun isPlaying(): Boolean = OnDemandPlayer.getInstance().isPlaying

    /**
     * Audio starts only if the controller flag is still set, so audio closed while it was
     * preparing stays stopped. The controller is then re-shown, re-bound to this fragment and
     * enabled.
     */
    override fun onPrepared(mp: MediaPlayer) {
        Log.d("zx", "onPrepared")
        if (OnDemandPlayer.getInstance().isControllerShowing()) {
            showMediaController()
            mAduioController!!.isEnabled = true
            mAduioController!!.setMediaPlayer(this)
            OnDemandPlayer.getInstance().start()
        }
    }

    /**
     * When audio finishes, the controller is hidden and the flag cleared; later taps start
     * playback fresh through onMediaPreview.
     */
    override fun onCompletion(mp: MediaPlayer) {
        Log.d("zx", "onCompletion")
        mAduioController!!.hide()
        OnDemandPlayer.getInstance().setControllerShowing(false)
    }

    /**
     * Media that is neither audio nor video format is ignored.
     */
    fun startPlayMedia(media: DemandMedia) {
        if (media.isAudioFormat) {
            val url = media.url
            val name = media.name
            startPlayAudio(url, name)
        } else if (media.isVideoFormat) {
            val url = media.url
            val name = media.name
            startPlayVideo(url, name)
        }
    }

    /**
     * Closes both players whatever the item's format; the media argument is not read.
     */
    fun closeFormatMedia(media: DemandMedia) {
        closeAudio()
        closeVideo()
    }

    /**
     * Audio items close only video and video items close only audio; an item of neither format
     * closes nothing.
     */
    fun closeOtherFormatMedia(media: DemandMedia) {
        if (media.isAudioFormat) {
            closeVideo()
        } else if (media.isVideoFormat) {
            closeAudio()
        }
    }

    /**
     * Stops the shared player if it is playing and clears its flag. The shared player would
     * otherwise keep playing and keep calling this fragment after it is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (OnDemandPlayer.getInstance().isPlaying) {
            OnDemandPlayer.getInstance().stop()
        }
        OnDemandPlayer.getInstance().setControllerShowing(false)
        OnDemandPlayer.getInstance().setOnPreparedListener(null)
        OnDemandPlayer.getInstance().setOnCompletionListener(null)
    }

    companion object {
        /**
         * The keyword passed here is what onViewCreated reads back and gives to every tab page.
         */
        fun newInstance(keywords: String): SearchFragment {
            val searchFragment = SearchFragment()
            val bundle = Bundle()
            bundle.putString("keywords", keywords)
            searchFragment.arguments = bundle
            return searchFragment
        }

        /**
         * A Handler created with no looper argument binds to the looper of the thread that first
         * initializes this companion object, and showMediaController posts to it.
         */
        private val handler = Handler()
    }
}
