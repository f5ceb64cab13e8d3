package com.mitenia.parentclient.activity

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import com.huawei.android.hms.agent.HMSAgent
import com.huawei.android.hms.agent.push.handler.EnableReceiveNotifyMsgHandler
import com.huawei.android.hms.agent.push.handler.GetPushStateHandler
import com.huawei.android.hms.agent.push.handler.GetTokenHandler
import com.huawei.android.hms.agent.push.handler.QueryAgreementHandler
import com.mitenia.parentclient.R
import com.mitenia.parentclient.base.MyApp
import com.mitenia.parentclient.fragments.FragmentInteraction
import com.mitenia.parentclient.fragments.FragmentLearnNew
import com.mitenia.parentclient.fragments.FragmentMainNew
import com.mitenia.parentclient.fragments.FragmentRecreationNew
import com.mitenia.parentclient.fragments.SubFragInterChat
import com.mitenia.parentclient.service.daemon.IntentWrapper
import com.mitenia.parentclient.util.Constants
import com.mitenia.parentclient.util.DLog
import com.mitenia.parentclient.util.L
import com.mitenia.parentclient.util.OpenSqliteHelper
import com.mitenia.parentclient.util.Pref
import com.mitenia.parentclient.util.PushHelper
import com.mitenia.parentclient.util.StatusBarUtil
import com.mitenia.parentclient.util.Utils
import com.mitenia.parentclient.util.hide
import com.mitenia.parentclient.util.show
import com.mitenia.parentclient.widget.CautionDialog
import com.mitenia.parentclient.widget.CustomViewPager

class MainActivityNew : FragmentActivity() {
    private var viewPager: CustomViewPager? = null
    private var tabLayout: TabLayout? = null

    private var adapter: MyAdapter? = null

    private var fragmentList: ArrayList<Fragment>? = null
    private val mImageViewArray = intArrayOf(R.drawable.main_tab_main_btn, R.drawable.main_tab_interaction_btn,
        R.drawable.main_tab_learn_btn, R.drawable.main_tab_ondemand_btn)
    private var bundle: Bundle? = null
    private var getToken: TextView? = null

    var cautionDialog: CautionDialog? = null

    internal lateinit var layoutInflater:LayoutInflater

    fun getMainPageFrag(): FragmentMainNew?{
        var fmn:FragmentMainNew? = null
        if (adapter!=null && viewPager!=null){
            fmn = adapter!!.getItem(0) as FragmentMainNew
        }
        return fmn
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DLog.p(TAG, "onCreate")

        val intent = intent
        bundle = intent.extras

        requestWindowFeature(Window.FEATURE_NO_TITLE)

        // Without auto-login the activity hands off to LauncherActivity but still goes on building
        // its views, since finish() does not stop onCreate.
        if (!Pref.getAutoLogin(this)) {
            startActivity(Intent(this, LauncherActivity::class.java))
            finish()
        } else {
            val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            nm.cancel(Constants.NOTIFICATION_ID_KICK_OUT)
        }
        setContentView(R.layout.activity_main_new)

        registerQuitActivityReceiver()

        initView()


        getToken = findViewById<TextView>(R.id.get_token)

        getToken?.setOnClickListener {
            // The dialog is created once and reused on later taps; a token request is made on
            // every tap.
            if (cautionDialog == null) {
                // 第一次创建Dialog
                cautionDialog = CautionDialog(this, R.style.dialog);
                if (cautionDialog != null) {
                    cautionDialog!!.setCancelable(true);
                }
                if (cautionDialog != null) {
                    cautionDialog!!.show();
                }
            } else {
                if (cautionDialog != null) {
                    cautionDialog!!.show();
                }
            }
            PushHelper.safeGetToken(this);
        }

        val app = application as MyApp
        app.checkNewAppVerison(this)

        StatusBarUtil.darkMode(this,false,resources.getColor(R.color.frag_main_statusbar_color),0);

        Log.d("zxuri","${getResourceUri(R.raw.videocallcautionaudio,"com.mitenia.parentclient")}")

    }

