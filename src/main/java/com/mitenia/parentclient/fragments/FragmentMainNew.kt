/*
 * Drives the parent app's home screen: a list with two header views and a footer, built in code
 * and attached to an inflated ListView, plus a popup for switching between the parent's robots.
 * Data arrives in two ways. Requests go out through the app's TCP service, and their replies come
 * back as EventBus events handled by the onEventMainThread overloads. Local broadcasts trigger
 * badge and toy refreshes. The broadcast receiver and EventBus registration are paired between
 * onStart and onStop, so events are handled only while the fragment is started. The current toy id
 * is read from Pref for the current parent id.
 */
package com.mitenia.parentclient.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mitenia.parentclient.R
import com.mitenia.parentclient.activity.AlarmClockActivity
import com.mitenia.parentclient.activity.AmazingMomentPage
import com.mitenia.parentclient.activity.GeneralFragActivity
import com.mitenia.parentclient.activity.HabitRemindPage
import com.mitenia.parentclient.activity.HistoryActivity
import com.mitenia.parentclient.activity.MapViewAct
import com.mitenia.parentclient.activity.MemberManagerActivity
import com.mitenia.parentclient.activity.ParentPushActivity
import com.mitenia.parentclient.activity.RecreationCategoryActivityInfo
import com.mitenia.parentclient.activity.ScreenTimeActivity
import com.mitenia.parentclient.activity.SettingsPage
import com.mitenia.parentclient.activity.TellStoryActivity
import com.mitenia.parentclient.activity.TextbookCustomizationActivity
import com.mitenia.parentclient.activity.ToyDIYActivity
import com.mitenia.parentclient.activity.ToyRemoteControlPage
import com.mitenia.parentclient.adapter.MainTab1Adapter
import com.mitenia.parentclient.adapter.MainToyAdapter
import com.mitenia.parentclient.base.MyApp
import com.mitenia.parentclient.entry.MainRecommendInfo
import com.mitenia.parentclient.entry.ParentInfo
import com.mitenia.parentclient.entry.ToyInfo
import com.mitenia.parentclient.util.Constants
import com.mitenia.parentclient.util.DLog
import com.mitenia.parentclient.util.DateUtils
import com.mitenia.parentclient.util.OpenSqliteHelper
import com.mitenia.parentclient.util.Pref
import com.mitenia.parentclient.util.RobotModel
import com.mitenia.parentclient.util.Utils
import com.mitenia.parentclient.widget.ItemClick
import com.mitenia.parentclient.widget.MainPageItem
import com.mitenia.parentclient.widget.MainPageTab1Foot
import com.mitenia.parentclient.widget.MainPageTab1FunHeader
import com.mitenia.parentclient.widget.MainPageTab1Header
import com.mitenia.parentclient.widget.ViewClick
import com.mitenia.parentclient.wxapi.FileUtils
import com.mitenia.tcp.ParentCheckToyEvent
import com.mitenia.tcp.ParentGetHomeInfoEvent
import com.mitenia.tcp.ParentGetParentInfoEvent
import com.mitenia.tcp.ParentGetParentsListEvent
import com.mitenia.tcp.ParentGetToylistEvent
import com.mitenia.tcp.ParentMainPageRecommendEvent
import com.mitenia.tcp.ParentRecvControlcmdFeedbackEvent
import com.mitenia.tcp.ParentRecvToyStatusChangeEvent

