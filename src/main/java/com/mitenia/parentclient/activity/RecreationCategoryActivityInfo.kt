/*
 * Shows one playlist (a play menu) identified by the intent's mid: it loads the playlist's pages
 * over the TCP service, lists the songs, previews them locally through the shared OnDemandPlayer,
 * and pushes the list to the bound robot. Data arrives through onEventMainThread handlers. The
 * untagged first-page response fills the header, wires the favourite and push buttons and creates
 * the adapter. Later pages are appended by tag. The activity is the DemandMediaController's
 * MediaPlayerControl and the player's prepared and completion listener, so playback state is
 * shared through OnDemandPlayer's controller-showing flag and the preMedia item's isPlaying flag.
 */
package com.mitenia.parentclient.activity

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.support.design.widget.AppBarLayout
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.Gson
import com.mitenia.parentclient.R
import com.mitenia.parentclient.adapter.ChildrenSongAdapter
import com.mitenia.parentclient.adapter.base.XBaseAdapter
import com.mitenia.parentclient.adapter.base.XViewHolder
import com.mitenia.parentclient.base.MyApp
import com.mitenia.parentclient.base.SubscriberActivity
import com.mitenia.parentclient.entry.DemandMedia
import com.mitenia.parentclient.entry.FavoritesPushInfo
import com.mitenia.parentclient.entry.ParentInfo
import com.mitenia.parentclient.entry.PlayMenuContentInfo
import com.mitenia.parentclient.util.CToast
import com.mitenia.parentclient.util.L
import com.mitenia.parentclient.util.OnDemandPlayer
import com.mitenia.parentclient.util.Pref
import com.mitenia.parentclient.util.RobotModel
import com.mitenia.parentclient.util.StatusBarUtil
import com.mitenia.parentclient.util.TempCache
import com.mitenia.parentclient.util.Utils
import com.mitenia.parentclient.util.hideForGone
import com.mitenia.parentclient.util.show
import com.mitenia.parentclient.util.glide.GlideCircleTransform
import com.mitenia.parentclient.widget.DemandMediaController
import com.mitenia.parentclient.widget.EndLessOnScrollListener
import com.mitenia.tcp.ParentGetParentsListEvent
import com.mitenia.tcp.ParentPlayMenuContentEvent
import com.mitenia.tcp.ParentSendControlcmdEvent
import com.mitenia.tcp.ParentSendFavouriteClickEvent

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class RecreationCategoryActivityInfo : SubscriberActivity(), DemandMediaController.MediaPlayerControl, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    /**
     * Created only when the first page arrives; clicks, paging and favourite events before then
     * have no adapter to work on.
     */
    private var songAdapter: ChildrenSongAdapter? = null
    private var topImageview: ImageView? = null
    private var appBarLayout: AppBarLayout? = null
    private var backBeforeAct: ImageView? = null
    private var loadingLayout: LinearLayout? = null
    private var imgLoadingBg: ImageView? = null
    private var collection: TextView? = null
    private var descText: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Only the first request uses this value; later page numbers come from EndLessOnScrollListener
     * through onLoadMore.
     */
    private var currentPage = 1
    private var loadAnimation: AnimationDrawable? = null

    private var viewStub: FrameLayout? = null
    private var follow_music: TextView? = null
    private var playNum: TextView? = null
    private var allNum: TextView? = null
    private var sendToPhone: TextView? = null
    private var mAduioController: DemandMediaController? = null
    private var bgOptions: RequestOptions? = null
    private var circleOptions: RequestOptions? = null
    private var title: String? = null
    /**
     * Stays 0 when the intent carries no mid, and becomes -1 only if getIntExtra falls back to its
     * default; -1 suppresses the initial load in onCreate.
     */
    private var mid: Int = 0
    private var picurl: String? = null
    /**
     * -1 means the first page has not arrived yet, so collection clicks send nothing; otherwise 1
     * is favourited and 0 is not, updated only after the server confirms.
     */
    private var isFavourite = -1
    /**
     * Tag sent with the parents-list request and matched in its event handler, so responses
     * requested elsewhere are ignored.
     */
    private var parentListTag = "RecreationCategoryActivityInfo"
    private var testData: List<String>? = null
    /**
     * The item last started from the list; its isPlaying flag is cleared on completion, close or
     * the next click so only one row shows as playing.
     */
    private var preMedia: DemandMedia? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_recreation_categoryinfo)

        // Status bar icons are set to the light style, over a translucent white tint.
        StatusBarUtil.darkMode(this,
                false, resources.getColor(R.color.tran_white), 0)

        // Round crop for the cover image; bgOptions below keeps the original shape because that
        // image is blurred into the header background.
        circleOptions = RequestOptions().centerCrop()
                .transform(GlideCircleTransform(this))
                .placeholder(R.drawable.default_circle)
                .error(R.drawable.default_circle)

        bgOptions = RequestOptions().placeholder(R.drawable.default_circle)
                .error(R.drawable.default_circle)

        var intent = intent
        if (intent.hasExtra("title")) {
            title = intent.getStringExtra("title")
        }

        if (intent.hasExtra("mid")) {
            mid = intent.getIntExtra("mid", -1)
            Log.d("zx", "mid " + mid)
        }

        if (intent.hasExtra("picurl")) {
            picurl = intent.getStringExtra("picurl")

        }

        // Title may be null when the extra is absent, which leaves the toolbar label empty.
        findViewById<TextView>(R.id.chat_toy_name).setText(title)

        viewStub = findViewById<View>(R.id.statusBarTintView) as FrameLayout
        viewStub!!.addView(StatusBarUtil.initStatusbarTintView(this))

        appBarLayout = findViewById<View>(R.id.appbar_details) as AppBarLayout
        loadingLayout = findViewById<View>(R.id.line_loading) as LinearLayout
        topImageview = findViewById<View>(R.id.image) as ImageView
        recyclerView = findViewById<View>(R.id.recyclerView) as RecyclerView
        collection = findViewById<View>(R.id.collection) as TextView
        descText = findViewById<View>(R.id.title) as TextView
        sendToPhone = findViewById<View>(R.id.sendToPhone) as TextView
        follow_music = findViewById<View>(R.id.follow_music) as TextView
        playNum = findViewById<View>(R.id.playnum) as TextView
        imgLoadingBg = findViewById<View>(R.id.img_loading_bg) as ImageView
        allNum = findViewById<View>(R.id.all_num) as TextView

        // The player is a shared singleton, so these calls make this activity the receiver of its
        // prepared and completion callbacks.
        OnDemandPlayer.getInstance().setOnPreparedListener(this)
        OnDemandPlayer.getInstance().setOnCompletionListener(this)

        //注入view
        mAduioController = findViewById<View>(R.id.ondemand_media_audio_controller) as DemandMediaController

        // Mode 0 is passed as is to the controller; the activity itself supplies play, pause and
        // seek through the MediaPlayerControl overrides below.
        mAduioController!!.setControllerMode(0)
        mAduioController!!.setMediaPlayer(this)
        collection!!.setText("收藏")
        sendToPhone!!.setText("推送到设备")

        collection?.let{ it.show()}
        // The placeholder and error drawable cover both the loading time and a failed load of the
        // cover.
        Glide.with(this)
                .load(picurl)
                .apply(circleOptions!!).into(topImageview!!)

        // Header background is the cover blurred at radius 22, or the default drawable blurred the
        // same way when no cover url was passed.
        if (!TextUtils.isEmpty(picurl)) {
            Glide.with(this)
                    .load(picurl)
                    .apply(bgOptions!!).into(object : SimpleTarget<Drawable>() {
                        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                            val bitmap = drawableToBitmap(resource)
                            appBarLayout!!.background = BitmapDrawable(blurBitmap(bitmap, 22F, this@RecreationCategoryActivityInfo))
                        }
                    })

        } else {
            val bitmap = drawableToBitmap(resources.getDrawable(R.drawable.default_circle))
            appBarLayout!!.background = BitmapDrawable(blurBitmap(bitmap, 22F, this@RecreationCategoryActivityInfo))
        }

        // The loading overlay stays up until a non-empty ParentPlayMenuContentEvent arrives.
        if (mid != -1) {
            showLoading()
            MyApp.getTcpService().getPlayMenuContent(mid, currentPage)
        }

    }

    /**
     * Runs on every start so the play permission in TempCache.s_play is refreshed before the push
     * button is used.
     */
    override fun onStart() {
        super.onStart()
        MyApp.getTcpService().getParentsList(Pref.getCurrentToyidWithPid(MyApp.s_pid), parentListTag)
    }

    fun showLoading() {
        loadingLayout?.let{it.show()}
        // The loading image's background must be an AnimationDrawable, or this cast throws.
        loadAnimation = imgLoadingBg!!.background as AnimationDrawable
        loadAnimation!!.start()
    }

    /**
     * Safe before showLoading because the animation is checked for null.
     */
    fun hideLoading() {
        loadingLayout?.let { it.hideForGone() }
        if (loadAnimation != null) {
            loadAnimation!!.stop()
        }
    }

    /**
     * Handles every play-menu response: a tag of mid followed by "nextpage" (for mid 42,
     * "42nextpage") appends a page, a null tag is the first page, and any other tag is ignored. An
     * empty description leaves the loading overlay visible.
     */
    fun onEventMainThread(event: ParentPlayMenuContentEvent) {
        Log.d("zx", "recreation category activity info " + event.mDesc)
        if (!TextUtils.isEmpty(event.mDesc)) {
            hideLoading()
            if (event.mTag != null) {
                if (mid.toString() + "nextpage" == event.mTag) {
                    var respJson = Gson().fromJson(event.mDesc, PlayMenuContentInfo::class.java)
                    var items = respJson.items
                    // An empty page marks the adapter's last page, so no more pages are loaded
                    // past it.
                    if (items.size == 0){
                        songAdapter!!.setLastPage(true)
                    }
                    songAdapter!!.addData(items)
                }
            } else {
                // First-page path: fills counters, favourite state and description, then creates
                // the adapter and listeners. A second untagged response would build a new adapter
                // and add another divider and scroll listener.
                var respJson = Gson().fromJson(event.mDesc, PlayMenuContentInfo::class.java)
                follow_music!!.setText(respJson.collectcount.toString())
                playNum!!.setText(respJson.clickcount.toString())

                var isfavourite = respJson.isfavourite
                L.d("isfavourote data back" + isfavourite)
                allNum!!.setText(getString(R.string.song_list_num, respJson.total.toString()))
                if (isfavourite == 1) {
                    collection!!.setBackground(resources.getDrawable(R.drawable.textview_rect_solid))
                    collection!!.setText("已收藏")
                } else {
                    collection!!.setBackground(resources.getDrawable(R.drawable.textview_rect))
                    collection!!.setText("收藏")
                }

                isFavourite = isfavourite
                // Clicking sends the opposite of the confirmed state (0 sends 1, 1 sends 0) tagged
                // with the mid, and leaves isFavourite unchanged; the
                // ParentSendFavouriteClickEvent handler flips it on success.
                collection!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (!Utils.isNetworkAvaible(this@RecreationCategoryActivityInfo)) {
                            Utils.showToast(this@RecreationCategoryActivityInfo, "您还未联网哦，请先联网")
                            return
                        }
                        // setNoMoreClick returns true for a click that should be dropped, which
                        // keeps rapid taps from sending duplicate requests.
                        if (Utils.setNoMoreClick(this@RecreationCategoryActivityInfo))
                            return
                        if (isFavourite != -1) {
                            var event = isFavourite
                            event =  if(event == 0) 1 else 0

                            L.d("isfavourote" + isFavourite + " click" + event)
                            MyApp.getTcpService().sendSongListFavouriteClickEvent(MyApp.s_pid, mid, event, mid.toString() + "")
                        }
                    }
                })

                // The model is read once per first-page response; S1 robots get no push button,
                // and the click handler reuses this value to pick the command format.
                val currentToyMoudel = RobotModel.getRobotModel(Pref.getCurrentToyidWithPid(this@RecreationCategoryActivityInfo,MyApp.s_pid))
                if(RobotModel.S1 == currentToyMoudel){
                    sendToPhone?.hideForGone()
                }else{
                    sendToPhone?.show()
                }
                sendToPhone!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        var cxt = this@RecreationCategoryActivityInfo.getApplicationContext()
                        if (!Utils.isNetworkAvaible(cxt)) {
                            Utils.showToast(cxt, "您还未联网哦，请先联网")
                            return
                        }

                        // TempCache.s_play is set from this parent's rights in the parents-list
                        // handler; without the play right nothing is sent.
                        if (!TempCache.s_play) {
                            Utils.showToast(cxt, cxt.getResources().getString(R.string.you_are_not_permissions))
                            return
                        }

                        var currentToyId = Pref.getCurrentToyidWithPid(cxt, MyApp.s_pid)
                        // The checks run in order: a bound robot, then the robot being online, and
                        // only then is the command sent.
                        if (currentToyId == null)
                            Utils.showToast(cxt, "尚未绑定机器人 ,请添加至少一个机器人")
                        else if (MyApp.s_isCurrentToyOnline) {
                            TempCache.isDemand = true

                            //m8设备接入播单
                            if(RobotModel.M8 == currentToyMoudel){
                                // M8 robots receive the whole list as JSON "play_list" built from
                                // every item loaded in the adapter so far, so pages not yet
                                // scrolled in are not included; time_limit is set to 0.
                                var dataList: MutableList<FavoritesPushInfo.FavoritesPushDataInfo> = ArrayList()
                                var favoritesData = FavoritesPushInfo()
                                for (m in songAdapter!!.getmData()){
                                    val dataInfo = favoritesData.FavoritesPushDataInfo()
                                    dataInfo.name = m.name
                                    dataInfo.url = m.url
                                    dataInfo.cate = m.cate
                                    dataList.add(dataInfo)
                                }
                                favoritesData.play_info = dataList
                                favoritesData.time_limit = 0
                                MyApp.getTcpService().sendControlCmd(MyApp.s_pid, Pref.getCurrentToyidWithPid(currentActivity,MyApp.s_pid), "play_list", Gson().toJson(favoritesData), playTag)
                            }else{
                                var name = respJson.name
                                var mid = respJson.mid
                                // Other models get a "play" command whose payload joins the
                                // playlist name and mid with the separators shown, followed by the
                                // audio label and false.
                                MyApp.getTcpService().sendControlCmd(MyApp.s_pid, currentToyId, "play", name + ";;;" + mid + ";;" + "音频" + ";false", playTag)
                            }

                            // Sent for both formats, after the control command, using the playlist
                            // mid from the response.
                            MyApp.getTcpService()!!.sendOnSongListEvent(MyApp.s_pid, respJson.mid, Pref.getCurrentToyidWithPid(MyApp.s_pid))
                        } else
                            Utils.showToast(cxt, "机器人不在线")
                    }
                })

                //注入播单问候语
                descText!!.setText(respJson.desc)
                // These locals shadow the mid field and the outer name, which is why onLoadMore
                // below qualifies mid with this@RecreationCategoryActivityInfo.
                var items = respJson.items
                var mid = respJson.mid
                var name = respJson.name

                songAdapter = ChildrenSongAdapter(this@RecreationCategoryActivityInfo, items, mid, name)
                layoutManager = LinearLayoutManager(this@RecreationCategoryActivityInfo)
                recyclerView!!.setLayoutManager(layoutManager)
                // Orientation 1 is DividerItemDecoration.VERTICAL, drawn with the custom divider
                // drawable.
                var decoration = DividerItemDecoration(this@RecreationCategoryActivityInfo, 1)
                decoration.setDrawable(resources.getDrawable(R.drawable.recycleview_divider))
                recyclerView!!.addItemDecoration(decoration)

                recyclerView!!.setAdapter(songAdapter)
                // Each onLoadMore asks for the page number the listener tracks; the reply comes
                // back tagged with mid plus "nextpage" and is appended above.
                recyclerView!!.addOnScrollListener(object : EndLessOnScrollListener(layoutManager) {
                    override fun onLoadMore(currentPage: Int) {
                        MyApp.getTcpService().getNextPlayMenuContent(this@RecreationCategoryActivityInfo.mid, currentPage)
                    }

                })

                // A click on another row clears the old row's flag, routes the tapped item through
                // the Wi-Fi check and the play/stop toggle, which sets the new row's flag, and
                // redraws the whole list so both rows change.
                songAdapter!!.setItemClickListener(object : XBaseAdapter.ItemClickListener {
                    override fun onItemClick(v: View, holder: XViewHolder) {
                        // layoutPosition is taken as the adapter index, which holds because the
                        // list has no headers.
                        val position = holder.layoutPosition
                        val media = songAdapter!!.getData(position)
                        if (preMedia != null && preMedia !== media) {
                            preMedia!!.isPlaying = false
                        }
                        preMedia = media
                        safePlayAudio(preMedia)
                        songAdapter!!.notifyDataSetChanged()

                    }
                })
            }
        }
    }

    /**
     * When the parent allows previews only on Wi-Fi and the device is not on Wi-Fi, a confirm
     * dialog decides; confirm previews and dismisses, cancel only dismisses. Otherwise it previews
     * at once.
     */
    fun safePlayAudio(media: DemandMedia?) {
        var cxt = this@RecreationCategoryActivityInfo

        if (Pref.getOnlyWifiPreview(cxt, MyApp.s_pid) && !Utils.isNetworkWifi(cxt)) {
            val builder = Dialog(cxt, R.style.dialog)
            val view = LayoutInflater.from(cxt).inflate(R.layout.dialog_prompt_layout, null)
            builder.setContentView(view)
            view.findViewById<View>(R.id.PromptDaialog_tv_confirm)
                    .setOnClickListener {
                        onMediaPreview(media)
                        builder.dismiss()
                    }
            view.findViewById<View>(R.id.PromptDaialog_tv_cancel)
                    .setOnClickListener { builder.dismiss() }
            builder.show()
        } else {
            onMediaPreview(media)
        }
    }

    /**
     * Uses OnDemandPlayer state to choose: with nothing showing it starts the item; with the same
     * format as the current play mode it stops the item if it is playing, or starts it if not;
     * with another format it closes the other one first and then starts. The item is then marked
     * playing while the player's controller shows.
     */
    fun onMediaPreview(media: DemandMedia?) {
        if (OnDemandPlayer.getInstance().isControllerShowing) {
            if (media!!.format == OnDemandPlayer.getInstance().playMode) {
                //同一条内容，播放或者停止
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
            //没有播放，开启新内容播放
            startPlayMedia(media)
        }
        media!!.isPlaying = OnDemandPlayer.getInstance().isControllerShowing
        songAdapter!!.notifyDataSetChanged()
    }

    /**
     * Playback is paused only when MyApp.qavsdkIsWorking() reports true; in that case the
     * controller's play/pause button is refreshed to match.
     */
    override fun onPause() {
        super.onPause()
        Log.d("zx", "onpause")
        if (MyApp.qavsdkIsWorking()) {
            if (OnDemandPlayer.getInstance().isPlaying) {
                OnDemandPlayer.getInstance().pause()
                mAduioController!!.updatePausePlay()
            }
        }
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Sets the shared player's flag, mode, url and name before startPlay so onPrepared sees
     * isControllerShowing as true and starts playback. The controller stays disabled until
     * onPrepared enables it again.
     */
    fun startPlayAudio(url: String, name: String) {

        OnDemandPlayer.getInstance().setControllerShowing(true)
        OnDemandPlayer.getInstance().setPlayMode("音频")
        OnDemandPlayer.getInstance().setUrl(url)
        OnDemandPlayer.getInstance().setFileName(name)

        showMediaController()

        mAduioController!!.setFileName(name)
        mAduioController!!.setEnabled(false)//设为不可用，等待初始化
        OnDemandPlayer.getInstance().startPlay(url)
    }

    fun closeAudio() {
        close()
    }

    /**
     * The show is posted to the companion handler, so it runs on a later pass of that handler's
     * looper rather than inside the current call.
     */
    fun showMediaController() {
        mAduioController!!.setMediaPlayer(this@RecreationCategoryActivityInfo)
        handler.post {

            mAduioController!!.show()
            OnDemandPlayer.getInstance().setControllerShowing(true)
        }

    }

    /**
     * Natural end of a track: hides the controller, clears the row's playing flag and resets the
     * shared flag so the next click takes the start-new path in onMediaPreview.
     */
    override fun onCompletion(mp: MediaPlayer) {
        L.d("onCompletion")
        mAduioController!!.hide()
        preMedia?.let { it.isPlaying = false }
        songAdapter?.let { it.notifyDataSetChanged() }
        OnDemandPlayer.getInstance().setControllerShowing(false)
    }

    /**
     * Playback starts only if the controller flag is still set; a close() between startPlay and
     * preparation clears it, so a track stopped while loading does not start afterwards.
     */
    override fun onPrepared(mp: MediaPlayer) {
        L.d("onPrepared")
        if (OnDemandPlayer.getInstance().isControllerShowing) {
            showMediaController()
            mAduioController!!.setEnabled(true)//重新设为可用
            mAduioController!!.setMediaPlayer(this@RecreationCategoryActivityInfo)
            OnDemandPlayer.getInstance().start()
        }
    }

    /**
     * Stop path used by the controller and by closeAudio: it hides the controller, clears the
     * shared flag, stops the player and unmarks the current row.
     */
    override fun close() {
        mAduioController!!.hide()
        OnDemandPlayer.getInstance().setControllerShowing(false)
        OnDemandPlayer.getInstance().stop()
        preMedia?.let { it.isPlaying = false }
        songAdapter?.let{ it.notifyDataSetChanged()}
    }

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

    /**
     * Always reports 0 to the controller.
     */
    override fun getBufferPercentage(): Int {
        return 0
    }

    /**
     * Always reports 0.
     */
    override fun getAudioSessionId(): Int {
        return 0
    }

    /**
     * Only audio items are played; an item in any other format is ignored here.
     */
    fun startPlayMedia(media: DemandMedia?) {
        if (media!!.isAudioFormat) {
            var url = media.url
            var name = media.name
            startPlayAudio(url, name)
        }
    }

    fun closeFormatMedia(media: DemandMedia) {
        closeAudio()
    }

    /**
     * Closes playback only when the new item is a video; for other formats the current audio keeps
     * going until startPlayMedia replaces its url.
     */
    fun closeOtherFormatMedia(media: DemandMedia) {
        if (media.isVideoFormat) {
            closeAudio()
        }
    }

    /**
     * Stops the shared player only if it is playing, but always clears the controller flag so
     * another screen does not inherit this one's state.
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

    /**
     * The response is first parsed as an object with an eid; if that succeeds nothing changes.
     * Otherwise it is read as an array of parents, and only the entry whose pid matches
     * MyApp.s_pid updates TempCache.s_play, and only when its rights have a "play" key. Every
     * entry must have pid and rights, or the JSONException stops the loop there.
     */
    fun onEventMainThread(e: ParentGetParentsListEvent) {
        if (!TextUtils.isEmpty(e.mDesc)) {
            if (parentListTag == e.mTag) {
                try {
                    var eid = JSONObject(e.mDesc).getInt("eid")
                } catch (e1: JSONException) {
                    try {
                        var json = JSONArray(e.mDesc)
                        var length = json.length()
                        (0..length - 1)
                                .map { json.getJSONObject(it) }
                                .forEach {
                                    var info = ParentInfo()
                                    info.pid = it.getInt("pid")
                                    var jsonObj = it.getJSONObject("rights")
                                    if (info.pid == MyApp.s_pid) {
                                        if (jsonObj.has("play")) {
                                            TempCache.s_play = jsonObj.getBoolean("play")
                                        }
                                    }
                                }
                    } catch (e2: JSONException) {
                        e2.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * A tag equal to the playlist mid is the playlist favourite reply; any other tag is read as an
     * item reply.
     */
    fun onEventMainThread(e: ParentSendFavouriteClickEvent) {
        L.d("tag  " + e.mTag + " msg" + e.mDesc)
        if (mid.toString() == e.mTag) {
            // eid 0 means success, and then the stored state flips, for example 0 becomes 1 with
            // the solid background. On failure the state stays the same and the toast is chosen
            // from it.
            if (e.mEid == 0) {

                if (isFavourite == 0) {
                    collection!!.setBackground(resources.getDrawable(R.drawable.textview_rect_solid))
                    collection!!.setText("已收藏")
                    isFavourite = 1
                    CToast.showCustomToast(applicationContext, "收藏歌单成功")
                } else {
                    collection!!.setBackground(resources.getDrawable(R.drawable.textview_rect))
                    collection!!.setText("收藏")
                    isFavourite = 0
                    CToast.showCustomToast(applicationContext, "取消收藏成功")
                }
            } else {
                if (isFavourite == 0)
                    CToast.showCustomToast(applicationContext, "收藏失败")
                else
                    CToast.showCustomToast(applicationContext, "取消收藏失败")

            }
        } else {
            // Item tags start with the adapter position before the first underscore, so "3_x"
            // updates item 3; a tag without a leading number makes toInt throw.
            val str = Regex("_").split(e.mTag!!)
                    .dropLastWhile(String::isEmpty).toTypedArray()

            var position = str.get(0).toInt()
            var media = songAdapter!!.getData(position)

            // On success only the item's isfavourite flips and only its row is redrawn.
            if (e.mEid == 0) {
                if (media.isfavourite == 0) {
                    media.isfavourite = 1
                    CToast.showCustomToast(applicationContext, "收藏成功")
                } else {
                    media.isfavourite = 0
                    CToast.showCustomToast(applicationContext, "取消收藏成功")
                }
                songAdapter!!.notifyItemChanged(position)
            } else {
                if (media.isfavourite == 0)
                    CToast.showCustomToast(applicationContext, "收藏失败")
                else
                    CToast.showCustomToast(applicationContext, "取消收藏失败")

            }
        }
    }

    /**
     * Only control commands sent with playTag are reported; eid 0 means the command was accepted.
     */
    fun onEventMainThread(e: ParentSendControlcmdEvent) {
        if (e.mTag != null) {
            if (e.mTag == playTag) {
                if (e.mEid == 0)
                    CToast.showCustomToast(applicationContext, "点播已发送")
                else
                    CToast.showCustomToast(applicationContext, "发送点播失败 ")
            }
        }
    }

    companion object {
        /**
         * Shared with the push commands and their replies; every instance of this activity matches
         * the same tag.
         */
        var playTag = "RecreationCategoryActivityInfo"
        /**
         * A single Handler shared by all instances, used only to post the controller's show.
         */
        private val handler = Handler()

        /**
         * Opens the url and decodes the stream on the calling thread, so it blocks until the
         * download ends. It returns null when an IOException occurs or when BitmapFactory cannot
         * decode the data.
         */
        fun getBitMBitmap(urlpath: String): Bitmap? {
            var map: Bitmap? = null
            try {
                val url = URL(urlpath)
                val conn = url.openConnection()
                try {
                    conn.connect()
                    conn.getInputStream().use { `in` ->
                        map = BitmapFactory.decodeStream(`in`)
                    }
                } finally {
                    (conn as? HttpURLConnection)?.disconnect()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }

            return map
        }

        /**
         * On API 17 and up the bitmap is run through ScriptIntrinsicBlur into a new bitmap, and
         * the RenderScript context is destroyed once the result is copied out. On older versions
         * the input comes back unchanged. A null bitmap makes the !! throw on the newer path.
         */
        private fun blurBitmap(bitmap: Bitmap?, radius: Float, context: Context):Bitmap? {
            // Build.VERSION_CODES.JELLY_BEAN_MR1 以上支持
            var bitmap = bitmap
            // The radius passed in is handed to the script as is; callers here use 22.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                val result = Bitmap.createBitmap(bitmap!!)
                val rs = RenderScript.create(context)
                val blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
                val allIn = Allocation.createFromBitmap(rs, bitmap)
                val allOut = Allocation.createFromBitmap(rs, result)
                //设置渲染的模糊程度, 25f是最大模糊度
                blurScript.setRadius(radius)
                //设置blurScript要处理的输入
                blurScript.setInput(allIn)
                blurScript.forEach(allOut)
                //将结果copy到result
                allOut.copyTo(result)
                rs.destroy()
                bitmap = result
            }
            return bitmap
        }
    }

    /**
     * A BitmapDrawable hands back its own bitmap. Any other drawable is drawn into a new ARGB_8888
     * bitmap at its intrinsic size, and a null drawable returns null.
     */
    private fun drawableToBitmap(drawable: Drawable?): Bitmap? {

        if (drawable == null) {
            return null
        }

        if (drawable is BitmapDrawable) {
            return drawable.bitmap
        }

        // 取 drawable 的长宽
        val w = drawable.intrinsicWidth
        val h = drawable.intrinsicHeight

        // 取 drawable 的颜色格式
        val config = Bitmap.Config.ARGB_8888
        // 建立对应 bitmap
        val bitmap = Bitmap.createBitmap(w, h, config)
        // 建立对应 bitmap 的画布
        val canvas = Canvas(bitmap)
        // The bounds must match the bitmap so the whole drawable is drawn into the canvas at full
        // size.
        drawable.setBounds(0, 0, w, h)

        //把 drawable 内容画到画布中
        drawable.draw(canvas)

        return bitmap

    }

}
