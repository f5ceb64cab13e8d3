/*
 * Builds the "学习" learning page as a ListView with three header views above a recommendation list
 * from MainTab1Adapter: a search bar, a strip of five category tabs and a course-task summary.
 * Each time the page becomes visible it asks the TCP service for recommendations and course tasks.
 * The replies come back through the onEventMainThread overloads, are parsed from JSON with Gson
 * and passed to the adapter or to CourseTaskView. Clicks on headers, tabs and list rows all start
 * activities, mostly GeneralFragActivity with an Int extra keyed by a category string. initView
 * must run in onCreateView before onViewCreated attaches the headers and before onStart sizes and
 * fills the tabs, because both use the views it looks up.
 */
package com.mitenia.parentclient.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mitenia.parentclient.R
import com.mitenia.parentclient.activity.GeneralFragActivity
import com.mitenia.parentclient.activity.StoryMachineTextVoiceActivity
import com.mitenia.parentclient.activity.TextbookCustomizationActivity
import com.mitenia.parentclient.adapter.MainTab1Adapter
import com.mitenia.parentclient.base.MyApp
import com.mitenia.parentclient.base.SubscriberFragment
import com.mitenia.parentclient.entry.CourseTaskModel
import com.mitenia.parentclient.entry.CurrentCourseModel
import com.mitenia.parentclient.entry.RecommendInfo
import com.mitenia.parentclient.util.CToast
import com.mitenia.parentclient.util.Constants
import com.mitenia.parentclient.util.DLog
import com.mitenia.parentclient.util.Pref
import com.mitenia.parentclient.util.RobotModel
import com.mitenia.parentclient.util.Utils
import com.mitenia.parentclient.util.hideForGone
import com.mitenia.parentclient.util.show
import com.mitenia.parentclient.widget.CourseTaskView
import com.mitenia.parentclient.widget.MainPageFunCombindBtn
import com.mitenia.parentclient.widget.MainPageItem
import com.mitenia.tcp.ParentGetCurrentCourseEvent
import com.mitenia.tcp.ParentGetListCourseSsEvent
import com.mitenia.tcp.ParentGetRecommendEvent
import com.mitenia.tcp.TcpServiceBridge

/**
 * Acts as its own click listener for the header and tab views. The three onEventMainThread
 * overloads each take a different TCP reply type.
 */
class FragmentLearnNew : SubscriberFragment(), View.OnClickListener{
    /**
     * Assigned in initView, so any use before onCreateView throws
     * UninitializedPropertyAccessException.
     */
    lateinit var searchContent : EditText
    /**
     * Slot i of the leftImg, leftTxt and layout fields forms tab i. It gets img1[i] and txt1[i] in
     * setTabSource and is routed by the layout i branch of onClick.
     */
    private var leftImg0: ImageView? = null
    private var leftImg1: ImageView? = null
    private var leftImg2: ImageView? = null
    private var leftImg3: ImageView? = null
    private var leftImg4: ImageView? = null
    private var leftTxt0: TextView? = null
    private var leftTxt1: TextView? = null
    private var leftTxt2: TextView? = null
    private var leftTxt3: TextView? = null
    private var leftTxt4: TextView? = null
    private var layout0: RelativeLayout? = null
    private var layout1: RelativeLayout? = null
    private var layout2: RelativeLayout? = null
    private var layout3: RelativeLayout? = null
    private var layout4: RelativeLayout? = null

    //所有图片
    private var img1: IntArray? = intArrayOf(
        R.drawable.presession_course_icon,
        R.drawable.primary_school_course_icon,
        R.drawable.enlightenment_knowledge_icon,
        R.drawable.eq_training_icon,
        R.drawable.popular_popstar_icon
    )

    //所有文字
    private var txt1: Array<String?>? = arrayOf(
        PreSessionalCourse, PrimarySchoolCourse, EnlightenmentKnowledge,
        EQtraining, Popularpopstar
    )
    private val ratio = 0.5694051f
    /**
     * Used three ways: as the title text, as the key sent to getRecommendInfo, and as the value
     * that ParentGetRecommendEvent.mTag must equal before a recommendation reply is accepted.
     */
    private val pageName = "学习"
    /**
     * Extra key under which getIntent stores the subcategory name of a clicked row.
     */
    private val subcateClassTag = "fragmentLearnsubcate"
    private var currentCid = -1