    fun getResourceUri(resId: Int, packageName: String): Uri {
        return Uri.parse("android.resource://$packageName/$resId")
    }

    /**
     * 请求推送 token
     */
    fun getToken() {
        Log.e("zx","get token begin")
        HMSAgent.Push.getToken(GetTokenHandler { rst -> Log.e("zx", "get token: end $rst") })
    }

    fun getPushState() {
        Log.e("zx","get push state")
        HMSAgent.Push.getPushState(GetPushStateHandler { rst -> Log.e("zx", "getPushState:end $rst") })
    }

    fun setReceiveNormalMsg(enable: Boolean) {
        Log.e("zx","setreceiverNormalMsg:begin")
        HMSAgent.Push.enableReceiveNotifyMsg(enable,
            EnableReceiveNotifyMsgHandler { rst -> Log.e("zx", "setreceiverNormalMsg:end $rst") })
    }


    fun setReceiveNotifyMsg(enable: Boolean) {
        Log.e("zx","setReceiveNotifyMsg:begin")
        HMSAgent.Push.enableReceiveNotifyMsg(enable,
            EnableReceiveNotifyMsgHandler { rst -> Log.e("zx", "setReceiveNotifyMsg:end $rst") })
    }

    fun showAgreement() {
        Log.e("zx","showAgreement:begin")
        HMSAgent.Push.queryAgreement(QueryAgreementHandler { rst -> Log.e("zx", "showAgreement:end $rst") })
    }

    /*
     * Logs the return code when a push token request finishes, and does not otherwise act on it.
     */
    private object TokenResultLogger : GetTokenHandler {
        override fun onResult(rtnCode: Int) {
            Log.e("zx", "get token end code:$rtnCode")
        }
    }

    /*
     * Logs the result code when the push service finishes reporting push state, and takes no other
     * action on it.
     */
    private object PushStateResultLogger : GetPushStateHandler {
        override fun onResult(i: Int) {
            Log.e("zx", "get push state end code:$i")
        }
    }

    /*
     * Logs the result code once enabling receipt of normal messages finishes, and takes no further
     * action on it.
     */
    private object ReceiveNormalMsgResultLogger : EnableReceiveNotifyMsgHandler {
        override fun onResult(i: Int) {
            Log.e("zx", "set receiver normal msg end code:$i")
        }
    }

    /*
     * Logs the result code once enabling receipt of notification messages finishes, and does no
     * further handling.
     */
    private object ReceiveNotifyMsgResultLogger : EnableReceiveNotifyMsgHandler {
        override fun onResult(i: Int) {
            Log.e("zx", "set receiver notify msg end code:$i")
        }
    }

    /*
     * Logs the result code passed to the agreement query callback, and does not act on it further.
     */
    private object AgreementResultLogger : QueryAgreementHandler {
        override fun onResult(i: Int) {
            Log.e("zx", "set show agreement end code:$i")
        }
    }

    override fun onStart() {
        DLog.e(TAG, "onStart")
        super.onStart()
        Log.e("zx",Pref.getPushToken(this))
        registerNewMsgReceiver()
    }

    override fun onResume() {
        DLog.e(TAG, "onResume")
        super.onResume()

        val userid = Pref.getCurrentToyidWithPid(this, MyApp.s_pid)
        // A pid of 0 means no robot is bound; the activity returns to the launcher before any toy
        // status or badge work runs.
        if (MyApp.s_pid == 0) {
            startActivity(Intent(this, LauncherActivity::class.java))
            finish()
            return
        }

        MyApp.getTcpService().getToyStatus(Pref.getCurrentToyidWithPid(this, MyApp.s_pid))

        var currentToyId = Pref.getCurrentToyidWithPid(this, MyApp.s_pid)

        if (currentPageIndex != MAIN_INTERACTION_INDEX) {
            val count = OpenSqliteHelper.Message.getLatestMsgCount(
                currentToyId, MyApp.s_pid,
                Pref.getInterUnselectTime(this, currentToyId)
            )

            setTabNotifierVisible(MAIN_INTERACTION_INDEX, count > 0)
        }

        // Consumes the launch extras once: a "fragment_index" of 0 or more switches tab, then the
        // bundle is dropped so later resumes keep the user's current tab. A missing key reads as
        // 0, so a launch with extras but no index opens the main tab.
        bundle?.run {
            getInt("fragment_index").let {
                if (it >= 0)
                    switchContent(it)
            }
            putInt("fragment_index", -1)
            bundle = null
        }
    }

