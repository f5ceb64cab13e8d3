/*
 * Shows the chat between the current parent and the robot and lets the parent record voice
 * messages by holding a button. Messages come from the local SQLite store through
 * OpenSqliteHelper.Message into chatList, which InterChatAdapter renders. The list is updated by
 * app broadcasts, MessagePresenter callbacks, a ContentObserver on the download URI, and TCP
 * events that change a message's send state. Recording runs through MediaRecordThread: the touch
 * handler starts and ends it, its listener calls startRecord/stopRecord, and timed messages go to
 * mHandler. The order of setup matters: onAttach builds the adapter and loads rows, onCreate
 * registers listeners that onDestroy removes, onCreateView binds views, and onStart requests the
 * parent rights that gate chat and video.
 */
package com.mitenia.parentclient.fragments

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.DownloadManager
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.database.ContentObserver
import android.graphics.Rect
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.text.format.DateUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.handmark.pulltorefresh.library.PullToRefreshListView
import com.tencent.avsdk.activity.ParentStartContextActivity
import com.mitenia.parentclient.R
import com.mitenia.parentclient.activity.CloseDialogClickListener
import com.mitenia.parentclient.activity.MainActivityNew
import com.mitenia.parentclient.activity.PermissionActivity
import com.mitenia.parentclient.activity.presenter.MessagePresenter
import com.mitenia.parentclient.adapter.InterChatAdapter
import com.mitenia.parentclient.base.MyApp
import com.mitenia.parentclient.base.SubscriberFragment
import com.mitenia.parentclient.entry.ParentInfo
import com.mitenia.parentclient.entry.TalkMsg
import com.mitenia.parentclient.util.DLog
import com.mitenia.parentclient.util.Downloader
import com.mitenia.parentclient.util.MediaRecordThread
import com.mitenia.parentclient.util.OkhttpController
import com.mitenia.parentclient.util.OpenSqliteHelper
import com.mitenia.parentclient.util.Pref
import com.mitenia.parentclient.util.RobotModel
import com.mitenia.parentclient.util.SimpleMediaPlayer
import com.mitenia.parentclient.util.SimplePlayer
import com.mitenia.parentclient.util.TempCache
import com.mitenia.parentclient.util.Utils
import com.mitenia.parentclient.util.hide
import com.mitenia.parentclient.util.hideForGone
import com.mitenia.parentclient.util.show
import com.mitenia.tcp.CommuNotLoginEvent
import com.mitenia.tcp.CommuTimeoutEvent
import com.mitenia.tcp.ConnectErrorEvent
import com.mitenia.tcp.DisconnectEvent
import com.mitenia.tcp.ParentGetParentsListEvent
import com.mitenia.tcp.ParentSendControlcmdEvent
import com.mitenia.tcp.ParentSentwavEvent

import java.io.File

import org.json.JSONArray
import org.json.JSONException

/**
 * @desc :    功能：主界面互动聊天(家长端)
 */
class SubFragInterChat : SubscriberFragment(), View.OnTouchListener, MessagePresenter.MessageListenerInterface {

    //取到的消息数集合
    internal val chatList = ArrayList<TalkMsg>()
    /**
     * Registered on Downloader.DOWNLOAD_URI in registerReceiver and unregistered in onDestroy; it
     * ignores changes while mVisible is false.
     */
    private val mContentObserver = MyContentObserver()

    //语音时间
    internal lateinit var recordDiaTime: TextView

    //对话框View
    internal lateinit var recordDialogView: View
    //取消标志
    internal var isRecordCanceled = false
    //标志是完成
    internal var isRecordFinished = false
    //是否在记录中
    internal var isRecording = false
    //录制时间
    internal var recordPeriodSeconds: Int = 0
    //初始化时的录制时间
    private var recordBeginTime: Long = 0


    /**
     * Null until initView runs, so the broadcast receiver checks it before calling
     * checkISListEmpty.
     */
    internal var emptyListLabel: ImageView? = null

    /**
     * Built over chatList in onAttach, so it already exists when initView attaches it to the list
     * view.
     */
    internal var adapter: InterChatAdapter? = null
    //中间录音键
    internal var recordBtn: RelativeLayout? = null
    internal var videoChatBtn: RelativeLayout? = null
    /**
     * Filled from the "remotecontrol" right in the parent-list reply; VideoControlClick refuses to
     * act while it is false.
     */
    internal var isRemotecontrol = false
    //加刷新布局
    internal var listView: PullToRefreshListView? = null

    /**
     * Set only after initView, so setUserVisibleHint touches the adapter and list only once the
     * views exist.
     */
    internal var hasBeenCreated = false

    /**
     * Number of older rows added by the last pull-to-refresh; the message-100 handler uses it to
     * keep the previous top message in view.
     */
    internal var mCount: Int = 0
    internal var voiceSize: Int = 0

    internal lateinit var root: View

    /**
     * Installed on the MediaRecordThread singleton in onStart and removed in onStop, so record
     * callbacks reach this fragment only while it is started.
     */
    private val onRecordListener = object : MediaRecordThread.OnRecordListener {

        override fun onStart() {
            startRecord()
        }

        override fun onEnd() {
            stopRecord()
        }
    }


    /**
     * True after onResume or a visible hint, and false after onPause or a hidden hint; the content
     * observer does nothing while it is false.
     */
    internal var mVisible: Boolean = false

    /**
     * Cleared by the record thread's noPermission callback; once false, stopRecord always takes
     * the delayed path, even for short or cancelled recordings.
     */
    internal var isPremission = true

    /**
     * True from ACTION_DOWN on the record button until ACTION_UP or ACTION_CANCEL.
     */
    internal var mIsRecordBtnTouchDown = false

