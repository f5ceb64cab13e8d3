/*
 * Shows the lessons that can be pushed to the robot, lets the user narrow them by subject and
 * grade, and sends pushes while reporting the robot's feedback. Loading starts in onStart through
 * getData and asks the TCP service for a list. The reply comes back in the matching
 * onEventMainThread handler, which stores it in allPushData and hands it to the adapter. The
 * filter menu's checkboxes set filterCategory and filterGrade, and confirm copies the matching
 * rows into tempData for display. A push starts when the adapter calls back with an item: pushInfo
 * is saved and a 10-second timer is armed, then the lesson_push feedback event sets robotIsOnline
 * and branches on its result code.
 */
package com.mitenia.parentclient.fragments

import android.animation.ValueAnimator
import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mitenia.parentclient.R
import com.mitenia.parentclient.activity.CloseDialogClickListener
import com.mitenia.parentclient.activity.StoryPushAudioActivity
import com.mitenia.parentclient.adapter.TextbookPushAllAdapter
import com.mitenia.parentclient.base.MyApp
import com.mitenia.parentclient.base.SubscriberFragment
import com.mitenia.parentclient.entry.ShareLessonInfo
import com.mitenia.parentclient.entry.StoryMachineChapterInfo
import com.mitenia.parentclient.entry.TextbookPushParam
import com.mitenia.parentclient.util.CToast
import com.mitenia.parentclient.util.Pref
import com.mitenia.parentclient.util.RobotModel
import com.mitenia.parentclient.util.Utils
import com.mitenia.parentclient.util.hide
import com.mitenia.parentclient.util.hideForGone
import com.mitenia.parentclient.util.isShow
import com.mitenia.parentclient.util.show
import com.mitenia.tcp.ParentGetListCourseEvent
import com.mitenia.tcp.ParentQueryShareLessonEvent
import com.mitenia.tcp.ParentRecvControlcmdFeedbackEvent
import com.mitenia.tcp.ParentShareLessonEvent
import com.mitenia.tcp.TcpServiceBridge

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * One instance serves as the listener for every filter checkbox and for the confirm, cancel and
 * clear-filter views, so onCheckedChanged and onClick switch on the view id.
 */