    /**
     * The new-message receiver is registered in onStart and unregistered here, so badges only
     * update while visible; onResume recomputes the chat badge to catch messages that arrived
     * while stopped.
     */
    override fun onStop() {
        super.onStop()
        DLog.e(TAG, "onStop")
        unregisterReceiver(mBroadcastReceiverNewMsg)
        // The time is saved in seconds as an Int, matching what getInterUnselectTime feeds to the
        // unread count query. Leaving the app while the chat tab is open counts the messages seen
        // so far as read.
        if (currentPageIndex == MAIN_INTERACTION_INDEX)
            Pref.setInterUnselectTime(
                this, Pref.getCurrentToyidWithPid(this, MyApp.s_pid),
                (System.currentTimeMillis() / 1000).toInt()
            )
    }

    /**
     * The quit receiver is registered in onCreate even when the activity finishes at once, so it
     * must be unregistered here in every case.
     */
    override fun onDestroy() {
        DLog.p(TAG, "onDestroy")
        super.onDestroy()
        unregisterReceiver(mBroadcastReceiverQuitActivity)
    }

    private val mBroadcastReceiverQuitActivity = object : BroadcastReceiver() {
        override fun onReceive(arg0: Context, intent: Intent) {
            DLog.p(TAG, "onReceive notifyRefresh")
            finish()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        DLog.e(TAG, "onNewIntent")
        val bd = intent.extras

        if (bd != null) {
            val fragmentIndex = bd.getInt("fragment_index")
            var subFragment = bd.getInt("sub_fragment_index")
            switchContent(fragmentIndex)
            // The 200 ms delay gives the tab switch time to attach its fragments before the
            // sub-page index is applied. The index is set on the main pager, not inside the
            // fragment.
            Handler().postDelayed({
                val manager = supportFragmentManager
                var f = manager.getFragments()
                Log.d("Test", "f : " + f)
                for (i in f.indices) {
                    if (f[i] is FragmentInteraction) {
                        (f.get(i) as FragmentInteraction)
                        viewPager!!.setCurrentItem(subFragment)
                    }
                }
            }, 200)
        }
    }

    private fun initView() {
        layoutInflater = LayoutInflater.from(this@MainActivityNew)


        fragmentList = ArrayList()
        fragmentList!!.add(FragmentMainNew())
        fragmentList!!.add(SubFragInterChat())
        fragmentList!!.add(FragmentLearnNew())
        fragmentList!!.add(FragmentRecreationNew())


        viewPager = findViewById<View>(R.id.viewpage_main_content) as CustomViewPager
        tabLayout = findViewById<View>(R.id.main_foot_menu) as TabLayout
        adapter = MyAdapter(supportFragmentManager, fragmentList!!,this)

        viewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {

                // With no robot bound the toast shows and the status bar, badge and
                // currentPageIndex are left untouched, yet the pager has already moved to the new
                // page.
                if (MyApp.s_pid==0){
                    Utils.showToast(this@MainActivityNew,"您还没有添加机器人哦，快去添加机器人吧")
                    return
                }

                when (position) {

                    0 -> {
                        if (adapter!!.getItem(position).userVisibleHint){
                            StatusBarUtil.darkMode(this@MainActivityNew,false,this@MainActivityNew.getResources().getColor(R.color.frag_main_statusbar_color),255);
                        }
                    }
                    1,2,3 ->{
                        if (adapter!!.getItem(position).userVisibleHint){
                            StatusBarUtil.darkMode(this@MainActivityNew,true,Color.WHITE,255);
                        }
                    }
                }

                // position is never -1 when it comes from the pager, so this block always runs.
                // Before moving away from the chat tab, the leave time is saved so the unread
                // count for that toy restarts from now.
                if (position != -1) {
                    if (currentPageIndex >= 0) {
                        if (currentPageIndex == MAIN_INTERACTION_INDEX)
                            Pref.setInterUnselectTime(
                                this@MainActivityNew, Pref.getCurrentToyidWithPid(this@MainActivityNew, MyApp.s_pid),
                                (System.currentTimeMillis() / 1000).toInt()
                            )
                    }

                    // Selecting a tab clears its badge; currentPageIndex is updated last so the
                    // check above still sees the tab being left.
                    setTabNotifierVisible(position, false)

                    currentPageIndex = position
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })
        // The adapter is set before the tabs are built, and each tab's custom view comes from the
        // same index into the icon and title arrays. Those arrays must keep the same length and
        // order as fragmentList.
        viewPager!!.setAdapter(adapter)
        for (i in fragmentList!!.indices) {
            tabLayout!!.addTab(tabLayout!!.newTab().setCustomView(adapter!!.getTabItemView(i)).setText("page$i"))
        }
        //禁止左右滑动
        viewPager!!.setScrollEnabled(false)
        // The two listeners keep the pager and the tab bar in sync in both directions; swiping is
        // turned off, so pages change only by tab taps or switchContent.
        viewPager!!.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout!!.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(viewPager))

        // The caution dialog shows by itself only once; the stored counter is set to 1 right
        // after, so it will not show again on later launches.
        var showAutoSatrtSettingTimes = Pref.getShowAutoSatrtSettingTimes(this)
        if (showAutoSatrtSettingTimes==0){
            cautionDialog = CautionDialog(this, R.style.CautionDialog)
            if (cautionDialog != null) {
                cautionDialog!!.setCancelable(true)
            }
            if (cautionDialog != null) {
                cautionDialog!!.show()
            }
            Pref.setShowAutoSatrtSettingTimes(this,1)
        }
    }