    /**
     * Y coordinate at touch down; ACTION_MOVE compares against it to detect an upward swipe.
     */
    private var lastEventY = 0f

    /**
     * Video menu popup created by ShowVideoMenuClick; the video-start paths dismiss it with !!, so
     * they expect it to have been shown first.
     */
    internal var mPop: PopupWindow? = null

    private var playImageView: ImageView? = null

    /**
     * Upload is delegated to OkhttpController; cb receives the result.
     */
    fun sendVoice(msg: TalkMsg, key: String, cb: OkhttpController.Callback) {
        OkhttpController.instance().uploadMediaFile(msg, key, cb)
    }

    /**
     * Selects the list position three below the message count. Example: with 10 messages the
     * selection is position 7.
     */
    fun performClick() {
        listView!!.getRefreshableView().setSelection(chatList.size - 3)
    }


    /**
     * Loads the 10 newest rows for the current parent and toy. A row left in state 4 is written
     * back to 0 in the database, the same value a failed send gets in
     * onEventMainThread(ParentSentwavEvent). The in-memory message is not changed here.
     */
    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        DLog.p(TAG, "onAttach")
        adapter = InterChatAdapter(this, chatList)
        OpenSqliteHelper.Message.prependOlderMsg(chatList, MyApp.s_pid, Pref.getCurrentToyidWithPid(getActivity(), MyApp.s_pid), 10)
        for (m in chatList) {
            if (m.status == 4) {
                OpenSqliteHelper.Message.updateSendedState(m._id, 0)
                adapter!!.notifyDataSetChanged()
            }
        }
    }

    /**
     * Listens for seven app-defined broadcast actions and for changes under the download URI. Both
     * are registered from onCreate and undone in onDestroy.
     */
    private fun registerReceiver() {
        val filter = IntentFilter()
        filter.addAction("new_message")
        filter.addAction("offline_message")
        filter.addAction("switch_toy")
        filter.addAction("talk_msg_down")
        filter.addAction("transfer_admin")
        filter.addAction("download_progress")
        filter.addAction("update_new_message")
        activity!!.registerReceiver(mBroadcastReceiver, filter)
        activity!!.getContentResolver().registerContentObserver(Downloader.DOWNLOAD_URI, true, mContentObserver)
    }

    internal var isAvActivity = false
    /**
     * MessagePresenter callback. It appends rows newer than those already in chatList, and
     * refreshes and scrolls to the last message only when at least one row was added and the list
     * view exists.
     */
    override fun onNewMsgNotify() {
        if (OpenSqliteHelper.Message.appendNewMsg(chatList, MyApp.s_pid, Pref.getCurrentToyidWithPid(activity, MyApp.s_pid)) > 0 && listView != null && chatList != null) {
            adapter!!.notifyDataSetChanged(chatList)
            listView!!.getRefreshableView().setSelection(chatList.size - 1)
        }

    }

    /**
     * Cancels notification id 1 and adds this fragment as a MessagePresenter listener, which
     * onDestroy removes.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerReceiver()
        val mNotificationManager = activity!!.getSystemService(android.content.Context.NOTIFICATION_SERVICE) as NotificationManager
        mNotificationManager.cancel(1)
        MessagePresenter.getInstance().addMsgListener(this)
    }


    private val mBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(arg0: Context, intent: Intent) {
            val action = intent.getAction()
            DLog.p(TAG, "onReceive, " + action!!)
            // Reloads a larger window. Example: 10 messages shown and extra "number" = 5 gives
            // msgCount 15, so the list is cleared and the 15 newest rows are read. If nothing is
            // read, the list stays cleared and the adapter is not notified.
            if (action == "offline_message") {
                val msgCount = chatList.size + intent.getIntExtra("number", 1)
                chatList.clear()
                if (OpenSqliteHelper.Message.prependOlderMsg(chatList, MyApp.s_pid, Pref.getCurrentToyidWithPid(activity, MyApp.s_pid), msgCount) > 0) {
                    adapter!!.notifyDataSetChanged()
                    listView!!.getRefreshableView().setSelection(chatList.size - 1)
                }

            } else if (action == "switch_toy") {
                chatList.clear()
                OpenSqliteHelper.Message.prependOlderMsg(chatList, MyApp.s_pid, Pref.getCurrentToyidWithPid(getActivity(), MyApp.s_pid), 15)
                adapter!!.notifyDataSetChanged()
                listView!!.getRefreshableView().setSelection(chatList.size - 1)
                if (RobotModel.getRobotModel(Pref.getCurrentToyidWithPid(MyApp.s_pid)) == RobotModel.S1) {
                    videoChatBtn?.hideForGone()
                } else {
                    videoChatBtn?.show()
                }
            } else if (action == "talk_msg_down") {
                // Marks the item as fully downloaded; a missing "msgid" extra gives 0.
                val msgid = intent.getIntExtra("msgid", 0)
                refreshItemView(msgid, true)
            } else if (action == "transfer_admin") {
                // Requests the parent list again so that changed rights are re-read; the reply is
                // matched by parentListTag.
                MyApp.getTcpService().getParentsList(Pref.getCurrentToyidWithPid(activity, MyApp.s_pid), parentListTag)
            } else if (action == "download_progress") {

                adapter!!.notifyDataSetChanged()
                listView!!.getRefreshableView().setSelection(chatList.size - 1)
            } else if (action == "update_new_message") {
                if (OpenSqliteHelper.Message.appendNewMsg(chatList, MyApp.s_pid, Pref.getCurrentToyidWithPid(activity, MyApp.s_pid)) > 0) {
                    adapter!!.notifyDataSetChanged(chatList)
                    listView!!.getRefreshableView().setSelection(chatList.size - 1)
                }

                isAvActivity = true
            }

            // Broadcasts can arrive before onCreateView, when the label is still null.
            if (emptyListLabel != null)
                checkISListEmpty()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        DLog.p(TAG, "onCreateView")
        root = inflater.inflate(R.layout.subfrag_interaction_chat, container, false)
        initView()
        hasBeenCreated = true
        checkISListEmpty()
        return root
    }

    internal var mToyName: TextView? = null
    internal var cautionsTips: LinearLayout? = null
    private var closeTips: ImageView? = null

    /**
     * Rebinds chatList to the adapter, scrolls to the newest message, stops any playback
     * animation, and applies the S1 rule to the video button again.
     */
    override fun onResume() {
        super.onResume()
        Log.e("vvv", "subfraginter = onResume")
        adapter!!.notifyDataSetChanged(chatList)
        listView!!.getRefreshableView().setSelection(chatList.size - 1)
        mVisible = true
        if (hasBeenCreated && adapter != null)
            adapter!!.stopCurrentAnima()
        if (RobotModel.getRobotModel(Pref.getCurrentToyidWithPid(MyApp.s_pid)) == RobotModel.S1) {
            videoChatBtn?.hideForGone()
        } else {
            videoChatBtn?.show()
        }
    }

    /**
     * Stops voice playback and ends an active recording through the record thread. The record
     * listener is still installed here, because onStop clears it later.
     */
    override fun onPause() {
        super.onPause()
        mVisible = false
        val player = SimplePlayer.getInstance()

        if (player.isPlaying()) {
            SimplePlayer.getInstance().stop()
        }
        if (isRecording) {
            MediaRecordThread.getInstance().recordEnd()
        }
    }

    /**
     * Refreshes the toy name each time the fragment is shown again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            mToyName!!.setText(MyApp.curToyinfo().name)
        }
    }

    /**
     * Binds and configures every view. It needs adapter, so it depends on onAttach having run.
     */
    fun initView() {
        mToyName = root.findViewById<View>(R.id.chat_toy_name) as TextView
        val name = MyApp.curToyinfo().name
        if (name != null)
            mToyName!!.setText(name)
        else mToyName!!.setText("robot")
        // When hosted by MainActivityNew, the name is updated again once the main page reports
        // that toy info has arrived.
        if (activity is MainActivityNew) {
            val frag_main = (activity as MainActivityNew).getMainPageFrag()
            frag_main!!.setInfoListener(object : FragmentMainNew.InfoListener {
                override fun hasGetInfo(has: Boolean) {
                    mToyName!!.setText(MyApp.curToyinfo().name)
                }
            })
        }
        cautionsTips = root.findViewById<LinearLayout>(R.id.caution_tips_layout)
        closeTips = root.findViewById<ImageView>(R.id.close_caution)
        // The caution tips are hidden if they were closed before (a stored close count other than
        // 0) or if the robot model is S1.
        if (Pref.getTipCloseTimes(context) != 0 || RobotModel.S1.equals(RobotModel.getRobotModel(Pref.getCurrentToyidWithPid(MyApp.s_pid)))) {
            cautionsTips?.let { it.hide() }
        }
        cautionsTips?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val intent = Intent(context, PermissionActivity::class.java)
                startActivity(intent)
            }

        })
        closeTips?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                cautionsTips?.let { it.hide() }
                // Storing 1 keeps the tips hidden the next time the view is created.
                Pref.setTipCloseTimes(context, 1)
            }

        })
        listView = root.findViewById<View>(R.id.inter_chat_msg_pulltorelist) as PullToRefreshListView
        iv_head_pull = root.findViewById<View>(R.id.iv_head_pull) as ImageView

        // Empty labels leave only the loading drawable visible during a pull.
        listView!!.getLoadingLayoutProxy().setRefreshingLabel("")
        listView!!.getLoadingLayoutProxy().setPullLabel("")
        listView!!.getLoadingLayoutProxy().setReleaseLabel("")
        // Pulling works only from the top, where it loads older messages.
        listView!!.mode = PullToRefreshBase.Mode.PULL_FROM_START
        val load = resources.getDrawable(R.drawable.icon_sec_pull)
        listView!!.getLoadingLayoutProxy().setLoadingDrawable(load)
        //旋转动画

        rotateAnima = AnimationUtils.loadAnimation(getContext(), R.anim.keep_rotate)

        val lin = LinearInterpolator()
        // Configured as a one-second linear rotation that restarts and keeps its end state.
        rotateAnima!!.setFillAfter(true)
        rotateAnima!!.setFillBefore(false)
        rotateAnima!!.setInterpolator(lin)
        rotateAnima!!.setDuration(1000)
        rotateAnima!!.setRepeatMode(Animation.RESTART)

        //设置刷新监听
        listView!!.setOnRefreshListener(object : PullToRefreshBase.OnRefreshListener<ListView> {
            override fun onRefresh(refreshView: PullToRefreshBase<ListView>) {
                // The "last updated" label shows the current date and time in abbreviated form;
                // GetDataTask then loads older rows.
                val label = DateUtils.formatDateTime(activity!!.getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_ABBREV_ALL)
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label)
                GetDataTask().execute()
            }
        })
        listView!!.setOnPullEventListener(IgnorePullEvent)
        tv_speak = root.findViewById<View>(R.id.tv_speak) as TextView
        recordBtn = root.findViewById<View>(R.id.inter_chat_record_btn) as RelativeLayout
        videoChatBtn = root.findViewById<View>(R.id.video_start) as RelativeLayout
        // Opens the popup that offers video chat and video control.
        videoChatBtn!!.setOnClickListener(ShowVideoMenuClick(this))
        // This fragment's onTouch drives the whole hold-to-record gesture.
        recordBtn!!.setOnTouchListener(this)
        recordDialogView = root.findViewById<View>(R.id.inter_chat_record_dialogview) as View

        recordDiaTime = root.findViewById<View>(R.id.inter_chat_record_time) as TextView
        listView!!.setAdapter(adapter)
        // Starts at the newest message; with an empty list this selects -1.
        listView!!.getRefreshableView().setSelection(chatList.size - 1)
        emptyListLabel = root.findViewById<View>(R.id.inter_chat_list_empty_label) as ImageView
    }

    /**
     * Resets the stored AV-running flag before launching the video activity with the current toy
     * id and monitor mode on. It ends by dismissing mPop, which VideoControlClick's popup has
     * created.
     */
    internal fun startTencentVideoChat() {
        Pref.setAvActivityIsRuning(activity, false)
        val intent = Intent(activity, ParentStartContextActivity::class.java)
        intent.putExtra("chat_toyid", Pref.getCurrentToyidWithPid(activity, MyApp.s_pid))
        intent.putExtra("is_monitor_mode", true)
        startActivity(intent)
        mPop!!.dismiss()

    }

    /**
     * When hidden, it stops playback and calls stopRecord directly rather than through the record
     * thread. When shown, it stops the current animation and scrolls to the newest message, but
     * only after the views exist.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (!getUserVisibleHint()) {
            mVisible = false
            val player = SimplePlayer.getInstance()
            if (player.isPlaying()) {
                SimplePlayer.getInstance().stop()
            }
            if (isRecording) {
                stopRecord()
            }
        } else {
            mVisible = true
            if (hasBeenCreated) {
                if (adapter != null)
                    adapter!!.stopCurrentAnima()
                if (listView != null)
                    listView!!.getRefreshableView().setSelection(chatList.size - 1)
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // Rights are fetched on every start. Until the reply sets parentAuthority, recording and
        // video chat are refused.
        MyApp.getTcpService().getParentsList(Pref.getCurrentToyidWithPid(activity, MyApp.s_pid), parentListTag)
        MediaRecordThread.getInstance().setOnRecordListener(onRecordListener)

        // A missing microphone permission clears isPremission and shows the permission dialog.
        MediaRecordThread.getInstance().setPermissionListener(object : MediaRecordThread.OnPermissionListener {
            override fun noPermission() {
                isPremission = false
                showPermission(activity!!)
            }
        })
    }

    override fun onStop() {
        super.onStop()
        // Clears the singleton's listeners so it stops calling into a stopped fragment.
        MediaRecordThread.getInstance().setOnRecordListener(null)
        MediaRecordThread.getInstance().setPermissionListener(null)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes what registerReceiver and onCreate set up.
        activity!!.unregisterReceiver(mBroadcastReceiver)
        activity!!.getContentResolver().unregisterContentObserver(mContentObserver)
        MessagePresenter.getInstance().removeMsgListener(this)
    }


    /**
     * Receives MSG_ANTI_SHAKE, MSG_RECORD_TIME_REFRESH and MSG_RECORD_DELAY from the recording
     * code.
     */
    @SuppressLint("HandlerLeak")
    var mHandler: Handler = SubFragInterChatHandler(this)

    /**
     * Time of the last content-observer change that was acted on; later changes within 500 ms are
     * dropped.
     */
    internal var mLastRefreshTime: Long = 0
    internal var tv_speak: TextView? = null

    @SuppressLint("NewApi")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // parentAuthority comes from the parent-list reply; it is false until that reply
                // grants the "chat" right.
                if (parentAuthority) {
                    if (adapter != null)
                        adapter!!.stopCurrentAnima()

                    SimplePlayer.getInstance().stop()
                    mIsRecordBtnTouchDown = true
                    // A parent without a bound toy gets a toast and no recording.
                    if (Pref.getCurrentToyidWithPid(activity, MyApp.s_pid) == null) {
                        Utils.showToast(activity, "尚未绑定机器人 ,请添加至少一个机器人")
                    } else {
                        lastEventY = event.y

                        SimpleMediaPlayer.getInstance().PlayAsset(activity!!.getAssets(), "wave_ring.wav")

                        tv_speak!!.setText("松开结束")
                        recordBtn!!.setBackgroundResource(R.drawable.inter_chat_record_btn_p)
                        // Removing the pending message before re-posting it means presses less
                        // than 100 ms apart leave one MSG_ANTI_SHAKE. Recording itself starts only
                        // when the record thread calls onStart.
                        mHandler.removeMessages(MSG_ANTI_SHAKE)
                        mHandler.sendEmptyMessageDelayed(MSG_ANTI_SHAKE, 100)
                    }
                } else {
                    Utils.showToast(context, "无聊天权限")
                }
            }
            MotionEvent.ACTION_UP -> {
                mIsRecordBtnTouchDown = false
                // Ends any recording through the thread; stopRecord runs from its onEnd callback.
                MediaRecordThread.getInstance().recordEnd()
            }
            MotionEvent.ACTION_MOVE

            -> if (this.lastEventY - event.y > 200) {
                isRecordCanceled = true
                MediaRecordThread.getInstance().recordEnd()
            }
            MotionEvent.ACTION_CANCEL

            -> {
                mIsRecordBtnTouchDown = false
                // On a cancelled gesture, the thread is asked to stop only if a recording is
                // active.
                if (isRecording)
                    MediaRecordThread.getInstance().recordEnd()
            }
        }
        return true

    }

    /**
     * recordPeriodSeconds is reset on every call, but the rest runs only when no recording is
     * active. It sets the start time, clears the cancel and finish flags, shows the timer at 0:00,
     * and schedules the first one-second tick.
     */
    fun startRecord() {
        recordPeriodSeconds = 0
        if (!isRecording) {
            recordBeginTime = System.currentTimeMillis()
            DLog.e("record begin time=" + recordBeginTime)
            isRecording = true
            isRecordFinished = false
            isRecordCanceled = false
            initDialogTime()
            mHandler.sendEmptyMessageDelayed(MSG_RECORD_TIME_REFRESH, 1000)

        }
    }

    /**
     * Shows a dialog explaining that the microphone may be blocked; its cancel button closes the
     * dialog.
     */
    private fun showPermission(context: Context) {
        val dialog = Dialog(context, R.style.dialog)
        val layout = LayoutInflater.from(context).inflate(R.layout.permission_view, null)
        val textView = layout.findViewById<View>(R.id.textview) as TextView
        textView.setText("麦克风没有声音，可能是app的录音权限被禁，请在手机管理权限中设置。")
        layout.findViewById<TextView>(R.id.cancel).setOnClickListener(CloseDialogClickListener(dialog))
        dialog.setContentView(layout)
        dialog.show()
    }


    /**
     * Restores the button label and background, then decides whether the recording is kept.
     */
    fun stopRecord() {
        tv_speak!!.setText("按住说话")
        recordBtn!!.setBackgroundResource(R.drawable.inter_chat_record_btn_d)
        // Kept when held at least 1500 ms without cancelling, or whenever permission was lost. In
        // that case MSG_RECORD_DELAY fires 500 ms later, and isRecording and the dialog are left
        // as they are. Example: start at t=0 and release at t=1200 ms gives the "too short" toast;
        // release at t=3000 ms without a swipe schedules the delayed message.
        if ((System.currentTimeMillis() - recordBeginTime >= 1500 && !isRecordCanceled) || isPremission == false) {
            mHandler.sendEmptyMessageDelayed(MSG_RECORD_DELAY, 500)
        } else {
            // Either branch clears the state: the cancel flag is reset, ticks stop, isRecording
            // becomes false, and the dialog hides.
            if (isRecordCanceled) {
                isRecordCanceled = false
                Utils.showToast(activity, "录制被取消")
            } else {
                Utils.showToast(activity, "录制时间不能少于1秒")
            }
            isRecording = false
            mHandler.removeMessages(MSG_RECORD_TIME_REFRESH)
            isRecordFinished = true
            dismissDialog()
        }
    }

    fun showDialog() {

        recordDialogView.show()
    }

    /**
     * Shows the record dialog and resets its timer text; startRecord calls it at the start of
     * every recording.
     */
    fun initDialogTime() {

        recordDialogView.show()
        recordDiaTime.setText("0:00")
    }

    fun dismissDialog() {
        recordDialogView.hideForGone()
    }


    /**
     * Held as fields so that every popup built by ShowVideoMenuClick reuses the same two
     * listeners.
     */
    var vodeoChatClick: View.OnClickListener = VideoChatClick(this)
    var videoCotrolClick: View.OnClickListener = VideoControlClick(this)


    fun startAnima(speaker: ImageView, msg: TalkMsg) {
        // Status 0 or 1 uses the parent speaker animation, and any other status uses the child
        // one. The background must be an AnimationDrawable, or the cast below throws.
        if (msg.status == 0 || msg.status == 1)
            speaker.setBackgroundResource(R.drawable.parent_message_speaker)
        else
            speaker.setBackgroundResource(R.drawable.child_message_speaker)

        val frameAnimation = speaker.getBackground() as AnimationDrawable
        frameAnimation.start()
        frameAnimation.invalidateSelf()
    }
    private var iv_head_pull: ImageView? = null
    internal lateinit var rotateAnima: Animation
    /**
     * Requires initView to have set emptyListLabel.
     */
    fun checkISListEmpty() {
        emptyListLabel!!.setVisibility(if (chatList.size == 0) View.VISIBLE else View.GONE)
    }

    /**
     * Updates one visible row without rebuilding the list. List position i maps to chatList[i - 1]
     * and to child view i - firstVisible. Example: with first = 5, last = 9 and the target at
     * chatList[6], position 7 is reached and child 2 is updated. The loop stops after the matching
     * row.
     */
    fun refreshItemView(targetMsgId: Int, isDownLoadCompleted: Boolean) {
        val pullToRefreshList = listView!!.getRefreshableView()

        val firstVisibleItem = pullToRefreshList.getFirstVisiblePosition()

        val lastVisibleItem = pullToRefreshList.getLastVisiblePosition()

        val count = pullToRefreshList.getChildCount()

        var i = firstVisibleItem

        while (i <= lastVisibleItem) {

            // Position 0 maps to no message, so it is skipped, as are positions beyond chatList.
            val listPos = i - 1
            if (listPos < 0 || listPos >= chatList.size) {
                i++
                continue
            }
            val viewPos = i - firstVisibleItem
            if (viewPos >= 0 && viewPos < count) {
                val msgInList = chatList[listPos]
                val msgId = msgInList._id
                val childView = listView!!.getRefreshableView().getChildAt(viewPos)
                val vTag = childView.tag
                if (vTag is InterChatAdapter.ViewHolder) {
                    val holder = vTag
                    val tdate = holder.tvSendTime!!.tag as String
                    if (targetMsgId == msgId) {

                        if (isDownLoadCompleted) {
                            // A completed download shows the success state.
                            holder.setViewDownloadStatus(DownloadManager.STATUS_SUCCESSFUL, msgInList.type)
                            break
                        } else {
                            holder.setViewDownloadStatus(DownloadManager.STATUS_RUNNING, msgInList.type)
                            // Total length cached from an earlier progress string, or 0 if none is
                            // cached yet.
                            val lenInCache = if (Downloader.sDownloadingLenCacheMap.containsKey(msgId)) Downloader.sDownloadingLenCacheMap[msgId]!! else 0L
                            var percent = 0
                            if (lenInCache > 0) {
                                // Percent is the bytes on disk against the cached total. Example:
                                // 3,000,000 of 12,000,000 bytes gives 25.
                                percent = (File(msgInList.getFilePath()).length() * 100 / lenInCache).toInt()
                                holder.videoProgress!!.setProgress(percent)
                            } else {
                                try {
                                    // progress string: "percent;downId;totalLength"
                                    val dids = Downloader.instance().getDownloadProgressStr(msgInList)
                                    // A malformed progress string throws here or on parse; the
                                    // exception is printed, and the bar keeps any percent already
                                    // set.
                                    val items = dids.split(";".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()
                                    percent = Integer.parseInt(items[0])
                                    holder.videoProgress!!.setProgress(percent)
                                    val totoalLen = java.lang.Long.parseLong(items[2])
                                    if (totoalLen > 0) {
                                        // Caching a positive total lets later updates use the
                                        // file-length path.
                                        Downloader.sDownloadingLenCacheMap[msgId] = totoalLen
                                    }
                                } catch (e: ArrayIndexOutOfBoundsException) {
                                    e.printStackTrace()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                            }
                            break
                        }
                    }
                } else {
                    Log.e(TAG, childView.javaClass.getName())
                }
            }
            i++
        }

    }

    /**
     * After a connection error, every listed message whose stored state is 4 is set to 0. The
     * state is re-read from the database, not from the in-memory message.
     */
    override fun onEventMainThread(event: ConnectErrorEvent) {
        super.onEventMainThread(event)
        for (msg in chatList) {
            val sstate = OpenSqliteHelper.Message.getMsgState(msg._id)
            if (sstate == 4) {
                OpenSqliteHelper.Message.updateSendedState(msg._id, 0)
                adapter!!.notifyDataSetChanged()
            }
        }
    }

    override fun onEventMainThread(event: CommuTimeoutEvent) {
        super.onEventMainThread(event)
        // The same reset as for other connection failures, but run 5 seconds after the timeout.
        Handler().postDelayed({
            for (msg in chatList) {
                val sstate = OpenSqliteHelper.Message.getMsgState(msg._id)
                if (sstate == 4) {
                    OpenSqliteHelper.Message.updateSendedState(msg._id, 0)
                    adapter!!.notifyDataSetChanged()
                }
            }
        }, 5000)
    }

    override fun onEventMainThread(event: CommuNotLoginEvent) {
        super.onEventMainThread(event)
        for (msg in chatList) {
            val sstate = OpenSqliteHelper.Message.getMsgState(msg._id)
            if (sstate == 4) {
                OpenSqliteHelper.Message.updateSendedState(msg._id, 0)
                adapter!!.notifyDataSetChanged()
            }
        }
    }

    override fun onEventMainThread(event: DisconnectEvent) {
        super.onEventMainThread(event)
        for (msg in chatList) {
            val sstate = OpenSqliteHelper.Message.getMsgState(msg._id)
            if (sstate == 4) {
                OpenSqliteHelper.Message.updateSendedState(msg._id, 0)
                adapter!!.notifyDataSetChanged()
            }
        }
    }

    /**
     * mTag holds the message row id as a decimal string. An mEid of 0 sets state 1; any other
     * value sets 0 and shows the server message, or a default text when it is empty.
     */
    fun onEventMainThread(e: ParentSentwavEvent) {
        if (e.mEid == 0) {
            OpenSqliteHelper.Message.updateSendedState(Integer.parseInt(e.mTag), 1)
        } else {
            OpenSqliteHelper.Message.updateSendedState(Integer.parseInt(e.mTag), 0)
            if (!TextUtils.isEmpty(e.mEmsg))
                Utils.showToast(activity, e.mEmsg)
            else
                Utils.showToast(activity, "消息发送失败")
        }
        adapter!!.notifyDataSetChanged()

    }


    /**
     * Sent with each parent-list request, so that only replies to this fragment's requests change
     * its rights.
     */
    private val parentListTag = "SubFragInterChat"

    fun onEventMainThread(event: ParentSendControlcmdEvent) {
        // Only replies tagged other than "get_settings", with an empty description and mEid 1,
        // show the error message.
        if (event.mTag != "get_settings" && TextUtils.isEmpty(event.mDesc)) {
            if (event.mEid == 1) {
                Utils.showToast(activity, event.mEmsg)
            }
        }
    }

    fun onEventMainThread(e: ParentGetParentsListEvent) {
        // mDesc is a JSON array of parents, each with "pid" and a "rights" object.
        if (!TextUtils.isEmpty(e.mDesc) && parentListTag == e.mTag) {
            try {
                val array = JSONArray(e.mDesc)
                val length = array.length()
                for (i in 0 until length) {
                    val jsonObject = array.getJSONObject(i)
                    val info = ParentInfo()
                    info.pid = jsonObject.getInt("pid")
                    val rights = jsonObject.getJSONObject("rights")
                    // only the current parent's rights are applied
                    if (info.pid == MyApp.s_pid) {
                        if (rights.has("chat")) {
                            Log.d("quanxian", "chat======---" + rights.getBoolean("chat"))
                            parentAuthority = rights.getBoolean("chat")
                            // The chat right is copied both to the companion flag and to
                            // TempCache.
                            TempCache.parentAuthority = rights.getBoolean("chat")
                        }
                        if (rights.has("remotecontrol")) {
                            Log.d("quanxian", "remotecontrol======---" + rights.getBoolean("remotecontrol"))
                            isRemotecontrol = rights.getBoolean("remotecontrol")
                        }
                    }
                }
            } catch (e1: JSONException) {
                e1.printStackTrace()
            }
        }
    }

    /**
     * Gives the pull-to-refresh spinner a one-second delay off the main thread. The returned
     * strings are not used.
     */
    private inner class GetDataTask : AsyncTask<Void, Void, Array<String>>() {

        private val mStrings = arrayOf("Abbaye de Belloc", "Abbaye du Mont des Cats")

        override fun doInBackground(vararg params: Void): Array<String> {
            // Simulates a background job.
            try {
                Thread.sleep(1000)
            } catch (e: InterruptedException) {
            }

            return mStrings
        }

        override fun onPostExecute(result: Array<String>) {
            // Runs on the main thread and prepends the next 15 older rows for the current parent
            // and toy.
            mCount = OpenSqliteHelper.Message.prependOlderMsg(chatList, MyApp.s_pid, Pref.getCurrentToyidWithPid(getActivity(), MyApp.s_pid), 15)
            if (mCount > 0)
                // The list is redrawn only when rows were added; the refresh indicator is closed
                // either way.
                handler.sendEmptyMessage(100)
            listView!!.onRefreshComplete()

            super.onPostExecute(result)
        }
    }

    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                100 -> {
                    adapter!!.notifyDataSetChanged()
                    // Keeps the previously first message in place. Example: with 15 rows
                    // prepended, position 16 maps to chatList[15], the old first message, placed
                    // 35 px from the top.
                    listView!!.getRefreshableView().setSelectionFromTop(mCount + 1, 35)
                }
            }
        }
    }


    /**
     * Tracks video downloads for messages in the list. A change is handled only while the fragment
     * is visible and at least 500 ms after the last handled change.
     */
    private inner class MyContentObserver : ContentObserver(Handler()) {

        override fun onChange(selfChange: Boolean, uri: Uri) {
            if (mVisible) {
                val now = System.currentTimeMillis()
                if (now - mLastRefreshTime < 500) {
                    Log.e(TAG, "too fast")
                    return
                }
                mLastRefreshTime = now
                Log.e(TAG, "MyContentObserver onChange selfChange: " + selfChange
                        + "uri " + uri.toString())
                // The last path segment is taken as the download id. Example: a URI ending in
                // "/42" gives downId 42, while a URI ending in "my_downloads" or in a non-number
                // is ignored.
                val uris = uri.toString().split("/".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()
                val lastUri = uris[uris.size - 1]
                if (lastUri == "my_downloads")
                    return
                var downId: Long = 0
                try {
                    downId = java.lang.Long.parseLong(lastUri)
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                    return
                }

                // A negative id means the download does not belong to any chat message.
                val msgId = OpenSqliteHelper.Message.getIdByDownId(downId)
                if (msgId < 0) {
                    Log.e(TAG, "down is not talk msg video")
                    return
                }
                // A download already being tracked updates that row's progress. A download neither
                // tracking nor finished starts being tracked, so the next change updates the row.
                if (Downloader.sDownloadingCacheMap.containsKey(msgId)) {
                    refreshItemView(msgId, false)

                } else if (!Downloader.sDownloadedCacheMap.containsKey(msgId)) {
                    Downloader.sDownloadingCacheMap[msgId] = downId
                }
            }// end of if(mVisible)

        }
    }// end of class MyContentObserver 

    companion object {

        private val TAG = "SubFragInterChat"

        /**
         * Longest allowed recording, in seconds.
         */
        internal val MAX_RECORD_TIME = 60 //允许的最长录音时长，单位秒
        internal val MSG_PLAY_ANIM_STOP = 5
        internal val MSG_UPDATE_UI = 1

        internal val MSG_RECORD_TIME_REFRESH = 2

        internal val MSG_UPDATE_UI_REFRESH = 6
        internal val MSG_INIT = 3

        internal val MSG_RECORD_DELAY = 4
        val MIN_REFRESH_TIME_INTERVAL = 1200L
        internal val MSG_ANTI_SHAKE = 7

        /**
         * Kept in the companion object, so its value outlives any one fragment. It gates both
         * recording and video chat.
         */
        internal var parentAuthority = false
    }

    /**
     * Pull events are given a no-op listener; refresh happens only through the refresh listener.
     */
    private object IgnorePullEvent : PullToRefreshBase.OnPullEventListener<ListView> {
        override fun onPullEvent(refreshView: PullToRefreshBase<ListView>,
                                    state: PullToRefreshBase.State, direction: PullToRefreshBase.Mode) {
        }
    }

    /**
     * Builds a fresh full-screen popup each time it is not already showing. Focusable plus a
     * background drawable lets touches outside the popup close it.
     */
    private class ShowVideoMenuClick(private val chat: SubFragInterChat) : View.OnClickListener {

        override fun onClick(v: View) {
            if (chat.mPop == null || !chat.mPop!!.isShowing) {
                val mContentView = LayoutInflater.from(chat.activity).inflate(
                        R.layout.chat_video_dialog, null)

                val video_control = mContentView.findViewById<View>(R.id.video_control) as TextView
                val video_chat = mContentView.findViewById<View>(R.id.video_chat) as TextView
                val content = mContentView.findViewById<View>(R.id.content) as LinearLayout

                video_chat.setOnClickListener(chat.vodeoChatClick)
                video_control.setOnClickListener(chat.videoCotrolClick)

                chat.mPop = PopupWindow(mContentView,
                        ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT)

                chat.mPop!!.isFocusable = true// 加上后可点击
                chat.mPop!!.isOutsideTouchable = true// 点击外面可以关闭popu
                chat.mPop!!.setBackgroundDrawable(BitmapDrawable())
                chat.mPop!!.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                chat.mPop!!.showAtLocation(chat.activity!!.getWindow()
                        .getDecorView(), Gravity.CENTER, 0, 0)
                mContentView.setOnTouchListener(object : View.OnTouchListener {
                    override fun onTouch(view: View, event: MotionEvent): Boolean {
                        val x = event.x.toInt()
                        val y = event.y.toInt()
                        val rct = Rect()
                        // Compares the touch point with the visible rectangle of "content" and
                        // dismisses the popup when the point lies outside it. Returning false lets
                        // the touch continue to the buttons.
                        content.getGlobalVisibleRect(rct)

                        if (!rct.contains(x, y)) {
                            if (chat.mPop!!.isShowing) {
                                chat.mPop!!.dismiss()
                            }
                        }
                        return false
                    }
                })
            }
        }

    }

    /**
     * Checks run in this order: robot online, network available, chat right, and video SDK not
     * already working. Then a 3G network asks for confirmation and Wi-Fi starts directly. Any
     * other network type does nothing.
     */
    private class VideoChatClick(private val fragment: SubFragInterChat) : View.OnClickListener {
        override fun onClick(v: View?) {
            if (MyApp.s_isCurrentToyOnline) {
                if (!Utils.isNetworkAvaible(fragment.activity)) {
                    Utils.showToast(fragment.activity,
                            fragment.getString(R.string.http_network_disconnect))
                    return
                }
                if (!SubFragInterChat.parentAuthority) {
                    Utils.showToast(fragment.context, "无视频权限")
                    return
                }
                if (MyApp.qavsdkIsWorking()) {
                    Utils.showToast(fragment.activity, "视频SDK已启用")
                    return
                }

                if (Utils.isNetwork3G(fragment.activity)) {
                    val normalDialog = AlertDialog.Builder(fragment.activity)
                    normalDialog.setTitle(fragment.resources.getString(R.string.not_wifi_network_caution))
                    normalDialog.setPositiveButton("确定", StartVideoChatOnConfirm(fragment))
                    normalDialog.setNegativeButton("取消"
                    ) { _, _ -> }
                    normalDialog.show()
                } else if (Utils.isNetworkWifi(fragment.activity)) {
                    // Same launch as startTencentVideoChat but without monitor mode.
                    Pref.setAvActivityIsRuning(fragment.activity, false)
                    val intent = Intent(fragment.activity, ParentStartContextActivity::class.java)
                    intent.putExtra("chat_toyid",
                            Pref.getCurrentToyidWithPid(fragment.activity, MyApp.s_pid))
                    fragment.startActivity(intent)
                    fragment.mPop!!.dismiss()
                }


            } else {
                Utils.showToast(fragment.activity, "机器人不在线")
            }
        }

    }

    /**
     * Launches video chat after the non-Wi-Fi warning is confirmed, with the current toy id and no
     * monitor mode.
     */
    private class StartVideoChatOnConfirm(private val chat: SubFragInterChat) : DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface, which: Int) {
            Pref.setAvActivityIsRuning(chat.activity, false)
            val intent = Intent(chat.activity, ParentStartContextActivity::class.java)
            var toyid = Pref.getCurrentToyidWithPid(chat.activity, MyApp.s_pid)
            intent.putExtra("chat_toyid", toyid)
            chat.startActivity(intent)
            chat.mPop!!.dismiss()
        }


    }

    /**
     * The remote-control right is checked before the online and network checks. Both network paths
     * end in startTencentVideoChat, which launches in monitor mode.
     */
    private class VideoControlClick(private val chat: SubFragInterChat) : View.OnClickListener {

        override fun onClick(v: View) {
            if (!chat.isRemotecontrol) {
                Utils.showToast(chat.activity,
                        chat.getResources().getString(R.string.you_are_not_permissions))
                return
            }
            if (MyApp.s_isCurrentToyOnline) {

                if (Utils.isNetworkAvaible(chat.activity)) {
                    if (MyApp.qavsdkIsWorking()) {
                        Utils.showToast(chat.activity, "视频SDK已启用")
                        return
                    }
                    if (Utils.isNetwork3G(chat.activity)) {
                        AlertDialog.Builder(chat.activity)
                                .setTitle(chat.getResources()
                                        .getString(R.string.not_wifi_network_caution))
                                .setPositiveButton("确定", object : DialogInterface.OnClickListener {
                                    override fun onClick(arg0: DialogInterface, arg1: Int) {
                                        chat.startTencentVideoChat()
                                    }
                                })
                                .setNegativeButton("取消", object: DialogInterface.OnClickListener {
                                    override fun onClick(arg0: DialogInterface, arg1: Int) {
                                    }
                                }).show()
                    } else if (Utils.isNetworkWifi(chat.activity)) {
                        chat.startTencentVideoChat()
                    }
                } else {

                    Utils.showToast(chat.context,
                            chat.getString(R.string.http_network_disconnect))
                }

            } else {
                Utils.showToast(chat.activity, "机器人不在线")
            }
        }

    }
}// end of class SubFragInterChat
