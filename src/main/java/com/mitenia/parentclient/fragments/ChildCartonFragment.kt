/*
 * Shows the on-demand media items of one subcategory in a list and plays video items in an inline
 * video panel above it. onStart requests page 1 over the TCP service, and the replies come back as
 * events that build or extend the adapter, matched by tag. A row click passes through
 * safePlayVideo (an optional Wi-Fi prompt) and then onMediaPreview, which starts or closes the
 * video. Playback state is shared through the OnDemandPlayer singleton, preMedia and each item's
 * isPlaying flag, and the adapter is redrawn after each change. Row buttons send favourite toggles
 * and play commands, and their results arrive as events that show toasts.
 */
package com.mitenia.parentclient.fragments

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mitenia.parentclient.R
import com.mitenia.parentclient.activity.CloseDialogClickListener
import com.mitenia.parentclient.adapter.base.XBaseAdapter
import com.mitenia.parentclient.adapter.base.XViewHolder
import com.mitenia.parentclient.base.MyApp
import com.mitenia.parentclient.base.SubscriberFragment
import com.mitenia.parentclient.entry.DemandMedia
import com.mitenia.parentclient.entry.PlayMenuContentInfo
import com.mitenia.parentclient.entry.QueryMidInfo
import com.mitenia.parentclient.util.CToast
import com.mitenia.parentclient.util.L
import com.mitenia.parentclient.util.OnDemandPlayer
import com.mitenia.parentclient.util.Pref
import com.mitenia.parentclient.util.TempCache
import com.mitenia.parentclient.util.Utils
import com.mitenia.parentclient.util.hideForGone
import com.mitenia.parentclient.util.show
import com.mitenia.parentclient.widget.DemandMediaController
import com.mitenia.parentclient.widget.DemandVideoView
import com.mitenia.parentclient.widget.EndLessOnScrollListener
import com.mitenia.parentclient.widget.RecycleViewDivider
import com.mitenia.tcp.ParentPlayMenuContentEvent
import com.mitenia.tcp.ParentQueryMidWithIdEvent
import com.mitenia.tcp.ParentSendControlcmdEvent
import com.mitenia.tcp.ParentSendFavouriteClickEvent

/**
 * Works as the MediaPlayerControl for the video controller by forwarding to the OnDemandPlayer
 * singleton. It is also that player's prepared and completion listener, registered in onCreateView
 * and cleared in onDestroy.
 */