    /**
     * Listens for the "switch_toy" action on the host activity, so activity must be attached when
     * this runs.
     */
    private fun registerReceiver() {
        val filter = IntentFilter()
        filter.addAction("switch_toy")
        // 注册广播
        activity!!.registerReceiver(mBroadcastReceiver, filter)
    }

    /**
     * Only records that a "switch_toy" broadcast arrived, by setting mIsRobotChanged; it starts no
     * reload by itself.
     */
    private val mBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(arg0: Context, intent: Intent) {
            val action = intent.action
            DLog.p(TAG, "onReceive, " + action!!)
            if (action == "switch_toy") {
                mIsRobotChanged = true
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view =  inflater.inflate(R.layout.activity_learn, container, false)
        // The loading views are found here, before initView, so that showLoading in onViewCreated
        // can use them. initView's header views are only inflated at this point and get attached
        // later.
        loadingLayout = view.findViewById<View>(R.id.loading_layout) as LinearLayout
        imgLoadingBg = view.findViewById<View>(R.id.loading_bg) as ImageView
        initView()
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Headers are added in a fixed order: search title, then the tab strip, then the
        // course-task view. They go in before the adapter is set, which older platform versions
        // require for ListView headers.
        listView = view.findViewById<View>(R.id.listView) as ListView
        listView!!.addHeaderView(titleView)
        listView!!.addHeaderView(learnTabCombinditem)
        listView!!.addHeaderView(courseTaskView)
        tabAdapter = MainTab1Adapter(this)
        // Taps on a row are throttled by canClick. The row's subcategory is mapped to a category
        // key, and the clicked child view's id chooses which item URL to open.
        tabAdapter!!.setOnItemClickListener(AdapterView.OnItemClickListener { parent, view, position, id ->
            if (!canClick()) return@OnItemClickListener
            val subcate = tabAdapter!!.getSubCate(position)
            val info = getIntentInfo(subcate)
            val items = tabAdapter!!.getItems(position)
            val format = tabAdapter!!.getFormat(position)
            // Left, centre and right images read items[0], [1] and [2], so the row must hold at
            // least that many items. "More" sends an empty URL instead.
            if (view.id == MainPageItem.LEFT_IMG_ID) {
                //点击左边图片
                val url = items!![0].url
                startActivity(getIntent(subcate, info, url, format))
            } else if (view.id == MainPageItem.CENTER_IMG_ID) {
                //点击中间图片
                val url = items!![1].url
                startActivity(getIntent(subcate, info, url, format))
            } else if (view.id == MainPageItem.RIGHT_IMG_ID) {
                //点击右边图片
                val url = items!![2].url
                startActivity(getIntent(subcate, info, url, format))
            } else if (view.id == MainPageItem.MORE_TEXT_ID) {
                //点击查看更多
                startActivity(getIntent(subcate, info, "", format))
            }
        })
        listView!!.adapter = tabAdapter
        // The loading overlay stays visible until a recommendation reply tagged with pageName
        // arrives and calls hideLoading.
        showLoading()
    }


    /**
     * Becoming visible sends both requests again each time. This is why the recommendation list
     * and course summary refresh whenever the user returns to the page.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            MyApp.getTcpService().getRecommendInfo(pageName)
            requestCourse()
        }
    }

    /**
     * Requests the course task list for the current toy id, passing TAG as the tag. The
     * ParentGetListCourseSsEvent handler drops any reply whose mTag differs from TAG.
     */
    fun requestCourse() {
        var subCourse = arrayOf("语文", "数学", "英语")
        TcpServiceBridge.instance().listCourseTasks(0, Pref.getCurrentToyidWithPid(MyApp.s_pid), TAG)
    }

    /**
     * The background of imgLoadingBg must be an AnimationDrawable, or the cast throws
     * ClassCastException.
     */
    fun showLoading() {
        loadingLayout?.show()
        loadAnimation = imgLoadingBg!!.background as AnimationDrawable
        loadAnimation?.start()
    }

    fun hideLoading() {
        loadingLayout?.hideForGone()
        loadAnimation?.stop()
    }

    /**
     * Each tab gets a fixed width of two ninths of the screen width, using integer division. For
     * 1080 px: 1080 / 9 = 120, times 2 = 240 px. Five tabs then span 1200 px, which is wider than
     * the screen.
     */
    override fun onStart() {
        //重置子组件LayoutParams，即重置内容的宽度
        resetLayoutParams(Utils.getScreenSize(context)[0] / 9 * 2)
        // Runs on every start and refills the tab icons and labels from img1 and txt1.
        setTabSource(img1!!, txt1!!)
        super.onStart()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }

    /**
     * Any result, whatever its requestCode, re-requests course tasks, so the summary picks up
     * changes made in the activity that returned.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        requestCourse()
    }

    private var searchView : LinearLayout? = null
    private var title : TextView?= null
    private var searchIcon: ImageView?= null
    private var cancleContent : ImageView?= null
    private var cancle : TextView?= null
    /**
     * Set only by mBroadcastReceiver.
     */
    private var mIsRobotChanged = false

    private var listView: ListView?= null
    private var tabAdapter : MainTab1Adapter?= null
    /**
     * Subcategory names loaded from resources in initView. getIntentInfo looks a row's subcategory
     * up in these arrays.
     */
    private var enlightenmentTab: Array<String?>? = null
    private var popularPopstarTab: Array<String?>? = null
    private var eqTrain: Array<String?>? = null

    private var serarch_et : EditText?= null
    private var searchCateName : TextView?= null

    private var titleView: View?= null
    private var chineseCard: ImageView?= null
    private var cardHeight : Int = 0
    private var englishCard: ImageView?= null
    private var mathCard: ImageView?= null
    private var courseTaskView: CourseTaskView?= null
    private var loadingLayout: LinearLayout? = null
    private var imgLoadingBg: ImageView? = null
    private var loadAnimation : AnimationDrawable? = null
    /**
     * The header layout is inflated with a null parent, so its root layout_ attributes are not
     * applied until the ListView attaches it.
     */
    private fun initView(){
        titleView = LayoutInflater.from(context).inflate(R.layout.search_view_head, null)
        courseTaskView = CourseTaskView(context)
        courseTaskView?.setActivity(activity)
        searchIcon = titleView!!.findViewById<View>(R.id.cate_search_icon) as ImageView
        title = titleView!!.findViewById<View>(R.id.chat_toy_name) as TextView
        searchView = titleView!!.findViewById<View>(R.id.search_head) as LinearLayout
        searchContent = titleView!!.findViewById<View>(R.id.cate_search_et) as EditText
        searchCateName = titleView!!.findViewById<View>(R.id.cate_name) as TextView
        cancleContent = titleView!!.findViewById<View>(R.id.cate_search_cancle_et) as ImageView
        cancle = titleView!!.findViewById<View>(R.id.search) as TextView

        title!!.text = pageName
        searchIcon!!.setOnClickListener(this)
        cancleContent!!.setOnClickListener(this)
        cancle!!.setOnClickListener(this)
        // Only IME_ACTION_SEARCH is handled and consumed by returning true. Any other action
        // returns false and is left to the default handling.
        searchContent.setOnEditorActionListener { textView, i, keyEvent ->
            if (i == EditorInfo.IME_ACTION_SEARCH) { // 修改回车键功能
                (activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                    textView.windowToken,
                    0
                );
                var content : String = searchContent.text.toString()
                // 去除content收尾的空格
                var len = content.length - 1
                var st = 0
                // 用于判别第一次调进循环的是前句还是后句
                var firstLoop = 0
                while (st <= len) {
                    val index = if (firstLoop == 0) st else len
                    val spaceJudge = content[index] <= ' '
                    if (firstLoop == 0) {
                        if (! spaceJudge) {
                            firstLoop = 1
                        } else {
                            st ++
                        }
                    } else {
                        if (spaceJudge) {
                            len--
                        } else {
                            break
                        }
                    }
                }
                content = content.subSequence(st, len + 1).toString()
                // Empty input, or input that is blank after trimming, shows a toast and is still
                // consumed, so no search activity starts.
                if ("" == content) {
                    CToast.showCustomToast(getContext(), "搜索内容不能为空")
                    return@setOnEditorActionListener true
                }
                // Opens the search screen with the trimmed text as "keywords" and requests status
                // bar tinting.
                startGeneralFragActivity("search", GeneralFragActivity.SEARCH, content, true)
                return@setOnEditorActionListener true
            }
            false
        }

        // The header's generic "icon" view is shown here and opens the collection screen through
        // onClick.
        learnCollectionIcon = titleView!!.findViewById<View>(R.id.icon) as ImageView
        learnCollectionIcon?.show()
        learnCollectionIcon!!.setOnClickListener(this)

        // Must be loaded before any row click, because getIntentInfo dereferences these arrays
        // with !!.
        enlightenmentTab = Utils.getStringArray(context, R.array.enlightenment_knowledge_tab_subcate)
        popularPopstarTab = Utils.getStringArray(context, R.array.popular_popstar_tab_subcate)
        eqTrain = Utils.getStringArray(context, R.array.eq_training_tab_subcate)

        // Tab strip header. Each of its five layouts sends clicks to onClick, which launches that
        // tab's category.
        learnTabCombinditem = LayoutInflater.from(context).inflate(R.layout.horizontal_tab_menu, null, false)
        layout0 = learnTabCombinditem!!.findViewById<View>(R.id.layout0) as RelativeLayout
        layout1 = learnTabCombinditem!!.findViewById<View>(R.id.layout1) as RelativeLayout
        layout2 = learnTabCombinditem!!.findViewById<View>(R.id.layout2) as RelativeLayout
        layout3 = learnTabCombinditem!!.findViewById<View>(R.id.layout3) as RelativeLayout
        layout4 = learnTabCombinditem!!.findViewById<View>(R.id.layout4) as RelativeLayout
        layout0!!.setOnClickListener(this)
        layout1!!.setOnClickListener(this)
        layout2!!.setOnClickListener(this)
        layout3!!.setOnClickListener(this)
        layout4!!.setOnClickListener(this)

        //复用横向文字控件
        leftImg0 = learnTabCombinditem!!.findViewById<View>(R.id.leftImg0) as ImageView
        leftImg1 = learnTabCombinditem!!.findViewById<View>(R.id.leftImg1) as ImageView
        leftImg2 = learnTabCombinditem!!.findViewById<View>(R.id.leftImg2) as ImageView
        leftImg3= learnTabCombinditem!!.findViewById<View>(R.id.leftImg3) as ImageView
        leftImg4 = learnTabCombinditem!!.findViewById<View>(R.id.leftImg4) as ImageView


        leftTxt0 = learnTabCombinditem!!.findViewById<View>(R.id.leftTxt0) as TextView
        leftTxt1 = learnTabCombinditem!!.findViewById<View>(R.id.leftTxt1) as TextView
        leftTxt2= learnTabCombinditem!!.findViewById<View>(R.id.leftTxt2) as TextView
        leftTxt3 = learnTabCombinditem!!.findViewById<View>(R.id.leftTxt3) as TextView
        leftTxt4= learnTabCombinditem!!.findViewById<View>(R.id.leftTxt4) as TextView
    }

    private var learnTopCombindBtn: MainPageFunCombindBtn?= null
    private var learnBottomCombindBtn: MainPageFunCombindBtn?= null
    private var learnTabCombinditem: View?= null
    private var learnCollectionIcon : ImageView ?= null
    /**
     * One LayoutParams instance is shared by all five tabs, so they always get the same width.
     * Requires initView to have run.
     */
    private fun resetLayoutParams(resetWidth: Int) {
        val lp = LinearLayout.LayoutParams(resetWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        layout0!!.layoutParams = lp
        layout1!!.layoutParams = lp
        layout2!!.layoutParams = lp
        layout3!!.layoutParams = lp
        layout4!!.layoutParams = lp
    }

    /**
     * Both arrays must hold at least five entries. Index i fills tab i's icon and label.
     */
    private fun setTabSource(img: IntArray, txt: Array<String?>) {
        leftImg0!!.setImageResource(img[0])
        leftImg1!!.setImageResource(img[1])
        leftImg2!!.setImageResource(img[2])
        leftImg3!!.setImageResource(img[3])
        leftImg4!!.setImageResource(img[4])
        //图片旁边的文字
        leftTxt0!!.text = txt[0]
        leftTxt1!!.text = txt[1]
        leftTxt2!!.text = txt[2]
        leftTxt3!!.text = txt[3]
        leftTxt4!!.text = txt[4]
    }

    /**
     * Puts a single Int extra under key. For "presessioncourse" on an S1 robot model it shows a
     * not-supported toast and starts nothing.
     */
    fun startGeneralFragActivity(key: String, extraValue: Int) {
        if (key.equals("presessioncourse") && RobotModel.getRobotModel(Pref.getCurrentToyidWithPid(MyApp.s_pid)) == RobotModel.S1) {
            Toast.makeText(activity, R.string.functionNotSupport, Toast.LENGTH_SHORT).show()
            return
        }
        val intent = Intent(context, GeneralFragActivity::class.java)
        intent.putExtra(key, extraValue)
        startActivity(intent)
    }

    /**
     * Search variant with no robot model check. It adds the keywords and the status bar tint flag
     * alongside the key.
     */
    fun startGeneralFragActivity(key: String, extraValue: Int, keywords: String, status: Boolean) {
        val intent = Intent(context, GeneralFragActivity::class.java)
        intent.putExtra(key, extraValue)
        intent.putExtra("keywords", keywords)
        intent.putExtra("needStatusBarTint", status)
        startActivity(intent)
    }

    /**
     * The S1 model opens StoryMachineTextVoiceActivity. Every other model opens
     * TextbookCustomizationActivity, and each model except M8 first sees a toast pointing to the
     * synced textbook entry.
     */
    fun startActivityFilterModel() {
        if (RobotModel.getRobotModel(Pref.getCurrentToyidWithPid(MyApp.s_pid)) == RobotModel.S1) {
            startActivity(Intent(activity, StoryMachineTextVoiceActivity::class.java).putExtra("needStatusBarTint", true))
        } else {
            if (RobotModel.getRobotModel(Pref.getCurrentToyidWithPid(MyApp.s_pid)) != RobotModel.M8)
                CToast.showCustomToast(activity, "此为老版课程入口，推荐使用'同步教材'")
            startActivity(Intent(activity, TextbookCustomizationActivity::class.java))
        }
    }

    /**
     * Drops references to the arrays, list and adapter after the base teardown.
     */
    override fun onDestroy() {
        super.onDestroy()
        img1 = null
        txt1 = null
        learnTopCombindBtn = null
        englishCard = null
        chineseCard = null
        listView = null
        tabAdapter = null
    }

    /**
     * The search icon swaps the title for the search bar. The "search" text hides the keyboard,
     * clears the input and restores the title and icon. The small cancel image only clears the
     * text.
     */
    override fun onClick(v: View) {
        when (v.id){
            R.id.cate_search_icon -> {
                title?.hideForGone()
                searchIcon?.hideForGone()
                searchView?.show()
                searchCateName?.hideForGone()
            } R.id.search -> {
                //退出时收起键盘
                (context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                        v.windowToken,
                        0
                )
                searchContent.setText("")
                searchView?.hideForGone()
                searchIcon?.show()
                title?.show()
            }
            R.id.cate_search_cancle_et -> {
                // 清空输入框
                searchContent.setText("")
            }
            R.id.icon -> {
                startGeneralFragActivity("collection", GeneralFragActivity.COLLECTION_FRAG)
            }
            // Tabs 0, 2, 3 and 4 open GeneralFragActivity with their category key. Tab 1 goes
            // through the robot model check in startActivityFilterModel.
            R.id.layout0 -> { //学前课程
                startGeneralFragActivity("presessioncourse", GeneralFragActivity.PRESESSIONCOURSE)
            }
            R.id.layout1 -> {
                startActivityFilterModel()
            }
            R.id.layout2 -> {
                startGeneralFragActivity("EnlightenmentKnowledge", GeneralFragActivity.ENLIGHTENMENTKNOWLEDGE)
            }
            R.id.layout3 -> {
                startGeneralFragActivity("eqtraining", GeneralFragActivity.EQTRAINING)
            }
            R.id.layout4 -> {
                startGeneralFragActivity("popularpopstar", GeneralFragActivity.POPULARPOPSTAR)
            }
            else -> {}
        }
    }

    /**
     * Time of the last accepted row click, in milliseconds. Only canClick reads or writes it.
     */
    private var lastClickTime: Long = 0

    /**
     * 如果间隔时间比较长 允许点击
     */
    private fun canClick(): Boolean {
        var canClick = false
        // A click is accepted only if more than 500 ms have passed since the last accepted click.
        // Rejected clicks leave lastClickTime unchanged. Example: accepted at 1000, rejected at
        // 1400, then accepted at 1501.
        if (System.currentTimeMillis() - lastClickTime > 500) {
            lastClickTime = System.currentTimeMillis()
            canClick = true
        }
        return canClick
    }

    /**
     * 在子分类分开时改用此方法传递值
     */
    fun getIntent(intentSubcate: String, info: String?, url: String, format: String?): Intent {
        // The subcategory is always added. The category extra is added only when info is one of
        // the three known keys, so a null or unknown info adds nothing.
        val intent = Intent(activity, GeneralFragActivity::class.java)
        intent.putExtra(subcateClassTag, intentSubcate)
        when (info) {
            "eqtraining" -> {
                intent.putExtra(info, GeneralFragActivity.EQTRAINING)
            }
            "EnlightenmentKnowledge" -> {
                intent.putExtra(info, GeneralFragActivity.ENLIGHTENMENTKNOWLEDGE)
            }
            "popularpopstar" -> {
                intent.putExtra(info, GeneralFragActivity.POPULARPOPSTAR)
            }
        }
        // The URL is empty when "more" was tapped rather than a specific item.
        intent.putExtra("playurl", url)
        intent.putExtra("playformat", format)
        return intent
    }

    /**
     * 在子分类分开时改用此方法获取值
     */
    fun getIntentInfo(subcate: String): String? {
        // Checks the arrays in the order enlightenment, popular popstar, then EQ training, so a
        // name listed in more than one array maps to the first. Returns null when the name is in
        // none.
        for (currentTab in enlightenmentTab!!) {
            if (subcate == currentTab) {
                return "EnlightenmentKnowledge"
            }
        }
        for (currentTab in popularPopstarTab!!) {
            if (subcate == currentTab) {
                return "popularpopstar"
            }
        }
        for (currentTab in eqTrain!!) {
            if (subcate == currentTab) {
                return "eqtraining"
            }
        }
        return null
    }

    fun onEventMainThread(event: ParentGetRecommendEvent) {
        Log.d(TAG, "fragment learn new获得学习推荐信息 tag =" + event.mTag + event.mDesc)
        // Replies that are empty or tagged for another page are ignored, and the loading overlay
        // stays visible.
        if (!TextUtils.isEmpty(event.mDesc) && pageName == event.mTag) {
            hideLoading()
            val gson = Gson()
            // The TypeToken subclass keeps the List element type, which generic erasure would
            // otherwise lose, so Gson builds RecommendInfo objects.
            val list = gson.fromJson<List<RecommendInfo>>(event.mDesc, RecommendInfoListType().type)
            tabAdapter!!.setPageData(list)
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // courseTaskView
    ///////////////////////////////////////////////////////////////////////////
    fun onEventMainThread(event: ParentGetCurrentCourseEvent) {
        Log.d(TAG, event.mDesc)
        val gson = Gson()
        // This reply has no tag filter. For each course, running and finished are summed over its
        // ss entries. Example: running 2 and 1, finished 3 and 0 gives setMathData(3, 3, ...).
        // Courses with other names are skipped.
        val list = gson.fromJson<List<CurrentCourseModel>>(event.mDesc, CurrentCourseModelListType().type)
        if (list !== null && list.isNotEmpty()) {
            courseTaskView?.show()
            for (bean in list) {
                var finished = 0
                var running = 0
                when (bean.course) {
                    "数学" -> {
                        for (beanss in bean.ss) {
                            running += beanss.running
                            finished += beanss.finished
                        }
                        courseTaskView?.setMathData(running, finished, bean.cid, bean.ext)
                    }
                    "英语"-> {
                        for (beanss in bean.ss) {
                            running += beanss.running
                            finished += beanss.finished
                        }
                        courseTaskView?.setEnglishData(running, finished, bean.cid, bean.ext)
                    }
                    "语文" -> {
                        for (beanss in bean.ss) {
                            running += beanss.running
                            finished += beanss.finished
                        }
                        courseTaskView?.setChineseData(running, finished, bean.cid, bean.ext)
                    }
                }
            }
        } else {
            // A null or empty list hides the whole course-task view.
            courseTaskView?.hideForGone()
        }
    }

    fun onEventMainThread(event: ParentGetListCourseSsEvent) {
        // Only replies tagged with TAG, the tag sent by requestCourse, are handled.
        if (TAG != event.mTag) {
            return
        }
        // M8 and S1 models hide the summary. Every other model is shown with all three courses
        // reset to zero and cid -1, and the Chinese row hidden, before the reply's values are
        // applied. The reset happens even when the reply list turns out to be empty.
        if (RobotModel.getRobotModel(Pref.getCurrentToyidWithPid(MyApp.s_pid)) == RobotModel.M8
                || RobotModel.getRobotModel(Pref.getCurrentToyidWithPid(MyApp.s_pid)) == RobotModel.S1) {
            courseTaskView?.setGone()
        } else {
            courseTaskView?.show()
            courseTaskView?.setEnglishData(0, 0, -1, null)
            courseTaskView?.setMathData(0, 0, -1, null)
            courseTaskView?.setChineseData(0, 0, -1, null)
            courseTaskView?.findViewById<View>(R.id.rl_chinese)?.visibility = View.GONE
        }
        val gson = Gson()
        val list = gson.fromJson<List<CourseTaskModel>>(event.mDesc, CourseTaskModelListType().type)
        if (list !== null && list.isNotEmpty()) {
            var i = 0
            // Later entries for the same course overwrite earlier ones. Course names other than
            // the three are ignored.
            while (i < list.size) {
                when (list[i].course) {
                    "数学" -> {
                        courseTaskView?.setMathData(
                            list[i].running,
                            list[i].finished,
                            list[i].cid,
                            list[i].ext
                        )
                    }
                    "英语" -> {
                        courseTaskView?.setEnglishData(
                            list[i].running,
                            list[i].finished,
                            list[i].cid,
                            list[i].ext
                        )
                    }
                    "语文" -> {
                        courseTaskView?.setChineseData(
                            list[i].running,
                            list[i].finished,
                            list[i].cid,
                            list[i].ext
                        )
                    }
                }
                i++
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // companion object
    ///////////////////////////////////////////////////////////////////////////
    companion object {
        /**
         * Serves both as the log tag and as the request tag that requestCourse sends and the
         * course-list handler checks.
         */
        val TAG = "FragmentLearn"
        private val RECOMMEND_INTO_LOCAL_PATH = Constants.BASE_DIR + "recommend.json"
        /**
         * These five labels fill txt1 in order, so their positions must match the icons in img1
         * and the layout0 to layout4 branches in onClick.
         */
        val PreSessionalCourse = "学前课程"
        val PrimarySchoolCourse = "小学课程"
        val EnlightenmentKnowledge = "启蒙知识"
        val EQtraining = "情商培养"
        val Popularpopstar = "科普明星"
    }

    /**
     * Each of these TypeToken subclasses gives Gson the full List type for one reply handler.
     */
    private class RecommendInfoListType : TypeToken<List<RecommendInfo>>()

    private class CurrentCourseModelListType : TypeToken<List<CurrentCourseModel>>()

    private class CourseTaskModelListType : TypeToken<List<CourseTaskModel>>()
}