    /**
     * Pages come from a fixed list built once in initView, so getItem returns the same instance
     * every time. getMainPageFrag relies on this when it casts item 0 to FragmentMainNew.
     */
    private inner class MyAdapter(private val fm: FragmentManager, private val data: List<Fragment>,private val context: Context) :
        FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {

            return data[position]
        }

        override fun getCount(): Int {
            return data.size
        }


        fun getTabItemView(position: Int): View {
            val view = LayoutInflater.from(context).inflate(R.layout.main_tab_item_view, null)
            val img = view.findViewById<View>(R.id.imageview) as ImageView
            img.setImageResource(mImageViewArray[position])
            val textView = view.findViewById<View>(R.id.textview) as TextView
            textView.text = TEXTVIEW_ARRAY[position]

            return view
        }
    }

    /**
     * currentPageIndex is set after setCurrentItem, so onPageSelected still sees the tab being
     * left, and leaving the chat tab this way saves its leave time.
     */
    fun switchContent(index: Int) {
        viewPager!!.setCurrentItem(index)
        currentPageIndex = index
    }

    fun setTabNotifierVisible(index: Int, visible: Boolean) {
        // The upper bound lets index equal the tab count through, and getTabAt then returns null
        // and the !! throws. Callers pass only 0 to 3.
        if (index < 0 || index > TEXTVIEW_ARRAY.size) return

        L.d("" + tabLayout!!.getTabAt(index)!!)
        L.d("" + tabLayout!!.tabCount)
        val notifier = tabLayout!!.getTabAt(index)!!.customView!!.findViewById<View>(R.id.notifier) as TextView

        if (visible) {
            var currentToyId: String? = Pref.getCurrentToyidWithPid(this, MyApp.s_pid)
            var i = OpenSqliteHelper.Message.getLatestMsgCount(
                currentToyId,
                MyApp.s_pid,
                Pref.getInterUnselectTime(this, currentToyId)
            )
            notifier.show()
            // Counts above 99 show a placeholder instead of a number, 1 to 99 show the number, and
            // 0 or less hides the badge. So visible=true can still end with the badge hidden when
            // the database reports no new messages.
            when {
                i > 99 -> {
                    notifier.text = "···"
                }
                i <= 99 && i > 0 -> {
                    notifier.text = "" + i
                }
                i <= 0 -> {
                    notifier.hide()
                }
            }
        } else {
            notifier.hide()
        }
    }

    private val mBroadcastReceiverNewMsg = object : BroadcastReceiver() {

        override fun onReceive(arg0: Context, intent: Intent) {
            DLog.p(TAG, "onReceive mBroadcastReceiverNewMsg")

            val action = intent.action

            val currentToyId = Pref.getCurrentToyidWithPid(this@MainActivityNew, MyApp.s_pid)

            if ("switch_toy" == action) {
                if (currentPageIndex != MAIN_INTERACTION_INDEX) {
                    val count = OpenSqliteHelper.Message.getLatestMsgCount(
                        currentToyId, MyApp.s_pid,
                        Pref.getInterUnselectTime(this@MainActivityNew, currentToyId)
                    )
                    setTabNotifierVisible(MAIN_INTERACTION_INDEX, count > 0)

                }
            } else {
                // new_message and offline_message only turn the chat badge on; the count shown is
                // read from the database. switch_toy recomputes the badge for the newly chosen
                // toy.
                if (currentPageIndex != MAIN_INTERACTION_INDEX)
                    setTabNotifierVisible(MAIN_INTERACTION_INDEX, true)
            }


        }
    }

    private fun registerQuitActivityReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("quit_activity_main")
        intentFilter.addAction("quit_activity_notlogin")

        // Priority affects only ordered broadcasts. Either quit action just finishes this
        // activity.
        intentFilter.priority = 1
        registerReceiver(mBroadcastReceiverQuitActivity, intentFilter)
    }

    private fun registerNewMsgReceiver() {
        val filter = IntentFilter()
        filter.addAction("new_message")
        filter.addAction("offline_message")
        filter.addAction("switch_toy")
        registerReceiver(
            mBroadcastReceiverNewMsg,
            filter
        )
    }

    /**
     * -1 means no page has been selected yet. onBackPressed treats it like the main tab.
     */
    internal var currentPageIndex = -1//default value

    companion object {
        private val TAG = "MainActivityNew"
        val MAIN_INTERACTION_INDEX = 1

        private val TEXTVIEW_ARRAY = arrayOf("首页", "聊天", "学习", "娱乐")
    }

    override fun onBackPressed() {
        // From the main tab, or before any page is selected, back is handed to IntentWrapper; from
        // any other tab it returns to the main tab.
        if (currentPageIndex == 0 || currentPageIndex == -1) {
            IntentWrapper.onBackPressed(this)
        } else {
            switchContent(0)
        }

    }

    /**
     * Every call resets the configuration to defaults before returning resources, so font scale
     * and similar system settings never reach this activity's layouts. This runs on each
     * getResources() call, including the status bar color lookups below.
     */
    override fun getResources(): Resources {
        val resources = super.getResources()
        val configuration = Configuration()
        configuration.setToDefaults()
        resources.updateConfiguration(configuration, resources.displayMetrics)
        return resources
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only the first FragmentLearnNew found gets the result forwarded; no other fragment
        // receives it from here.
        val fmgr = this@MainActivityNew.getSupportFragmentManager()
        val frags = fmgr.fragments
        for (fragment in frags) {

            if (fragment is FragmentLearnNew) {
                fragment.onActivityResult(requestCode, resultCode, data)
                break
            }
        }
    }
}