class ChildCartonFragment : SubscriberFragment(), DemandMediaController.MediaPlayerControl, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    /**
     * Always reports audio session 0.
     */
    override fun getAudioSessionId(): Int {
        return 0
    }

    /**
     * Subcategory read from the arguments in onStart. It is sent with every page request and
     * compared against event tags: a bare value marks a first-page reply, and the value followed
     * by "nextpage" marks an appended page.
     */
    internal var videsubcate: String? = null
    private var data: List<String>? = null
    private var simpleTitle: TextView? = null
    private var loadingLayout: LinearLayout? = null
    private var imgLoadingBg: ImageView? = null
    private var recyclerView: RecyclerView? = null

    private var layoutManager: LinearLayoutManager? = null
    /**
     * Replaced with a new instance on each first-page reply, so older adapters and their listeners
     * are dropped.
     */
    internal var adapter: MyAdapter? = null


    // 点播播放
    internal var mVideoLayout: LinearLayout? = null
    internal var mVideoViewLay: View? = null
    internal var mVideoView: DemandVideoView? = null
    internal var mVideoBlackView: View? = null
    private var backBeforeAct: ImageView? = null
    private var mVideoController: DemandMediaController? = null
    internal var mWaitingViewImage: ImageView? = null
    /**
     * Lets initVideoLayout add the inflated video panel only once. While it is false, closeVideo
     * does nothing.
     */
    private var isVideoViewCreated: Boolean = false
    /**
     * Spinner drawn behind the waiting image. It is assigned in startPlayVideo and started or
     * stopped by the prepared and buffering listeners.
     */
    internal var animationDrawable: AnimationDrawable? = null
    /**
     * The item clicked last. Its isPlaying flag is cleared when another item is clicked, when the
     * panel is closed and when playback completes, so its row's playing indicator is reset.
     */
    private var preMedia: DemandMedia? = null
    private var playUrl: String? = null
    private var loadAnimation: AnimationDrawable? = null
    /**
     * Kept so the previous divider can be removed before a new one is added. Without this, each
     * first-page reply would stack one more divider.
     */
    private var listDivider: RecycleViewDivider? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Binds the views, registers with the shared player and keeps the video container hidden
        // until the first playback.
        val view = inflater.inflate(R.layout.fragment_simple, container, false)
        simpleTitle = view.findViewById<View>(R.id.simple_fragment_title) as TextView
        loadingLayout = view.findViewById<View>(R.id.line_loading) as LinearLayout
        imgLoadingBg = view.findViewById<View>(R.id.img_loading_bg) as ImageView
        recyclerView = view.findViewById<View>(R.id.recyclerView) as RecyclerView

        // The listeners must be registered before any playback so that onPrepared and onCompletion
        // reach this fragment.
        OnDemandPlayer.getInstance().setOnPreparedListener(this)
        OnDemandPlayer.getInstance().setOnCompletionListener(this)
        // 视频组件(视频封面、视频控制器)
        mVideoLayout = view.findViewById<View>(R.id.ondemand_media_video_layout) as LinearLayout
        if (mVideoLayout != null) {
            mVideoLayout!!.hideForGone()
        }
        return view
    }

    /**
     * Runs each time the fragment starts. The list request is therefore sent again each time, and
     * a "playurl" argument, when present, is played again each time.
     */
    override fun onStart() {
        super.onStart()
        videsubcate = arguments!!.getString("videosubcate")

        playUrl = arguments!!.getString("playurl")
        if (playUrl != null) {
            val demandMedia = DemandMedia()
            // Uses the same format string that startPlayVideo stores as playMode, so
            // onMediaPreview sees a match with the current mode.
            demandMedia.format = "视频"
            demandMedia.url = playUrl
            safePlayVideo(demandMedia)
        }

        simpleTitle!!.text = videsubcate

        showLoading()
        // A new layout manager is created on every start. The endless-scroll listener built in the
        // event handler captures whichever instance is current at that moment.
        layoutManager = LinearLayoutManager(context)
        recyclerView!!.layoutManager = layoutManager
        // Requests page 1. The list appears only when the matching ParentPlayMenuContentEvent
        // arrives.
        MyApp.getTcpService().getPlayMenuContent(videsubcate, 1)
    }


    /**
     * Requires the background of img_loading_bg to be an AnimationDrawable, or the cast throws.
     */
    fun showLoading() {
        if (loadingLayout != null) {
            loadingLayout!!.show()
        }
        loadAnimation = imgLoadingBg!!.background as AnimationDrawable
        loadAnimation!!.start()
    }

    /**
     * Stops the spinner with a safe call, so it can run even if showLoading was never called.
     */
    fun hideLoading() {
        if (loadingLayout != null) {
            loadingLayout!!.hideForGone()
        }
        loadAnimation?.stop()
    }

    fun onEventMainThread(event: ParentPlayMenuContentEvent) {
        L.d(" tag" + event.mTag + " msg " + event.mDesc)
        // Any event with a non-null tag hides the loader, including events for other subcategories
        // or with an empty body.
        if (event.mTag != null) {
            hideLoading()

            // First-page reply: rebuilds the adapter, the divider, the scroll listener and the
            // click handler from scratch.
            if (!TextUtils.isEmpty(event.mDesc) && videsubcate == event.mTag) {
                val info = Gson().fromJson(event.mDesc, PlayMenuContentInfo::class.java)
                val items = info.items
                adapter = MyAdapter(context!!, items)

                listDivider?.let { recyclerView!!.removeItemDecoration(it) }
                val decor = RecycleViewDivider(context)
                decor.setColor(Utils.getColor(context, R.color.head_line_bg))
                recyclerView!!.addItemDecoration(decor)
                listDivider = decor
                recyclerView!!.adapter = adapter

                // Clears the old listeners so that only one endless listener pages this list. An
                // old listener would keep its own page count and send duplicate requests.
                recyclerView!!.clearOnScrollListeners()

                val layoutManager = this.layoutManager
                recyclerView!!.addOnScrollListener(
                        object : EndLessOnScrollListener(layoutManager) {
                            override fun onLoadMore(currentPage: Int) {
                                // currentPage comes from EndLessOnScrollListener. Its replies are
                                // picked up by the "nextpage" branch below.
                                MyApp.getTcpService().getNextPlayMenuContent(videsubcate, currentPage)
                            }
                        })

                adapter?.setItemClickListener(object : XBaseAdapter.ItemClickListener {
                    override fun onItemClick(v: View, holder: XViewHolder) {
                        val postion = holder.layoutPosition
                        val media = adapter!!.getData(postion)
                        // Compares by identity. When a different item is clicked, the previous
                        // item's indicator is cleared before preMedia moves to the new one.
                        if (preMedia !== media) {
                            preMedia?.isPlaying = false
                        }
                        preMedia = media

                        safePlayVideo(preMedia)
                    }
                })
            }

            if (!TextUtils.isEmpty(event.mDesc) && videsubcate + "nextpage" == event.mTag) {
                val info = Gson().fromJson(event.mDesc, PlayMenuContentInfo::class.java)
                val items = info.items
                // An empty page marks the adapter's last page. The empty list is still passed to
                // addData.
                if (items.size == 0)
                    adapter!!.setLastPage(true)
                adapter!!.addData(items)
            }
        }

    }

    // 处理在非wifi网络下播放的问题
    fun safePlayVideo(media: DemandMedia?) {
        // When the only-Wi-Fi preference is set for this s_pid and the network is not Wi-Fi, a
        // prompt dialog asks first: confirm plays and dismisses, and cancel just closes it.
        // Otherwise the item plays at once.
        if (Pref.getOnlyWifiPreview(context, MyApp.s_pid)
                && !Utils.isNetworkWifi(context)) {

            val builder = Dialog(context, R.style.dialog)
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_prompt_layout, null)
            builder.setContentView(view)
            view.findViewById<View>(R.id.PromptDaialog_tv_confirm).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    onMediaPreview(media)
                    builder.dismiss()
                }
            })
            view.findViewById<View>(R.id.PromptDaialog_tv_cancel).setOnClickListener(CloseDialogClickListener(builder))
            builder.show()

        } else {
            onMediaPreview(media)
        }
    }

    fun onMediaPreview(media: DemandMedia?) {
        // If the player is showing a controller in the same format, the click toggles: a playing
        // item is closed, otherwise it starts. If the format differs, closeOtherFormatMedia runs
        // and then the item starts. If no controller is showing, the item just starts. The media
        // argument must be non-null.
        if (OnDemandPlayer.getInstance().isControllerShowing) {
            if (media!!.format == OnDemandPlayer.getInstance().playMode) {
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
        // Must come after start or close, because those update isControllerShowing. For example,
        // clicking the row that is playing calls closeVideo, the flag becomes false, and the row's
        // indicator is cleared.
        media!!.isPlaying = OnDemandPlayer.getInstance().isControllerShowing
        adapter?.notifyDataSetChanged()
    }

    // -----------------------------------点播播放----------------------------------------
    fun initVideoLayout() {
        // 动态加载ondemand_video_layout.xml
        val videoLay = LayoutInflater.from(context).inflate(R.layout.ondemand_video_layout, null)

        // 获取SurfaceView
        mVideoViewLay = videoLay.findViewById<View>(R.id.ondemand_media_video_view) as View
        // The video view stays hidden until startPlayVideo shows it.
        if (mVideoViewLay != null) {
            mVideoViewLay!!.hideForGone()
        }
        mVideoView = videoLay.findViewById<View>(R.id.surface_view) as DemandVideoView

        // When the VideoView finishes, closeVideo tears down the panel and resets the row
        // indicator.
        mVideoView!!.setOnCompletionListener { closeVideo() }

        // Starts the video only if the controller flag is still true. If the panel was closed
        // while the video was preparing, the video stays stopped.
        mVideoView!!.setOnPreparedListener { mp ->
            if (animationDrawable != null) {
                animationDrawable!!.stop()
            }

            val isPlay = OnDemandPlayer.getInstance().isControllerShowing
            if (isPlay) {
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

        // Shows the waiting image and runs the spinner between buffering start and end. Returning
        // false leaves the info unhandled.
        mVideoView!!.setOnInfoListener(object : MediaPlayer.OnInfoListener {
            override fun onInfo(mp: MediaPlayer, what: Int, extra: Int): Boolean {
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
                return false
            }
        })

        mVideoController = videoLay.findViewById<View>(R.id.ondemand_media_video_controller) as DemandMediaController
        mVideoController!!.setControllerMode(1)
        // The controller's close button clears the shared flag, closes the view, hides every panel
        // and resets the playing row.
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

                if (preMedia != null) {
                    preMedia?.isPlaying = false
                }
                if (adapter != null)
                    adapter!!.notifyDataSetChanged()
            }
        })

        mWaitingViewImage = videoLay.findViewById<View>(R.id.ondemand_media_waiting_video_image) as ImageView
        mVideoBlackView = videoLay.findViewById(R.id.ondemand_media_black)

        // Adds the panel into the container bound in onCreateView, so onCreateView must have run
        // first.
        mVideoLayout!!.addView(videoLay)
        if (mVideoLayout != null) {
            mVideoLayout!!.show()
        }
        isVideoViewCreated = true
    }

    /**
     * 点播视频播放
     */
    fun startPlayVideo(url: String, name: String) {

        // The flag is set before setVideoPath because the prepared listener starts playback only
        // while it is true.
        OnDemandPlayer.getInstance().setControllerShowing(true)
        OnDemandPlayer.getInstance().playMode = "视频"
        OnDemandPlayer.getInstance().setUrl(url)
        OnDemandPlayer.getInstance().setFileName(name)

        // The panel is built on the first play and reused after that.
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
        // Requires the waiting image background to be an AnimationDrawable.
        animationDrawable = mWaitingViewImage!!.background as AnimationDrawable
        animationDrawable!!.start()
    }

    fun closeVideo() {
        // Does nothing before the panel exists. Otherwise it clears the flag, stops the view,
        // hides the panels and redraws the list without the indicator.
        if (!isVideoViewCreated) {
            return
        }
        OnDemandPlayer.getInstance().setControllerShowing(false)
        mVideoView!!.stopPlayback()
        mVideoView!!.close()
        if (mVideoViewLay != null) {
            mVideoViewLay!!.hideForGone()
        }
        if (mWaitingViewImage != null) mWaitingViewImage!!.hideForGone()
        if (mVideoLayout != null) {
            mVideoLayout!!.hideForGone()
        }

        if (preMedia != null) {
            preMedia?.isPlaying = false
        }
        if (adapter != null)
            adapter!!.notifyDataSetChanged()
    }

    fun showMediaController() {
        // Posts to the main-thread handler. ShowControllerTask sets the shared flag.
        handler.post(ShowControllerTask)
    }

    override fun onPause() {
        super.onPause()
        // Pauses the shared player, and also the VideoView if it is playing, when the fragment
        // leaves the foreground.
        if (OnDemandPlayer.getInstance().isPlaying) {
            OnDemandPlayer.getInstance().pause()
            mVideoController!!.updatePausePlay()
        }
        if (mVideoView != null && mVideoView!!.isPlaying()) {
            if (mVideoView != null) {
                mVideoView!!.pause()
            }
        }
    }

    /**
     * Completion of the shared player clears the row indicator and the controller flag.
     */
    override fun onCompletion(mp: MediaPlayer) {
        L.d("onCompletion")
        if (preMedia != null) {
            preMedia?.isPlaying = false
        }
        if (adapter != null)
            adapter!!.notifyDataSetChanged()
        OnDemandPlayer.getInstance().setControllerShowing(false)
    }

    override fun onPrepared(mp: MediaPlayer) {
        L.d("onPrepared")
        // Starts the shared player only while the controller flag is set.
        if (OnDemandPlayer.getInstance().isControllerShowing) {

            showMediaController()
            OnDemandPlayer.getInstance().start()
        }
    }

    override fun close() {
        // MediaPlayerControl close: clears the flag and stops the shared player.
        OnDemandPlayer.getInstance().setControllerShowing(false)
        OnDemandPlayer.getInstance().stop()
    }

    // 查询mid
    fun onEventMainThread(e: ParentQueryMidWithIdEvent) {
        // An mEid of 0 means success. The tag must hold at least four ';'-separated parts, and the
        // fourth must be an integer, or split and parseInt throw. For example, "t;n;u;7" gives
        // time t, name n, url u and id 7.
        if (e.mEid == 0) {
            if (!TextUtils.isEmpty(e.mDesc)) {

                val tag = e.mTag
                // dropLastWhile removes trailing empty parts, so "t;n;u;7;" splits the same way as
                // "t;n;u;7".
                val split = tag.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val playTime = split[0]
                val playName = split[1]
                val playUrl = split[2]
                val playId = Integer.parseInt(split[3])
                val currentToyidWithPid = Pref.getCurrentToyidWithPid(activity, MyApp.s_pid)
                // 意图
                val info = Gson().fromJson<QueryMidInfo>(e.mDesc, QueryMidInfoType().type)


                val subcate = info.subcate

                val playMode = info.format
                val isNeedSearchMid = QueryMidInfo.isNeedSearchMid
                // Builds the command from the tag parts plus subcate and format from the reply
                // JSON. It is sent with playTag so that the ParentSendControlcmdEvent handler
                // recognises the reply.
                MyApp.getTcpService().sendControlCmd(MyApp.s_pid,
                        currentToyidWithPid,
                        "play",
                        playTime + ";" + playName + ";" + playUrl + ";" + playId + ";" + subcate + ";" + playMode + ";" + isNeedSearchMid
                        , playTag)
                MyApp.getTcpService().sendOnDemandEvent(MyApp.s_pid, playId, Pref.getCurrentToyidWithPid(MyApp.s_pid))

            }
        } else {
            CToast.showCustomToast(context, "点播失败")
        }
    }

    // 收藏或取消收藏的结果
    fun onEventMainThread(e: ParentSendFavouriteClickEvent) {
        val tag = e.mTag
        // The tag has the form "position_ChildCartonFragmentMyAdapter_id". For
        // "3_ChildCartonFragmentMyAdapter_42", the position is 3 and the second part equals the
        // marker, so the event is handled.
        val split = tag.split("_".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val position = Integer.parseInt(split[0])
        // The event is ignored when there is no adapter or the position is outside the current
        // item count.
        val media = adapter?.let { if (position < it.itemCount) it.getData(position) else null } ?: return
        if (media.id.toString() != split.getOrNull(1) && "ChildCartonFragmentMyAdapter" != split.getOrNull(1)) return
        // The request asked for the opposite state, so on success the local flag is flipped and
        // only that row is redrawn.
        if (e.mEid == 0) {
            // 切换收藏数据源
            if (media.isfavourite == 0) {
                media.isfavourite = 1
                CToast.showCustomToast(context, "收藏成功")
            } else {
                media.isfavourite = 0
                CToast.showCustomToast(context, "取消收藏成功")
            }
            adapter!!.notifyItemChanged(position)
        } else {
            // On failure the flag is unchanged, so it still tells which of the two requests
            // failed.
            if (media.isfavourite == 0) {
                CToast.showCustomToast(context, getString(R.string.collect_failed))
            } else {
                CToast.showCustomToast(context, getString(R.string.cancel_collection_failed))
            }
        }
    }

    // 点播播放指令发送
    fun onEventMainThread(e: ParentSendControlcmdEvent) {
        // Only replies carrying playTag are handled here.
        if (e.mTag == playTag) {
            if (e.mEid == 0) {
                CToast.showCustomToast(context, "点播已发送")
            } else {
                CToast.showCustomToast(context, getString(R.string.send_play_failed))
            }
        }
    }

    override fun onDestroy() {
        // Stops the shared player, clears its flag and unregisters this fragment so that the
        // singleton no longer calls back into it.
        super.onDestroy()
        if (OnDemandPlayer.getInstance().isPlaying) {
            OnDemandPlayer.getInstance().stop()
        }
        OnDemandPlayer.getInstance().isControllerShowing = false
        OnDemandPlayer.getInstance().setOnPreparedListener(null)
        OnDemandPlayer.getInstance().setOnCompletionListener(null)
    }

    // 开始播放
    override fun start() {
        // The controller's MediaPlayerControl calls from here on drive the OnDemandPlayer
        // singleton, not the VideoView.
        OnDemandPlayer.getInstance().start()
    }

    // 暂停播放
    override fun pause() {
        OnDemandPlayer.getInstance().pause()
    }

    // 获取音视频长度
    override fun getDuration(): Int {
        return OnDemandPlayer.getInstance().duration
    }

    // 获取音视频当前播放进度
    override fun getCurrentPosition(): Int {
        return OnDemandPlayer.getInstance().currentPosition
    }

    // 拖动播放
    override fun seekTo(pos: Int) {
        OnDemandPlayer.getInstance().seekTo(pos)
    }

    // 判断音视频是否正在播放
    override fun isPlaying(): Boolean {
        return OnDemandPlayer.getInstance().isPlaying
    }

    // 获取缓放值
    override fun getBufferPercentage(): Int {
        // Always reports 0 percent buffered.
        return 0
    }

    /**
     * 点播媒体播放，仅处理视频格式
     */
    fun startPlayMedia(media: DemandMedia?) {

        // Only video-format items start playback. Other formats do nothing, and the media argument
        // must be non-null.
        if (media!!.isVideoFormat) {
            val url = media.url
            val name = media.name
            startPlayVideo(url, name)
        }
    }

    fun closeFormatMedia(media: DemandMedia) {
        // Closes the video panel whatever item is passed.
        closeVideo()
    }

    fun closeOtherFormatMedia(media: DemandMedia) {
        // Closes the video panel only when the newly chosen item is audio.
        if (media.isAudioFormat) {
            closeVideo()
        }
    }

    /**
     * Binds one row per DemandMedia: the picture, the name, the play count, the length, the
     * favourite state and the playing indicator. It also wires the favourite and play-command
     * buttons.
     */
    class MyAdapter(context: Context, data: List<DemandMedia>) : XBaseAdapter<DemandMedia>(context, data) {

        override fun getItemLayoutId(): Int = R.layout.collection_sounds_item_list

        override fun onBindView(holder: XViewHolder, bean: DemandMedia, postion: Int) {

            // The position is read from the holder at bind time and captured by the click
            // listeners below, including the favourite tag.
            val position = holder.layoutPosition
            if (bean.picurl != null) {
                val url = bean.picurl
                holder.setImageByUrlForGone(R.id.image, url!!, XViewHolder.circleOptions)
            }
            val songName = bean.name
            holder.setText(R.id.collection_name, songName!!)
            holder.setText(R.id.playNum, bean.clickcount.toString())
            val songTime = Utils.formatSongTime(bean.length)
            holder.setText(R.id.songTime, songTime)
            val isfavourite = bean.isfavourite

            // Only the value 1 shows the "followed" icon. Any other value shows "follow".
            if (isfavourite == 1) {

                holder.setViewHide(R.id.follow)
                holder.setViewShow(R.id.followed)

            } else {
                holder.setViewShow(R.id.follow)
                holder.setViewHide(R.id.followed)
            }

            // isPlaying, set by the fragment, shows and animates the indicator and calls
            // setAutoFocuse on the name.
            if (bean.isPlaying) {
                holder.setViewShow(R.id.isplaying)
                holder.loadMoreAnimStart(R.id.isplaying)
                holder.setAutoFocuse(R.id.collection_name, true)
            } else {
                holder.setViewHide(R.id.isplaying)
                holder.setAutoFocuse(R.id.collection_name, false)
            }

            // 收藏
            holder.setClickListener(R.id.follow_layout, object : View.OnClickListener {

                override fun onClick(v: View) {
                    if (!Utils.isNetworkAvaible(context)) {
                        // Redraws the list and shows a toast when there is no network.
                        notifyDataSetChanged()
                        Utils.showToast(context, context.getString(R.string.http_network_disconnect))
                        return
                    }

                    // The click is dropped whenever Utils.setNoMoreClick returns true.
                    if (Utils.setNoMoreClick(context)) {
                        return
                    }

                    // An item that is not a favourite is sent straight away, and the inline
                    // condition evaluates to 1 here. Removing a favourite goes through a
                    // confirmation dialog first.
                    if (bean.isfavourite == 0) {
                        // 发送切换收藏状态的指令
                        MyApp.getTcpService().sendFavouriteClickEvent(MyApp.s_pid, bean.id, if (bean.isfavourite == 0) 1 else 0,
                                position.toString() + "_ChildCartonFragmentMyAdapter_" + bean.id)
                    } else {
                        showFavouriteDialog(position, bean)
                    }
                }
            })

            // 发送到手机
            holder.setClickListener(R.id.sendToPhone, object : View.OnClickListener {

                override fun onClick(v: View) {
                    // Sends a play command only after four checks pass: a network is available,
                    // TempCache.s_play is set, a device id is stored for s_pid, and MyApp reports
                    // the current device online. Each failed check shows its own toast.
                    if (!Utils.isNetworkAvaible(context)) {
                        Utils.showToast(context, context.getString(R.string.http_network_disconnect))
                        return
                    }
                    if (!TempCache.s_play) {
                        Utils.showToast(context, context.resources.getString(R.string.you_are_not_permissions))
                        return
                    }

                    val currentToyidWithPid = Pref.getCurrentToyidWithPid(context, MyApp.s_pid)
                    if (currentToyidWithPid == null) {
                        Utils.showToast(context, "尚未绑定机器人 ,请添加至少一个机器人")
                        return
                    }
                    if (MyApp.s_isCurrentToyOnline) {
                        TempCache.isDemand = true
                        val playName = bean.name
                        val playUrl = bean.url
                        val playTime = bean.cate
                        val playId = bean.id
                        // 意图
                        val subcate = bean.subcate
                        val playMode = bean.format
                        val isNeedSearchMid = QueryMidInfo.isNeedSearchMid
                        // The payload order is name;url;cate;id;subcate;format;isNeedSearchMid. It
                        // is tagged with playTag so the fragment's control-command handler shows
                        // the result.
                        MyApp.getTcpService().sendControlCmd(MyApp.s_pid,
                                currentToyidWithPid,
                                "play",
                                playName + ";" + playUrl + ";" + playTime + ";" + playId + ";" + subcate + ";" + playMode + ";" + isNeedSearchMid
                                , playTag)

                        MyApp.getTcpService().sendOnDemandEvent(MyApp.s_pid, bean.id, Pref.getCurrentToyidWithPid(MyApp.s_pid))
                    } else {
                        Utils.showToast(context, "机器人不在线")
                    }
                }
            })
        }

        /**
         * Asks for confirmation before removing a favourite: cancel closes the dialog, and commit
         * sends the toggle through FavouriteToggleClick.
         */
        private fun showFavouriteDialog(position: Int, media: DemandMedia) {
            val dialog = Dialog(context, R.style.dialog)
            val view = LayoutInflater.from(context).inflate(R.layout.common_dialog_view, null)
            val textView = view.findViewById<View>(R.id.textview) as TextView
            textView.text = "您是否取消该收藏？"
            val commit = view.findViewById<TextView>(R.id.commit)
            val cancel = view.findViewById<TextView>(R.id.cancel)
            cancel.setOnClickListener(CloseDialogClickListener(dialog))
            commit.setOnClickListener(FavouriteToggleClick(media, position, dialog))
            dialog.setContentView(view)
            dialog.show()
        }

        /**
         * Works out the target state at click time as the opposite of media.isfavourite. The tag
         * uses the same form the fragment's favourite handler parses, and the dialog is dismissed
         * after sending.
         */
        private class FavouriteToggleClick(private val media: DemandMedia, private val position: Int, private val dialog : Dialog) : View.OnClickListener {
            override fun onClick(view: View?) {
                MyApp.getTcpService().sendFavouriteClickEvent(MyApp.s_pid, media.id, if (media.isfavourite == 0) 1 else 0,   position.toString() + "_ChildCartonFragmentMyAdapter_" + media.id)
                dialog.dismiss()
            }

        }
    }

    companion object {

        /**
         * Tag attached to play commands and compared in the ParentSendControlcmdEvent handler.
         */
        var playTag = "ChildCartonFragment"
        /**
         * Handler() binds to the looper of the thread on which the companion is first initialised.
         */
        private val handler = Handler()

        /**
         * The argument keys must match the ones onStart reads.
         */
        fun newInstance(videoSubcate: String?): ChildCartonFragment {
            val fragment = ChildCartonFragment()
            val args = Bundle()
            args.putString("videosubcate", videoSubcate)
            fragment.arguments = args
            return fragment
        }

        /**
         * Adds a URL that onStart plays straight away as video.
         */
        fun newInstance(videoSubcate: String?, url: String): ChildCartonFragment {
            val fragment = ChildCartonFragment()
            val args = Bundle()
            args.putString("videosubcate", videoSubcate)
            args.putString("playurl", url)

            fragment.arguments = args
            return fragment
        }
    }

    /**
     * A singleton runnable that holds no fragment reference. It only sets the shared controller
     * flag.
     */
    private object ShowControllerTask : Runnable {
        override fun run() {
            OnDemandPlayer.getInstance().setControllerShowing(true)
        }
    }

    /**
     * A TypeToken subclass that carries QueryMidInfo's type for Gson.fromJson.
     */
    private class QueryMidInfoType : TypeToken<QueryMidInfo>()

}