import de.greenrobot.event.EventBus

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class FragmentMainNew : Fragment() {

    /**
     * The list receives the two header views and the footer in onViewCreated, in that order,
     * before its adapter is set.
     */
    private var mListView: ListView? = null
    private var mAdapter: MainTab1Adapter? = null
    /**
     * The popup's MainToyAdapter is created over this same list in onAttach, so refilling it and
     * calling notifyDataSetChanged updates the popup.
     */
    private val mToyList = ArrayList<ToyInfo>()
    private var adapter: MainToyAdapter? = null
    private var popListView: ListView? = null
    private var infoListener: InfoListener? = null
    private var switchToyPop: PopupWindow? = null
    /**
     * Custom robot name taken from the check-toy reply; it is passed to ToyDIYActivity as the
     * "toyName" extra.
     */
    private var mToyName: String? = null
    private var mMainPageHeader: MainPageTab1Header? = null
    private var mMainPageTab1FunHeader: MainPageTab1FunHeader? = null
    private var mMainPagerFoot: MainPageTab1Foot? = null
    /**
     * Scratch flag used while scanning all toys for unread messages; it is reset to false after
     * each scan.
     */
    private var isNewNotifyShow = false
    /**
     * Filled from home-info replies and read when the footer's map view is clicked.
     */
    private var currentLocation: Location? = null
    /**
     * Time of the last accepted click in milliseconds; canClick compares against it.
     */
    private var time: Long = 0
    private val listName = arrayOf("儿歌", "故事", "音乐", "国学", "知识")
    /**
     * Extra key under which the first subcategory name is sent to GeneralFragActivity.
     */
    private val subcateClassTag = "fragmentMainsubcate"
    /**
     * Tag sent with parents-list requests; replies are handled only when they carry this tag.
     */
    private val parentListTag = "FragmentMainNew"

    fun setInfoListener(listener: InfoListener) {
        this.infoListener = listener
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Built here rather than in onCreateView so initSwitchToyPop can attach it to the popup
        // list.
        adapter = MainToyAdapter(activity, mToyList)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("zx", "on create")
    }

    /**
     * Sends each broadcast action to the badge group it affects, so only that group's count is
     * recomputed.
     */
    private val mBroadcastReceiverNewMsg = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            Log.e("广播接收", action);
            when (action) {
                "fragment_main" -> {
                    // A "fragment_main" broadcast only sets the header's new-message mark; nothing
                    // is recounted.
                    mMainPageHeader?.setNewMessageNotification(true)
                }
                "addtoy_request", "toyadd_parent", "transfer_admin" -> {
                    updateUiForNewMessage("成员管理")
                }
                "recv_moment", "new_moment_message" -> {
                    updateUiForNewMessage("精彩瞬间")
                }
                "history_guji" -> {
                    updateUiForNewMessage("成长记录")
                }
                "add_toy_update_ui" -> {
                    val toyid = intent.getStringExtra("toyid")
                    // Handled only when the added toy is the current one; other toy ids are
                    // ignored.
                    if (toyid != null && toyid == Pref.getCurrentToyidWithPid(MyApp.s_pid)) {
                        MyApp.getTcpService().getToylist(MyApp.s_pid)
                        MyApp.getTcpService().checkToy(Pref.getCurrentToyidWithPid(MyApp.s_pid), "fragmentMain")
                        if (mMainPageHeader != null) {
                            mMainPageHeader!!.mainNoToy()
                            // If the header's own refresh returns false, the method returns before
                            // the server is asked for home info.
                            if (!mMainPageHeader!!.refreshMainInfo()) return
                        }
                        refreshMainInfo(toyid)
                        // The fun header's adapter is refreshed only when the current toy's model
                        // is S1.
                        if (RobotModel.getRobotModel(Pref.getCurrentToyidWithPid(MyApp.s_pid)) == RobotModel.S1) {
                            mMainPageTab1FunHeader?.refreshAdapter()
                        }
                    }
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Log.d("zx", "on create view")
        // The header and footer views are built in code before the layout is inflated, so
        // onViewCreated can attach them to the list.
        mMainPageHeader = MainPageTab1Header(context!!)
        mMainPagerFoot = MainPageTab1Foot(context!!)
        mMainPageTab1FunHeader = MainPageTab1FunHeader(context!!)
        // Posting defers the first badge update until the fun header has been laid out.
        mMainPageTab1FunHeader!!.post{
            updateUiForNewMessage("精彩瞬间")
            updateUiForNewMessage("成长记录")
            updateUiForNewMessage("成员管理")
        }

        currentLocation = Location()
        initSwitchToyPop()
        // The map screen always opens; latitude and longitude extras are added only when a
        // location text has been received.
        mMainPagerFoot!!.setViewClick(ViewClick {
            val intent = Intent(activity, MapViewAct::class.java)
            if (!TextUtils.isEmpty(currentLocation!!.location)) {
                intent.putExtra("location", currentLocation!!.location)
                intent.putExtra("latitude", currentLocation!!.latitude)
                intent.putExtra("longitude", currentLocation!!.longitude)
            }
            startActivity(intent)
        })
        mMainPageHeader?.setItemClick(ItemClick { showSwitchToyPop() })

        // Starting a slide in the fun header's pager recomputes all three badge groups.
        mMainPageTab1FunHeader!!.setOnStartSlideViewPager(MainPageTab1FunHeader.onStartSlideViewPager {
            updateUiForNewMessage("精彩瞬间")
            updateUiForNewMessage("成长记录")
            updateUiForNewMessage("成员管理")
        })
       mMainPageTab1FunHeader!!.setItemClick(ItemClick {
           // With no current toy, every item except "设置" shows a toast and stops, so settings stay
           // reachable before a robot is added.
           if (TextUtils.isEmpty(Pref.getCurrentToyidWithPid(MyApp.s_pid)) && "设置" != it) {
               Utils.showToast(activity,"您还没有添加机器人哦，快去添加机器人吧")
               return@ItemClick
           }
           // Clicks within 500 ms of the last accepted one are dropped, so a double tap opens only
           // one screen.
           if (!canClick()) {
               return@ItemClick
           }
           when (it) {
               "成长记录" -> startActivity(Intent(activity, HistoryActivity::class.java))
               "成员管理" -> {
                   // Opening member management clears the admin-transfer flag, which is one of the
                   // inputs to the member badge count.
                   Pref.resetAdminTransfer(context)
                   startActivity(Intent(activity, MemberManagerActivity::class.java))
               }
               "教材定制" -> startActivity(Intent(activity, TextbookCustomizationActivity::class.java))
               "精彩瞬间" -> {
                   val currentToyid = Pref.getCurrentToyidWithPid(activity, MyApp.s_pid)
                   // Opening moments clears the new-moment mark and stores the current time in
                   // seconds as the new baseline; updateUiForNewMessage counts only media after
                   // this time.
                   Pref.setNewMomentNotify(context, Pref.getCurrentToyidWithPid(MyApp.s_pid), MyApp.s_pid.toString(), false)
                   Pref.setMomentUnselectTime(activity, currentToyid, (System.currentTimeMillis() / 1000).toInt())
                   startActivity(Intent(activity, AmazingMomentPage::class.java))
               }
               "远程控制" -> startActivity(Intent(activity, ToyRemoteControlPage::class.java))
               "设置" -> startActivity(Intent(activity, SettingsPage::class.java))
               "防沉迷" -> startActivity(Intent(activity, ScreenTimeActivity::class.java))
               "习惯培养" -> startActivity(Intent(activity, HabitRemindPage::class.java))
               "家长推送" -> startActivity(Intent(activity, ParentPushActivity::class.java))
               "个性化" -> {
                   val intent = Intent(activity, ToyDIYActivity::class.java)
                   intent.putExtra("toyName", mToyName)
                   startActivity(intent)
               }
               "闹钟提醒" -> startActivity(Intent(activity, AlarmClockActivity::class.java))
               "自制故事" -> startActivity(Intent(activity, TellStoryActivity::class.java))
           }
       })
        return inflater.inflate(R.layout.fragment_main_new, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d("zx", "on view create")
        mListView = view.findViewById<View>(R.id.listView) as ListView
        mListView!!.addHeaderView(mMainPageHeader)
        mListView!!.addHeaderView(mMainPageTab1FunHeader)
        mListView!!.addFooterView(mMainPagerFoot)
        // The fun header's adapter is initialised only after the header has been added to the
        // list.
        mMainPageTab1FunHeader!!.initAdapter()

        mAdapter = MainTab1Adapter(context)
        mAdapter!!.setOnItemClickListener(AdapterView.OnItemClickListener { _, v, position, _ ->
            if (!canClick()) {
                return@OnItemClickListener
            }
            // Each row holds a group of recommended subcategories; the left, center and right
            // image ids pick items 0, 1 and 2, so a row must hold at least three items.
            val recsubcate = (mAdapter!!.getItem(position) as MainRecommendInfo).items
            when {
                MainPageItem.LEFT_IMG_ID == v.id -> {
                    val intent = Intent(context, RecreationCategoryActivityInfo::class.java)
                    intent.putExtra("title", recsubcate[0].subcate)
                    intent.putExtra("mid", recsubcate[0].mid)
                    intent.putExtra("picurl", recsubcate[0].picurl)
                    startActivity(intent)
                }
                MainPageItem.CENTER_IMG_ID == v.id -> {
                    val intent = Intent(context, RecreationCategoryActivityInfo::class.java)
                    intent.putExtra("title", recsubcate[1].subcate)
                    intent.putExtra("mid", recsubcate[1].mid)
                    intent.putExtra("picurl", recsubcate[1].picurl)
                    startActivity(intent)
                }
                MainPageItem.RIGHT_IMG_ID == v.id -> {
                    val intent = Intent(context, RecreationCategoryActivityInfo::class.java)
                    intent.putExtra("title", recsubcate[2].subcate)
                    intent.putExtra("mid", recsubcate[2].mid)
                    intent.putExtra("picurl", recsubcate[2].picurl)
                    startActivity(intent)
                }
                // "More" opens the general list screen with the subcategory name of the row's
                // first item.
                MainPageItem.MORE_TEXT_ID == v.id -> {
                    val intent = Intent(activity, GeneralFragActivity::class.java)
                    intent.putExtra("babylovesong", GeneralFragActivity.RECREATION_BabyLoveSong)
                    intent.putExtra("needStatusBarTint", true)
                    intent.putExtra(subcateClassTag, recsubcate[0].subcate)
                    startActivity(intent)
                }
            }
        })

        mListView!!.adapter = mAdapter
        // A cached recommendation JSON is shown at once, and only if the adapter is still empty;
        // the fresh request below replaces it when its reply event arrives.
        var mRecommend = FileUtils.getStringCacheFromSD(RECOMMEND_INTO_LOCAL_PATH)
        if (!TextUtils.isEmpty(mRecommend)) {
            if (mAdapter!!.count <= 0) {
                mAdapter!!.setMainPageData(getRecommendList(mRecommend))
                mAdapter!!.notifyDataSetChanged()
            }
        }
        MyApp.getTcpService().getMainPageTab1RecommendInfo()
        Log.e("FragmentMainNew", "onViewCreated")
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        Log.d("zx", "onStart");
        Log.e("FragmentMainNew", "onStart")
        val intentFilter = IntentFilter()
        intentFilter.addAction("addtoy_request")
        intentFilter.addAction("fragment_main")
        intentFilter.addAction("add_toy_update_ui")
        intentFilter.addAction("recv_moment")
        intentFilter.addAction("new_moment_message")
        intentFilter.addAction("toyadd_parent")
        intentFilter.addAction("history_guji")
        intentFilter.addAction("transfer_admin")
        activity!!.registerReceiver(mBroadcastReceiverNewMsg, intentFilter)
        // Uses greenrobot EventBus's priority overload with priority 2; onStop unregisters it.
        EventBus.getDefault().register(this, 2)
        // A parent id of 0 means no parent is known yet, so the toy list and toy check are not
        // requested.
        if (MyApp.s_pid != 0)
        {
            MyApp.getTcpService().getToylist(MyApp.s_pid)
            MyApp.getTcpService().checkToy (Pref.getCurrentToyidWithPid(MyApp.s_pid), "fragmentMain")
        }
        Log.e("zx", "onStart")
        Log.e("FragmentMainNew", "onStart")
        val currentToyid = Pref.getCurrentToyidWithPid(context, MyApp.s_pid)
        mMainPageHeader?.checkToyId(currentToyid)
        // Writes a text line with the current toy id, parent id and time to a file under the
        // received-video directory each time the fragment starts.
        val filename = Constants.RECV_VIDEO_DIR + "fragmainOnresume.txt"
        val str = "FragmentMainNew" + currentToyid + " **pid =" + MyApp.s_pid + "**" + DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm")
        FileUtils.saveStringToFile(str, filename)
        Log.d("zxMain","FragmentMainNew***********")

        // With a current toy, the no-toy state is set to 0 and the toy id is copied into the app's
        // current toy info before its home data is requested.
        if (!TextUtils.isEmpty(currentToyid)) {
            Pref.setNoToyState(context,0)
            MyApp.curToyinfo().toyId = currentToyid
            refreshMainInfo(currentToyid)
        }
        if (RobotModel.getRobotModel(Pref.getCurrentToyidWithPid(MyApp.s_pid)) == RobotModel.S1) {
            mMainPageTab1FunHeader?.refreshAdapter()
        }
        // The footer and all three badge groups are refreshed on every start, because
        // notifications may have changed while the fragment was stopped.
        mMainPagerFoot?.resetUiForS1()
        updateUiForNewMessage("精彩瞬间")
        updateUiForNewMessage("成长记录")
        updateUiForNewMessage("成员管理")
    }


    override fun onHiddenChanged(hidden: Boolean) {
        Log.d("zx", "onHiddenChanged " + hidden)
        super.onHiddenChanged(hidden)
    }

    /**
     * Nothing is requested when the network is unavailable. Otherwise it asks for home info, the
     * "current_state" control command, the parents list and the parent's own info; their replies
     * come back as the home-info, control-feedback, parents-list and parent-info events.
     */
    private fun refreshMainInfo(toyId: String) {
        if (!Utils.isNetworkAvaible(context)) {
            return
        }
        MyApp.getTcpService().getHomeInfo(toyId)
        MyApp.getTcpService().sendControlCmd(MyApp.s_pid, toyId, "current_state", "")
        MyApp.getTcpService().getParentsList(Pref.getCurrentToyidWithPid(MyApp.s_pid), parentListTag)
        MyApp.getTcpService().getParent()
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
        // Undoes the registrations made in onStart, keeping the receiver and EventBus subscription
        // paired across start/stop cycles.
        activity!!.unregisterReceiver(mBroadcastReceiverNewMsg)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes every pending callback and message on the fun header's handler, so none run
        // after the fragment is destroyed.
        mMainPageTab1FunHeader?.handler?.removeCallbacksAndMessages(null)
    }

    /**
     * Builds the toy-switching popup once per view creation; showSwitchToyPop only sizes and shows
     * it.
     */
    fun initSwitchToyPop() {
        val view = LayoutInflater.from(activity).inflate(R.layout.mainpage_switch_toy_pop_layout, null)
        popListView = view.findViewById<View>(R.id.main_switch_toy_list) as ListView
        popListView!!.setAdapter(adapter)
        switchToyPop = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // A tap switches to that toy, then dismisses the popup and refreshes the list, footer, fun
        // header and all three badge groups for the new toy.
        popListView!!.setOnItemClickListener(AdapterView.OnItemClickListener { _, _, position, _ ->
            switchToToy(mToyList[position])
            adapter!!.notifyDataSetChanged()
            switchToyPop!!.dismiss()
            mAdapter!!.notifyDataSetChanged()
            mMainPagerFoot?.resetUiForS1()
            mMainPageTab1FunHeader?.refreshAdapter()
            updateUiForNewMessage("精彩瞬间")
            updateUiForNewMessage("成长记录")
            updateUiForNewMessage("成员管理")

        })
        switchToyPop!!.setOnDismissListener(IgnoreSwitchToyPopDismiss)
        // A background drawable is set so the popup can react to outside touches and dismiss,
        // given isOutsideTouchable is true.
        switchToyPop!!.setBackgroundDrawable(BitmapDrawable())
        switchToyPop!!.isTouchable = true
        switchToyPop!!.isFocusable = true
        switchToyPop!!.isOutsideTouchable = true
        switchToyPop!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // Tapping the popup's root view, outside its list, dismisses it.
        view.setOnClickListener { switchToyPop!!.dismiss() }
    }

    private fun showSwitchToyPop() {
        val length = mToyList.size
        // List height is one 68 dp row per toy, capped at 4.5 rows: 3 toys give 204 dp, and 7 toys
        // give 4.5 × 68 = 306 dp. The half row shows that more toys can be scrolled to.
        val i = if (length >= 5) 4.5f else length.toFloat()
        popListView!!.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Utils.dip2px(activity, i * 68.toFloat()))
        switchToyPop!!.showAtLocation(view, Gravity.BOTTOM, 0, 0)
        // Parent info and the parents list are requested again each time the popup opens.
        MyApp.getTcpService().getParent()
        MyApp.getTcpService().getParentsList(Pref.getCurrentToyidWithPid(MyApp.s_pid), parentListTag)
    }

    private fun switchToToy(toy: ToyInfo) {
        // Picking the toy that is already current does nothing.
        if (Pref.getCurrentToyidWithPid(activity, MyApp.s_pid) != toy.toyId) {
            MyApp.setToyinfo(toy)
            Pref.setCurrentToyidWithPid(activity, MyApp.s_pid, toy.toyId)
            MyApp.getTcpService().checkToy(toy.toyId, "fragmentMain")
            infoListener?.hasGetInfo(true)
            mMainPageHeader?.setToyIcon(MyApp.curToyinfo())
            mMainPageHeader?.setToyName(toy.name)
            refreshMainInfo(toy.toyId)
            mMainPageHeader?.setMenuNotification(Pref.getParentZoneNotify(activity, toy.toyId, MyApp.s_pid.toString()))
            // The chosen toy's new-message mark is cleared before every toy is scanned, so the
            // header mark reflects only the other toys.
            Pref.setNewMessageNotify(activity, toy.toyId, MyApp.s_pid.toString(), false)
            for (toyInfo in mToyList) {
                if (Pref.getNewMessageNotify(activity, toyInfo.toyId, MyApp.s_pid.toString())) {
                    isNewNotifyShow = true
                }
            }
            mMainPageHeader?.setNewMessageNotification(isNewNotifyShow)
            val intent = Intent()
            intent.action = "switch_toy"
            // Sends a "switch_toy" broadcast so other components can react to the change of
            // current toy.
            activity!!.sendBroadcast(intent)
            isNewNotifyShow = false
        }

    }

    /**
     * Recomputes one badge group for the current toy. The argument must be "精彩瞬间", "成长记录" or
     * "成员管理"; any other value does nothing. It returns at once when the fragment is not attached.
     */
    private fun updateUiForNewMessage(msg: String) {
        if(null == activity){
            return
        }
        val newNotify = Pref.getParentZoneNotify(activity, Pref.getCurrentToyidWithPid(MyApp.s_pid), MyApp.s_pid.toString())
        val requestCount = Pref.getToyAddFriendNotifySet(activity,Pref.getCurrentToyidWithPid(activity,MyApp.s_pid),"" + MyApp.s_pid)
        val isHaveNewHistory = Pref.getToyGrowNotify(activity,Pref.getCurrentToyidWithPid(activity,MyApp.s_pid),"" + MyApp.s_pid)
        var toyId = 0
        // The grow-notify value is split on "." with trailing empty parts dropped, and the first
        // part is read as a number; for example "12.5" gives 12, which later shows the record dot.
        if(isHaveNewHistory.isNotEmpty())
        {
            val toyids = isHaveNewHistory.split(Regex("\\.")).dropLastWhile { it.isEmpty() }.toTypedArray()
             toyId = toyids[0].toInt()
        }
        when (msg) {
            "精彩瞬间" -> {
                val toyid = Pref.getCurrentToyidWithPid(MyApp.s_pid)
                val time = Pref.getMomentUnselectTime(activity,toyid)
                val newCount = OpenSqliteHelper.Media.getLatestMediaCount(toyid, MyApp.s_pid, time, -1)
                // Moment badge: more than 99 new items shows "...", 1 to 99 shows the count, and 0
                // or less hides it. For example, 150 shows "..." and 7 shows "7".
                if(newCount > 99){
                    mMainPageTab1FunHeader!!.showReddOnMoment("...")
                }else if (newCount in 1..99) {
                    mMainPageTab1FunHeader!!.showReddOnMoment("$newCount")
                }else if(newCount <= 0){
                    mMainPageTab1FunHeader!!.disReddOnMoment()
                }
            }
            "成长记录" -> {
                if (toyId > 0) {
                    mMainPageTab1FunHeader!!.showRedDotRecord("1")
                } else {
                    mMainPageTab1FunHeader!!.disRedDotRecord()
                }
            }
            "成员管理" -> {
                // The member count is computed only when some member notice exists; otherwise both
                // the S1 and normal member dots are cleared.
                if (newNotify || requestCount.size > 0 || Pref.isAdminTransfer(context)) {
                    // Total is the stored request count plus the pending friend-add set size, plus
                    // one when an admin transfer is pending. For example, 2 stored requests, 1
                    // pending add and a transfer give 4.
                    var total = OpenSqliteHelper.Request.getRequestCount(Pref.getCurrentToyidWithPid(activity,MyApp.s_pid),MyApp.s_pid) + requestCount.size
                    if(Pref.isAdminTransfer(context)){
                        total += 1
                    }
                    if(total > 0){
                        // S1 robots use their own member dot, so the model of the current toy
                        // picks which dot to show or clear.
                        if (RobotModel.S1 == RobotModel.getRobotModel(Pref.getCurrentToyidWithPid(MyApp.s_pid))) {
                            mMainPageTab1FunHeader!!.showRedDotForS1Member("")
                        } else {
                            mMainPageTab1FunHeader!!.showRedDotMember("")
                        }
                    }else{
                        if(RobotModel.S1 == RobotModel.getRobotModel(Pref.getCurrentToyidWithPid(MyApp.s_pid))){
                            mMainPageTab1FunHeader!!.disRedDotForS1Member()
                        }else{
                            mMainPageTab1FunHeader!!.disRedDotMember()
                        }
                    }

                } else {
                    mMainPageTab1FunHeader!!.disRedDotMember()
                    mMainPageTab1FunHeader!!.disRedDotForS1Member()
                }
            }
        }
    }

    /**
     * Parses a JSON array into recommendation rows using Gson and the captured list type.
     */
    fun getRecommendList(str: String): MutableList<MainRecommendInfo>? {
        return Gson().fromJson(str, MainRecommendInfoListType().type)
    }

    fun onEventMainThread(event: ParentMainPageRecommendEvent) {
        Log.e("FragmentMainNew","获得首页推荐信息推荐信息 " + event.mDesc )
        // An empty reply is ignored. A non-empty one overwrites the local cache that onViewCreated
        // reads, then replaces the adapter data.
        if (!TextUtils.isEmpty(event.mDesc)) {
            FileUtils.saveStringToFile(event.mDesc, RECOMMEND_INTO_LOCAL_PATH)
            mAdapter!!.setMainPageData(getRecommendList(event.mDesc))
        }
    }

    fun onEventMainThread(event: ParentRecvToyStatusChangeEvent) {
        try {
            // Expects a JSON array of objects with "toyid" and "online". Only the first entry
            // matching the current toy is used, with online == 1 meaning online. Other toys'
            // entries are skipped.
            val jsonArray = JSONArray(event.mDesc)
            val length = jsonArray.length()
            if (length > 0) {
                for (i in 0 until length) {
                    val js = jsonArray.getJSONObject(i)
                    if (js.getString("toyid") == Pref.getCurrentToyidWithPid(activity, MyApp.s_pid)) {
                        MyApp.s_isCurrentToyOnline = js.getInt("online") == 1
                        mMainPageHeader?.setToyOnlineStatus(MyApp.s_isCurrentToyOnline)
                        break
                    }
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * For each toy that reports itself selected, it makes that toy the app's current toy and
     * updates the header icon and name. A selected toy with an empty id is then removed from the
     * list. The listener is notified afterwards either way.
     */
    private fun deleteToyIfNull(parentToyList: MutableList<ToyInfo>) {
        val iterator = parentToyList.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            if (next.isSelected(activity)) {
                MyApp.setToyinfo(next)
                if (mMainPageHeader != null) {
                    mMainPageHeader?.setToyIcon(MyApp.curToyinfo());
                    val name = MyApp.curToyinfo().name
                    mMainPageHeader?.setToyName(name);
                }

                if (TextUtils.isEmpty(next.toyId)) {
                    iterator.remove()
                }

            }
        }
        infoListener?.hasGetInfo(true)
    }

    /**
     * Sets the header's new-message mark when any toy in the list has an unread-message flag, then
     * resets the scratch flag.
     */
    fun hasNewRobot() {
        for (toyInfo in mToyList) {
            if (Pref.getNewMessageNotify(activity, toyInfo.toyId, MyApp.s_pid.toString())) {
                isNewNotifyShow = true
            }
        }
        mMainPageHeader?.setNewMessageNotification(isNewNotifyShow)
        isNewNotifyShow = false
    }

    private fun getLocationInfo(joonline: JSONObject) {
        // Location is taken only when the key exists and is non-empty; otherwise the previous
        // location text stays in place.
        if (joonline.has("location") && !TextUtils.isEmpty(joonline.optString("location"))) {
            mMainPagerFoot?.setRobotLocation(joonline.optString("location"))

            currentLocation!!.location = joonline.optString("location")
        }

    }

    /**
     * optDouble returns NaN for a missing key, so absent coordinates become NaN rather than 0.
     */
    fun setRobotDetailLocation(jostatus: JSONObject) {
        currentLocation!!.longitude = jostatus.optDouble("longitude")
        currentLocation!!.latitude = jostatus.optDouble("latitude")
    }

    fun onEventMainThread(e: ParentGetToylistEvent) {
        // mEid 0 means success. The list is rebuilt from the reply, pruned by deleteToyIfNull, and
        // assigned to MyApp.sToyList.
        if (e.mEid == 0) {
            mToyList.clear()
            val parentToyList = Gson().fromJson<ArrayList<ToyInfo>>(e.mDesc, ToyInfoArrayListType().type)
            deleteToyIfNull(parentToyList)
            mToyList.addAll(parentToyList)
            MyApp.sToyList = mToyList
            adapter!!.notifyDataSetChanged()
            if (mMainPageHeader != null) {

                val size = mToyList.size
                // The switch control is shown only when the parent has two or more toys.
                mMainPageHeader?.setSwitchVisiable(if (size <= 1) View.GONE else View.VISIBLE)
                hasNewRobot()
            }
        } else {
            // mEid 3 is passed to the header's unBindRobot; the empty-list toast appears only when
            // that call returns false. Any other non-zero mEid shows a load-failure toast.
            if (e.mEid == 3) {
                if (mMainPageHeader?.unBindRobot() == false) {
                    Utils.showToast(activity, "机器人列表空")
                }
            } else {
                Utils.showToast(activity, "获取机器人列表失败")
            }
        }

    }

    fun onEventMainThread(e: ParentGetHomeInfoEvent) {
        try {
            val root = JSONObject(e.mDesc)
            var toyStatus : JSONObject? = null
            var jonline : JSONObject? = null
            // "online" is read only when "toyStatus" is present, so a reply without toyStatus
            // updates nothing.
            if (root.has("toyStatus")) {
                toyStatus = root.getJSONObject("toyStatus")
                jonline = root.optJSONObject("online")
            }
            if (toyStatus != null) {
                toyStatus!!.getInt("online")
                mMainPageHeader?.setToyOnlineStatus(toyStatus!!.getInt("online") == 1)
                MyApp.s_isCurrentToyOnline = toyStatus!!.getInt("online") == 1
                val power = toyStatus!!.optString("power")
                val space = toyStatus!!.optString("space")
                val allSpace = toyStatus!!.optString("storagecapacity")
                // The last argument says whether the raw reply text contains "storagecapacity" at
                // all, so the footer can tell when the total capacity was not sent.
                mMainPagerFoot?.setRobotCurrentMemory(space, allSpace, e.mDesc.contains("storagecapacity"))
                mMainPagerFoot?.setRobotCurrentBattery(power)

                // Coordinates come from toyStatus, while the location text comes from the separate
                // "online" object.
                setRobotDetailLocation(toyStatus!!)
            }
            if (jonline != null) {
                getLocationInfo(jonline!!)
                if (mMainPageHeader != null) {
                    val time = jonline!!.optString("offlinetime")
                    mMainPageHeader!!.setLastLoginTime(time)
                }
            }
        } catch (e1: JSONException) {
        }

    }

    fun onEventMainThread(event: ParentRecvControlcmdFeedbackEvent) {

        // Only the reply to "current_state", sent by refreshMainInfo, is handled, and only while
        // the current toy is marked online by the home-info or status-change events.
        if ("current_state" == event.mCmd) {
            if (MyApp.s_isCurrentToyOnline)
            //显示状态信息
            {
                if (!TextUtils.isEmpty(event.mEmsg)) {
                    // A non-empty activity message is prefixed with "宝贝正在" and shown in the line
                    // state view; an empty one shows "在线".
                    val s = "宝贝正在" + event.mEmsg
                    if (mMainPageHeader != null) {
                        mMainPageHeader!!.switchRobotStateView(MainPageTab1Header.VIEW_STATE_LINE)
                        mMainPageHeader!!.setRobotNetStatus(s)
                    }
                } else {
                    if (mMainPageHeader != null) {
                        mMainPageHeader!!.setRobotNetStatus("在线")
                    }
                }
            }
        }
    }

    /**
     * 读取机器人的 rec_snapvideo 设置和自定义名称
     */
    fun onEventMainThread(event: ParentCheckToyEvent) {
        // Only a successful reply is parsed. It reads the child object's snapshot-video setting
        // into the app's current toy info and keeps the custom name for the DIY screen.
        if (event.mEid == 0) {
            try {
                val root = JSONObject(event.mDesc)
                val child = root.getJSONObject("child")
                val recSnapVideo = child.optInt("rec_snapvideo")
                mToyName = child.optString("userdef_name")
                MyApp.curToyinfo().recSnapVideo = recSnapVideo
            } catch (e1: JSONException) {
                e1.printStackTrace()
            }

        }
    }

    fun onEventMainThread(event: ParentGetParentInfoEvent) {
        DLog.p(javaClass.toString(), "ToyGetParentInfo")
        try {
            val jsonObject = JSONObject(event.mDesc)
            // Missing keys become empty strings through optString and are still stored on MyApp.
            val picUrl = jsonObject.optString("picurl")
            val relation = jsonObject.optString("relation")
            MyApp.currentParentIconurl = picUrl
            MyApp.relation = relation
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    fun onEventMainThread(e: ParentGetParentsListEvent) {

        if (!TextUtils.isEmpty(e.mDesc)) {
            // Replies with another tag belong to other screens and are ignored.
            if (parentListTag == e.mTag) {
                //解析成员信息列表
                try {
                    // If the reply parses as a JSON object with an "eid" field, it is treated as
                    // an error and a toast is shown. A JSONException here leads to parsing the
                    // text as an array of parents.
                    val jsonObject = JSONObject(e.mDesc)
                    jsonObject.getInt("eid")
                    Utils.showToast(activity, "获取家长列表失败")
                } catch (e1: JSONException) {
                    // Admin status is reset first, then set to true only when the current parent
                    // id is the first entry of the array.
                    MyApp.s_isAdmin = false
                    val jsonArray: JSONArray
                    try {
                        jsonArray = JSONArray(e.mDesc)
                        val length = jsonArray.length()

                        for (i in 0 until length) {
                            val jsonObject = jsonArray.getJSONObject(i)
                            val data = ParentInfo()
                            data.pid = jsonObject.getInt("pid")
                            data.isCurrentManager = jsonObject.getBoolean("admin")
                            if (data.pid == MyApp.s_pid) {
                                if (i == 0) {
                                    MyApp.s_isAdmin = true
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
     * Throttles clicks to one per 500 ms, and only accepted clicks move the timestamp. With time
     * 0, a click at 1000 passes; one at 1300 is refused (300 ≤ 500); one at 1600 passes (600 >
     * 500).
     */
    private fun canClick(): Boolean {
        if (System.currentTimeMillis() - time > 500) {
            time = System.currentTimeMillis()
            return true
        }
        return false
    }

    /**
     * Holds the robot's last reported place: the text from the "online" object and the coordinates
     * from "toyStatus".
     */
    class Location {
        internal var latitude: Double = 0.toDouble()
        internal var longitude: Double = 0.toDouble()
        internal var location: String? = null
    }

    /**
     * Called with true after the toy list has been processed and after switching to a different
     * toy.
     */
    interface InfoListener {
        fun hasGetInfo(get: Boolean)
    }

    companion object {
        /**
         * Local cache file for the recommendation JSON, written by the recommend event and read
         * when the view is created.
         */
        private val RECOMMEND_INTO_LOCAL_PATH = Constants.BASE_DIR + "recommend.json"

    }

    /**
     * A dismiss listener that does nothing, so dismissing the switch popup has no side effects.
     */
    private object IgnoreSwitchToyPopDismiss : PopupWindow.OnDismissListener {
        override fun onDismiss() {
        }

    }

    /**
     * Captures the generic list type that Gson needs for recommendation parsing.
     */
    private class MainRecommendInfoListType : TypeToken<List<MainRecommendInfo>>()

    /**
     * Captures ArrayList<ToyInfo> so the toy-list reply is parsed into a mutable list that
     * deleteToyIfNull can remove from.
     */
    private class ToyInfoArrayListType : TypeToken<ArrayList<ToyInfo>>()
}