class TextbookPushAllFragment : SubscriberFragment(), CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    /**
     * Also passed as the request tag for the chapter list, and compared with the event tag so
     * chapter-list replies meant for other requesters are ignored.
     */
    private val TAG = TextbookPushAllFragment::class.java.name

    private var lv_textbook_all: ListView? = null
    private var mAdapter: TextbookPushAllAdapter? = null
    /**
     * Stays null until the first list reply arrives. getData and the confirm branch both use null
     * to mean "not loaded yet".
     */
    private var allPushData: List<ShareLessonInfo>? = null //所有推送列表数据
    /**
     * Null means no filter is applied and the adapter shows allPushData. When it is non-null, it
     * is the list the adapter shows, so row positions index into it.
     */
    private var tempData: MutableList<ShareLessonInfo>? = null //过滤后的推送列表数据

    private var lineLoading: LinearLayout? = null
    private var imgLoadingBg: ImageView? = null
    private var loadingAnim: AnimationDrawable? = null

    private var filterNoData: LinearLayout? = null //筛选无数据
    private var filterLayout: RelativeLayout? = null
    private var downwardTriangle: ImageView? = null
    private var upwardTriangle: ImageView? = null
    private var clearFilter: ImageView? = null
    private var filterText1: TextView? = null
    private var filterText2: TextView? = null
    private var selectedCourse: TextView? = null
    private var selectedGrade: TextView? = null
    lateinit var menuContainer: FrameLayout
    private var menu: LinearLayout? = null
    private var course: LinearLayout? = null
    private var grade: LinearLayout? = null
    private var chinese: CheckBox? = null
    private var english: CheckBox? = null
    private var math: CheckBox? = null
    private var cbCourse: MutableList<CheckBox>? = null //语数英科目CheckBox列表
    private var grade1: CheckBox? = null
    private var grade2: CheckBox? = null
    private var grade3: CheckBox? = null
    private var grade4: CheckBox? = null
    private var grade5: CheckBox? = null
    private var grade6: CheckBox? = null
    private var cbGrade: MutableList<CheckBox>? = null //年级CheckBox列表
    private var confirm: TextView? = null
    private var cancel: TextView? = null
    private var params: FrameLayout.LayoutParams? = null

    /**
     * Always asks for the first page, with a page size of 100, in getData.
     */
    private val pageNum = 1
    private var enterNum = 0

    private var defaultFilterCourse = "语文" //默认过滤语文
    private var defaultFilterGrade = "一年级" //默认过滤一年级
    private var defaultFilterVersion = "人教部编版" //默认筛选人教部编
    private var defaultFilterTerm = "上"
    /**
     * Holds the label of the checked subject box. Null means no subject is chosen; a non-null
     * value is matched as a substring of key1.
     */
    var filterCategory: String? = null //设置学科筛选条件
    /**
     * Holds the label of the checked grade box. Null means no grade is chosen; a non-null value
     * must equal key2 exactly.
     */
    var filterGrade: String? = null //设置年级筛选条件

    private var imgGradeUrl: String? = null

    /**
     * The menu's natural height from the last measure. The drop animation scales this value from 0
     * up to its full size.
     */
    private var height = 0

    /**
     * The item from the adapter's last push callback. It is read when feedback arrives, to share
     * the lesson, choose the message text or resend the push.
     */
    private var pushInfo: ShareLessonInfo? = null //推送信息 用于构造请求报文

    /**
     * Mirrors userVisibleHint. Share and push feedback events are ignored while it is false.
     */
    private var fragmentIsVisible: Boolean = false
    /**
     * Cleared by startPushTimer and set only by lesson_push feedback. The timer reads it after 10
     * seconds to decide whether the push went unanswered.
     */
    private var robotIsOnline: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var rootView = inflater.inflate(R.layout.fragment_textbook_push_all, null)
        // Must run before the listeners and adapter below, because they dereference the views it
        // looks up with !!.
        initView(rootView)


        filterLayout!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showOrHideDropmenu(menu!!, params)
            }
        })

        // returnData starts a push cycle: it saves the item for the feedback handlers and arms the
        // no-reply timer. A status of 1 from returnCode means the robot is offline.
        mAdapter = TextbookPushAllAdapter(activity, object : OnclickItemCallback {
            override fun returnData(pushInfo: ShareLessonInfo) {
                this@TextbookPushAllFragment.pushInfo = pushInfo
                startPushTimer()
            }

            override fun returnCode(status: Int) {
                if (status == 1) {
                    Toast.makeText(activity, "机器人离线，推送失败", Toast.LENGTH_LONG).show()
                }
            }
        })
        // Only on the S1 model are rows clickable, opening the audio push screen. The casts below
        // hold because on S1 the list is filled from ParentGetListCourseEvent as
        // StoryMachineChapterInfo.
        if (RobotModel.S1 == RobotModel.getRobotModel(Pref.getCurrentToyidWithPid(MyApp.s_pid))) {
            lv_textbook_all?.onItemClickListener = object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    var info = allPushData?.get(position) as StoryMachineChapterInfo
                    // When a filter is applied the adapter shows tempData, so the clicked position
                    // must be looked up there rather than in the full list.
                    if (tempData != null) info = tempData?.get(position) as StoryMachineChapterInfo
                    var intent = Intent(context, StoryPushAudioActivity::class.java)
                    intent.putExtra("cid", info.cid)
                    intent.putExtra("title", info.tdesc)
                    startActivity(intent)
                }

            }
        }
        lv_textbook_all!!.adapter = mAdapter
        enterNum = 1

        return rootView
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start. On S1 it refetches only while nothing is loaded; on other models it
        // queries again each time.
        getData()
    }

    fun initView(rootView: View) {
        lv_textbook_all = rootView.findViewById(R.id.lv_textbook_all) as ListView
        lineLoading = rootView.findViewById(R.id.line_loading) as LinearLayout
        imgLoadingBg = rootView.findViewById(R.id.img_loading_bg) as ImageView

        filterNoData = rootView.findViewById(R.id.filter_no_data) as LinearLayout
        filterLayout = rootView.findViewById(R.id.filter_layout) as RelativeLayout
        downwardTriangle = rootView.findViewById(R.id.downward_triangle) as ImageView
        upwardTriangle = rootView.findViewById(R.id.upward_triangle) as ImageView
        clearFilter = rootView.findViewById(R.id.clear_filter) as ImageView
        filterText1 = rootView.findViewById(R.id.filter_text1) as TextView
        filterText2 = rootView.findViewById(R.id.filter_text2) as TextView
        selectedCourse = rootView.findViewById(R.id.select_filter_course) as TextView
        selectedGrade = rootView.findViewById(R.id.select_filter_grade) as TextView
        menuContainer = rootView.findViewById(R.id.menu_layout) as FrameLayout
        menu = rootView.findViewById(R.id.menu) as LinearLayout
        course = rootView.findViewById(R.id.course) as LinearLayout
        grade = rootView.findViewById(R.id.grade) as LinearLayout
        chinese = rootView.findViewById(R.id.checkbox_chinese) as CheckBox
        english = rootView.findViewById(R.id.checkbox_english) as CheckBox
        math = rootView.findViewById(R.id.checkbox_math) as CheckBox
        cbCourse = ArrayList<CheckBox>()
        cbCourse!!.add(chinese!!)
        cbCourse!!.add(english!!)
        cbCourse!!.add(math!!)

        confirm = rootView.findViewById(R.id.confirm) as TextView
        cancel = rootView.findViewById(R.id.cancel) as TextView
        confirm!!.setOnClickListener(this)
        cancel!!.setOnClickListener(this)
        grade1 = rootView.findViewById(R.id.checkbox_grade1) as CheckBox
        grade2 = rootView.findViewById(R.id.checkbox_grade2) as CheckBox
        grade3 = rootView.findViewById(R.id.checkbox_grade3) as CheckBox
        grade4 = rootView.findViewById(R.id.checkbox_grade4) as CheckBox
        grade5 = rootView.findViewById(R.id.checkbox_grade5) as CheckBox
        grade6 = rootView.findViewById(R.id.checkbox_grade6) as CheckBox
        cbGrade = ArrayList<CheckBox>()
        cbGrade!!.add(grade1!!)
        cbGrade!!.add(grade2!!)
        cbGrade!!.add(grade3!!)
        cbGrade!!.add(grade4!!)
        cbGrade!!.add(grade5!!)
        cbGrade!!.add(grade6!!)
        chinese!!.setOnCheckedChangeListener(this)
        english!!.setOnCheckedChangeListener(this)
        math!!.setOnCheckedChangeListener(this)
        grade1!!.setOnCheckedChangeListener(this)
        grade2!!.setOnCheckedChangeListener(this)
        grade3!!.setOnCheckedChangeListener(this)
        grade4!!.setOnCheckedChangeListener(this)
        grade5!!.setOnCheckedChangeListener(this)
        grade6!!.setOnCheckedChangeListener(this)

        clearFilter!!.setOnClickListener(this)

        params = menu!!.layoutParams as FrameLayout.LayoutParams
    }

    /**
     * Walks the view tree recursively and unchecks every CheckBox whose id differs from isbox's,
     * descending into nested groups.
     */
    private fun resetOthersCheckState(viewGroup: ViewGroup, isbox: CheckBox) {
        val childCount = viewGroup.childCount
        for (i in 0..childCount - 1) {
            val child = viewGroup.getChildAt(i)
            when (child) {
                is CheckBox -> if (child.getId() != isbox.id) (child).setChecked(false)
                is ViewGroup -> resetOthersCheckState(child, isbox)
            }
        }
    }

    /**
     * Flat-list version that gives radio-style behaviour within one group. Boxes are matched by
     * id, not by reference.
     */
    private fun resetOthersCheckState(list: List<CheckBox>, isbox: CheckBox) {
        for (box: CheckBox in list) {
            if (box.id != isbox.id) box.isChecked = false
        }
    }

    /**
     * True as soon as any box in the list is checked. False for an empty list.
     */
    private fun hasCheckedBox(list: List<CheckBox>): Boolean {
        for (box: CheckBox in list) {
            if (box.isChecked) return true
        }
        return false
    }

    /**
     * Returns the first checked box, or null. Because of the radio-style reset there is at most
     * one checked box per group.
     */
    private fun getCheckedBox(list: List<CheckBox>): CheckBox? {
        for (box: CheckBox in list) {
            if (box.isChecked) return box
        }
        return null
    }

    private fun showOrHideDropmenu(menu: LinearLayout, params: FrameLayout.LayoutParams?) {
        // measure(0, 0) measures with UNSPECIFIED in both directions, so measuredHeight is the
        // menu's full content height whatever its current animated height is.
        menu.measure(0, 0)
        height = menu.measuredHeight
        Log.d("zx", " mensure height =" + menu.measuredHeight)
        if (menuContainer.isShow()) { //如果显示就关闭
            menuContainer.hide()
            // Opening the menu stops the spinner. If nothing has loaded yet when the menu closes,
            // the spinner is restarted so the empty list still looks pending.
            if (mAdapter!!.count == 0 && allPushData == null) startLoadingView()
            // The filter is judged by the label text: the placeholder pair "学科"/"年级" means nothing
            // is applied. Any other text means a filter is active, so only the clear icon is
            // shown.
            if (filterText1!!.text == "学科" && filterText2!!.text == "年级") { //说明没有被过滤
                clearFilter!!.hide()
                downwardTriangle!!.show()
                upwardTriangle!!.hide()
            } else { //说明被过滤  则只显示“清除筛选”图标
                clearFilter!!.show()
                downwardTriangle!!.hide()
                upwardTriangle!!.hide()
            }
        } else { //如果隐藏就显示
            menuContainer.show()
            stopLoadingView()
            clearFilter!!.hide()
            downwardTriangle!!.hide()
            upwardTriangle!!.show()
            menuContainer.setBackgroundColor(resources.getColor(R.color.transluent_push_filter))
            // Opening is animated over 300 ms from height 0 to the measured height. Closing just
            // hides the container without animation.
            dropMenuAnim(0f, 1f, 300)
        }
    }

    /**
     * 下拉动画
     */
    private fun dropMenuAnim(start: Float, end: Float, time: Long) {
        val animator = ValueAnimator.ofFloat(start, end).setDuration(time)
        animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val value = animation.animatedValue as Float
                Log.d("zx", "animator value :=" + value)
                // For example, with a measured height of 600 and an animated value of 0.5, the
                // height becomes 300. Reassigning layoutParams makes the view lay itself out again
                // at that height.
                params!!.height = (height * value).toInt()
                Log.d("zx", "params height :=" + params!!.height)
                menu!!.layoutParams = params
            }
        })
        animator.start()
    }

    /**
     * Each push gets its own timer, and all timers read the same flag. A reply to any push within
     * 10 seconds stops the timeout dialog (type 5) for every pending timer.
     */
    private fun startPushTimer() {
        robotIsOnline = false
        Handler().postDelayed(object : Runnable {
            override fun run() {
                if (!robotIsOnline) {
                    popDialogg("推送异常，请保持机器人在线", 5)
                }
            }
        }, 10000)
    }


    /**
     * CheckBox选中切换   页面逻辑处理
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // The box label becomes the filter value, so labels must match the text stored in key1 and
        // key2.
        val key = buttonView.text as String
        val cb = buttonView as CheckBox
        when (buttonView.id) {
            R.id.checkbox_chinese, R.id.checkbox_english, R.id.checkbox_math -> {
                if (isChecked) {
                    // The other boxes are unchecked first, and each one's own callback clears
                    // filterCategory and the selected text. The lines below then set them to this
                    // box's values. Reversing the order would leave the filter empty.
                    resetOthersCheckState(cbCourse!!, cb)
                    cb.setTextColor(Utils.getColor(context,R.color.white))
                    selectedCourse!!.text = cb.text
                    filterCategory = key
                } else {
                    // Unchecking the only checked subject clears the subject filter. Calls made
                    // from resetOthersCheckState also land here before the new box's values are
                    // set.
                    filterCategory = null;
                    selectedCourse!!.text = ""
                    cb.setTextColor(Utils.getColor(context,R.color.filter_text_color))
                }

            }
            R.id.checkbox_grade1, R.id.checkbox_grade2, R.id.checkbox_grade3,
            R.id.checkbox_grade4, R.id.checkbox_grade5, R.id.checkbox_grade6 -> {
                if (isChecked) {
                    // Same ordering as the subject group: the other boxes are reset before this
                    // box's grade is recorded.
                    resetOthersCheckState(cbGrade!!, cb)
                    cb.setTextColor(Utils.getColor(context,R.color.white))
                    selectedGrade!!.text = cb.text
                    filterGrade = key
                } else {
                    filterGrade = null;
                    cb.setTextColor(Utils.getColor(context,R.color.filter_text_color))
                    selectedGrade!!.text = ""
                }
            }
        }
    }

    /**
     * Rebuilds tempData in place, or creates it. If no list is loaded, it returns with tempData
     * empty.
     */
    private fun filteData() {
        if (tempData == null) tempData = ArrayList()
        else tempData!!.clear()
        if (allPushData == null) return
        // 筛选同时已选择了二者则取交集  否则取并集
        if (filterCategory != null && filterGrade != null) {
            for (temp: ShareLessonInfo in allPushData!!) {
                if (temp.key1.contains(filterCategory!!) && filterGrade == temp.key2)
                    tempData!!.add(temp)
            }
        } else {
            for (temp: ShareLessonInfo in allPushData!!) {
                if (filterCategory != null && temp.key1.contains(filterCategory!!))
                    tempData!!.add(temp)
                if (filterGrade != null && filterGrade == temp.key2)
                    tempData!!.add(temp)
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.clear_filter -> { //清除筛选
                // Clears every filter field and checkbox, then shows the full list again.
                reSetFilter()
                mAdapter!!.setData(allPushData)
            }
            R.id.confirm -> { //筛选确定
                var hasCourse = hasCheckedBox(cbCourse!!);
                var hasGrade = hasCheckedBox(cbGrade!!);

                // Confirming with no box checked behaves like clearing. It also closes the menu
                // and hides the no-results view.
                if (!hasCourse && !hasGrade) {//二者都没选 不过滤
                    filterCategory = null
                    filterGrade = null
                    tempData = null
                    filterText1!!.text = "学科"
                    filterText2!!.text = "年级"
                    mAdapter!!.setDatas(allPushData)
                    downwardTriangle!!.show()
                    upwardTriangle!!.hide()
                    filterNoData?.let { it.hideForGone() }
                    menuContainer.hide()
                } else {
                    // A filter cannot be applied before data arrives, so the selection is wiped
                    // and the user is asked to reload.
                    if (allPushData == null) {
                        reSetFilter()
                        CToast.showCustomToast(context, "请重新加载推送列表")
                        return
                    }
                    // tempData is filled before setDatas so the adapter and the empty check below
                    // both see the filtered rows.
                    filteData()//将要显示的数据放在临时变量
                    mAdapter!!.setDatas(tempData)
                    if (filterCategory != null) filterText1!!.text = filterCategory
                    else filterText1!!.text = "学科"
                    if (filterGrade != null) filterText2!!.text = filterGrade
                    else filterText2!!.text = "年级"
                    clearFilter!!.show()
                    downwardTriangle!!.hide()
                    upwardTriangle!!.hide()
                    menuContainer.hide()

                    //--- 判断筛选无数据
                    if (tempData!!.isEmpty()) {
                        filterNoData?.let { it.show() }
                    } else {
                        filterNoData?.let { it.hideForGone() }
                    }
                }
            }
            // Cancel only closes the menu. Checked boxes and the filter fields keep whatever the
            // user changed, and these are applied on the next confirm.
            R.id.cancel -> { //取消筛选，隐藏即可
                if (upwardTriangle!!.isShow()) {
                    upwardTriangle?.let { it.hide() }
                    downwardTriangle?.let { it.show() }
                }
                menuContainer.hide()
            }
        }
    }

    /**
     * Resets both labels, the filter fields and the icons to the unfiltered state, and sets
     * tempData back to null so item clicks index the full list.
     */
    private fun reSetFilter() {
        filterText1!!.text = "学科"
        filterText2!!.text = "年级"
        filterGrade = null
        filterCategory = null
        selectedCourse!!.text = ""
        selectedGrade!!.text = ""
        clearFilter?.let { it.hide() }
        downwardTriangle?.let { it.show() }
        upwardTriangle?.let { it.hide() }

        var checkCourseBox = getCheckedBox(cbCourse!!)
        var checkGradeBox = getCheckedBox(cbGrade!!)
        // Unchecking fires onCheckedChanged, which also restores the box's text colour. Only one
        // box per group can be checked, so one uncheck per group is enough.
        if (checkCourseBox != null) checkCourseBox.isChecked = false
        if (checkGradeBox != null) checkGradeBox.isChecked = false
        filterNoData?.let { it.hideForGone() }
        tempData = null
    }

    private fun getData() {
        // On S1, chapters come from getChapterList, tagged with TAG. Every other model queries the
        // shared-lesson list instead.
        if (RobotModel.S1 == RobotModel.getRobotModel(Pref.getCurrentToyidWithPid(MyApp.s_pid))) { //说明是故事机
            if (allPushData == null) {
                startLoadingView()
                MyApp.getTcpService().getChapterList(Pref.getCurrentToyidWithPid(MyApp.s_pid), TAG)
            }
        } else {
            startLoadingView()
            MyApp.getTcpService().queryShareLesson(MyApp.s_pid, pageNum, 100)
        }
    }

    /**
     * 删除语文课程
     */
    private fun deleteChinese(tempList: ArrayList<ShareLessonInfo>?) {
        // Only the M8 model drops lessons whose key1 contains "语文". Entries with an empty key1 are
        // skipped and kept.
        if (RobotModel.getRobotModel(Pref.getCurrentToyidWithPid(activity, MyApp.s_pid)) === RobotModel.M8) {
            val iterator = tempList!!.iterator()
            while (iterator.hasNext()) {
                val infoType = iterator.next()
                if (TextUtils.isEmpty(infoType.key1)) {
                    continue
                }
                if (infoType.key1.contains("语文")) {
                    // Removing through the iterator edits the list in place without a
                    // concurrent-modification error.
                    iterator.remove()
                }
            }
        }
    }

    fun onEventMainThread(event: ParentGetListCourseEvent) {
        //获取绘本课程列表
        stopLoadingView()
        Log.d(TAG, event.mDesc)
        if (!TextUtils.isEmpty(event.mDesc) && event.mTag == TAG) {
            val infos = Gson().fromJson<ArrayList<StoryMachineChapterInfo>>(event.mDesc, StoryMachineChapterInfoListType().type)
            for (info in infos) {
                // Chapters keep subject and grade in their own fields. Copying them into key1 and
                // key2 lets filteData treat both list types the same way.
                info.key1 = info.course
                info.key2 = info.grade
            }
            allPushData = infos
            mAdapter!!.setData(allPushData)
        }
    }

    fun onEventMainThread(info: ParentQueryShareLessonEvent) {
        //推送列表数据请求返回
        try {
            stopLoadingView()
            val jsonObject = JSONObject(info.mDesc)
            // A reply without a "data" array becomes an empty list rather than an error.
            val data = jsonObject.optJSONArray("data") ?: JSONArray()
            // Gson builds an ArrayList for a List target type, which is what the cast and
            // deleteChinese rely on.
            val tempList = Gson().fromJson<List<ShareLessonInfo>>(data.toString(), ShareLessonInfoListType().type) as ArrayList<ShareLessonInfo>?
            deleteChinese(tempList)

            allPushData = tempList
            mAdapter!!.setData(allPushData)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun onEventMainThread(info: ParentShareLessonEvent) {
        //推送课程或活动完成反馈
        try {
            if (fragmentIsVisible) {
                val jsonObject = JSONObject(info.mDesc)
                jsonObject.optInt("eid")
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Sends a control command for the current parent and robot. The tag is passed through with the
     * command.
     */
    private fun sendCmd(cmd: String, json: String, tag: String) {
        TcpServiceBridge.instance().sendControlCmd(MyApp.s_pid, Pref.getCurrentToyidWithPid(activity, MyApp.s_pid), cmd, json, tag)
    }

    fun onEventMainThread(event: ParentRecvControlcmdFeedbackEvent) {
        //课程推送命令反馈
        if (fragmentIsVisible) {
            // Any lesson_push reply counts as the robot answering, whatever its code, so the
            // pending timeout dialog is suppressed.
            if (event.mCmd == "lesson_push") {
                robotIsOnline = true
                // Code 0 is success: the lesson is then shared on the server with a one-element id
                // array built from pushInfo.
                if (event.mEid == 0) { //推送成功后 通知服务器分享该课程
                    if (pushInfo != null) {
                        val ids = IntArray(1)
                        ids[0] = pushInfo!!.id
                        MyApp.getTcpService().shareLesson(Pref.getCurrentToyidWithPid(MyApp.s_pid), ids)
                    }
                } else if (event.mEid == 1) {
                    // Code 1 asks before overwriting. Its OK button resends the push with
                    // requestCode 1.
                    popDialog("如果机器人已下载该课程将会被覆盖，是否推送？")
                } else if (event.mEid == 2) {
                    popDialogg("推送失败，请检查推送内容是否正确！", 2)
                } else if (event.mEid == 3) { //已推送，提示到对应学习界面查看下载状态
                    if (pushInfo != null) {
                        if (pushInfo!!.key1.contains("语文")) {
                            popDialogg("已推送，请到机器人学习语文界面查看下载状态", 3)
                        } else {
                            popDialogg("已推送，请到机器人学习英语界面查看下载状态", 3)
                        }
                    }
                } else if (event.mEid == 4) {
                    popDialogg("机器人内存空间不足，推送失败！", 4)
                }
            }
        }
    }

    /**
     * Information-only dialog: the OK and Cancel buttons are hidden. Only type 3 gets a closing
     * button; other types close by touching outside. Any exception while building or showing it is
     * swallowed, so no dialog appears.
     */
    private fun popDialogg(content: String, type: Int) {
        try {
            var rootView2 = LayoutInflater.from(activity).inflate(R.layout.view_dialog_english_lesson, null)
            (rootView2.findViewById(R.id.tv_content) as TextView).text = content
            val ok = rootView2.findViewById(R.id.btn_ok) as Button
            val cancel = rootView2.findViewById(R.id.btn_cancel) as Button
            val default_ok = rootView2.findViewById(R.id.btn_def_ok) as Button

            var dialog2: Dialog = Dialog(activity, R.style.dialog)
            dialog2.setContentView(rootView2)
            dialog2.setCanceledOnTouchOutside(true)

            dialog2.show()
            ok.hideForGone()
            cancel.hideForGone()
            if (type == 3) {
                default_ok.show()
                default_ok.setOnClickListener(CloseDialogClickListener(dialog2))
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Confirmation dialog that cannot be dismissed by touching outside, so the user must pick OK
     * or Cancel.
     */
    private fun popDialog(content: String) {
        var rootView2 = LayoutInflater.from(activity).inflate(R.layout.view_dialog_english_lesson, null)
        (rootView2.findViewById(R.id.tv_content) as TextView).text = content
        val ok = rootView2.findViewById(R.id.btn_ok) as Button
        val cancel = rootView2.findViewById(R.id.btn_cancel) as Button


        var dialog2: Dialog = Dialog(activity, R.style.dialog)
        dialog2.setContentView(rootView2)
        dialog2.setCanceledOnTouchOutside(false)

        dialog2.show()
        ok.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (pushInfo != null) { //确定后 向机器人发个推送cmd
                    // Rebuilds the push from pushInfo with requestCode 1. This resend does not arm
                    // a new timeout timer.
                    var param = TextbookPushParam()
                    param.url = pushInfo!!.url
                    param.key1 = pushInfo!!.key1
                    param.key2 = pushInfo!!.key2
                    param.requestCode = 1
                    sendCmd("lesson_push", Gson().toJson(param), "lesson_push")
                }
                dialog2.dismiss()

            }
        })
        cancel.setOnClickListener(CloseDialogClickListener(dialog2))
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Feedback handling depends on this. It is false until the host reports the fragment as
        // visible.
        fragmentIsVisible = userVisibleHint
    }

    private fun startLoadingView() {
        lineLoading?.let { it.show() }
        // Takes the animation from the image's background each time, which requires that
        // background to be an AnimationDrawable.
        loadingAnim = imgLoadingBg!!.background as AnimationDrawable
        loadingAnim?.start()
    }

    private fun stopLoadingView() {
        lineLoading?.let { it.hideForGone() }
        // Stops only an animation that startLoadingView has created. Before that it just hides the
        // loading view.
        if (loadingAnim != null) loadingAnim!!.stop()
    }

    /**
     * Implemented by the adapter caller: returnData reports the item being pushed, and returnCode
     * reports a status, where 1 means offline.
     */
    interface OnclickItemCallback {
        fun returnData(info: ShareLessonInfo)
        fun returnCode(status: Int)
    }

    /**
     * Subclassing TypeToken keeps the generic element type at runtime so Gson can build typed
     * lists despite type erasure.
     */
    private class StoryMachineChapterInfoListType : TypeToken<List<StoryMachineChapterInfo>>()

    private class ShareLessonInfoListType : TypeToken<List<ShareLessonInfo>>()

}
