/*
 * Hosts one content fragment chosen from the launching intent, and keeps a cached play permission
 * in step with the server. onCreate reads the string extras into fields. getType picks a numeric
 * screen code from whichever category extra is present, and initView builds the matching fragment
 * from those fields and adds it to the content frame. While the screen is started, it listens on
 * EventBus for the parent-list reply it requested and copies the current parent's play right into
 * TempCache.
 */
package com.mitenia.parentclient.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.widget.RelativeLayout

import com.mitenia.logagent.LogAgent
import com.mitenia.parentclient.R
import com.mitenia.parentclient.base.MyApp
import com.mitenia.parentclient.entry.ParentInfo
import com.mitenia.parentclient.fragments.BabyLoveSongFragment
import com.mitenia.parentclient.fragments.ChildCartonFragment
import com.mitenia.parentclient.fragments.SearchFragment
import com.mitenia.parentclient.util.Pref
import com.mitenia.parentclient.util.StatusBarUtil
import com.mitenia.parentclient.util.TempCache
import com.mitenia.tcp.ParentGetParentsListEvent

import de.greenrobot.event.EventBus

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class GeneralFragActivity : AppCompatActivity() {
    /**
     * Only the search screen uses this, and without it no search fragment is created.
     */
    private var keywords: String? = null
    private var tempFragment: Fragment? = null
    /**
     * Sub-category handed to the chosen fragment. When several of these extras are present the
     * later check wins, so main overrides recreation, which overrides learn.
     */
    private var intentSubcate: String? = null
    /**
     * Stays empty unless a playurl extra arrives, and the cartoon screen picks its factory by
     * whether it is still empty.
     */
    private var url = ""
    private var recommendFormat: String? = null
    /**
     * Keeps the last value getType assigned. It is zero, which matches no screen code, when no
     * category extra is present.
     */
    private var type: Int = 0
    private var needStatusBarTint = false
    private var top_search: RelativeLayout? = null

    /**
     * Sent with the parent-list request and required on the reply, so replies requested by other
     * screens are ignored.
     */
    private val parentListTag = "GeneralFragActivity"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_collection)
        val intent = intent
        if (intent.hasExtra("needStatusBarTint")) {
            needStatusBarTint = intent.getBooleanExtra("needStatusBarTint", false)
        }
        if (intent.hasExtra("fragmentLearnsubcate")) {
            intentSubcate = intent.getStringExtra("fragmentLearnsubcate")
        }
        if (intent.hasExtra("fragmentRecreationsubcate")) {
            intentSubcate = intent.getStringExtra("fragmentRecreationsubcate")
        }
        if (intent.hasExtra("fragmentMainsubcate")) {
            intentSubcate = intent.getStringExtra("fragmentMainsubcate")
        }
        if (intent.hasExtra("playurl")) {
            url = intent.getStringExtra("playurl")
        }
        if (intent.hasExtra("playformat")) {
            recommendFormat = intent.getStringExtra("playformat")
        }
        if (intent.hasExtra("keywords")) {
            keywords = intent.getStringExtra("keywords")
        }

        // Must run after the extras above are read, since initView passes those fields into the
        // fragment factories.
        val tempType = getType(intent)

        if (savedInstanceState == null) {
            initView(tempType)
        }
        // Both branches pass white and 255. Only the boolean follows the extra.
        if (needStatusBarTint) {  //设置statusbar颜色
            StatusBarUtil.darkMode(this, true, Color.WHITE, 255)
        } else {
            StatusBarUtil.darkMode(this, false, Color.WHITE, 255)
        }
    }

    /**
     * Each category extra carries the screen code as its int value. The extras are checked in a
     * fixed order and the last one present wins, so an intent with both collection=1 and search=9
     * yields 9. A present key whose value is not an int gives 0.
     */
    fun getType(intent: Intent): Int {
        // Repeats the read done in onCreate, so calling this alone with a new intent also updates
        // the flag.
        if (intent.hasExtra("needStatusBarTint")) {
            needStatusBarTint = intent.getBooleanExtra("needStatusBarTint", false)
        }
        if (intent.hasExtra("collection")) {
            type = intent.getIntExtra("collection",0)
        }
        if (intent.hasExtra("EnlightenmentKnowledge")) {
            type = intent.getIntExtra("EnlightenmentKnowledge",0)
        }
        if (intent.hasExtra("primaryschoolcourse")) {
            type = intent.getIntExtra("primaryschoolcourse", 0)
        }
        if (intent.hasExtra("eqtraining")) {
            type = intent.getIntExtra("eqtraining", 0)
        }
        if (intent.hasExtra("popularpopstar")) {
            type = intent.getIntExtra("popularpopstar",0)
        }
        if (intent.hasExtra("presessioncourse")) {
            type = intent.getIntExtra("presessioncourse",0)
        }
        if (intent.hasExtra("babylovesong")) {
            type = intent.getIntExtra("babylovesong", 0)
        }
        if (intent.hasExtra("childcarton")) {
            type = intent.getIntExtra("childcarton", 0)
        }
        if (intent.hasExtra("search")) {
            type = intent.getIntExtra("search",0)
        }

        return type
    }



    /**
     * Screen codes compared against getType's result in initView. They must equal the int values
     * senders put in the category extras.
     */
    companion object {

        val COLLECTION_FRAG=1               //收藏
        val ENLIGHTENMENTKNOWLEDGE=2        //启蒙知识
        val PRIMARYSCHOOLCOURSE=3           //小学课程
        val EQTRAINING=4                    //EQ训练
        val POPULARPOPSTAR=5                //流行明星
        val PRESESSIONCOURSE=6              //入学准备课

        val RECREATION_BabyLoveSong=7       //宝贝爱听歌
        val RECREATION_ChildCarton=8        //儿童卡通

        val SEARCH=9                        //搜索


        /**
         * Shared by every instance and reloaded from resources on each initView call. Indices 0 to
         * 4 serve the collection, enlightenment, EQ, pop star and presession screens in that
         * order.
         */
        lateinit var adapterType: Array<String>

    }

    /**
     * For example, babylovesong=7 gives a BabyLoveSongFragment with the sub-category. A code
     * outside 1 to 9 leaves tempFragment as it was, so on a fresh screen nothing is added.
     */
    fun initView(type:Int){
        adapterType = resources.getStringArray(R.array.genneral_frag_adapter_type)//各种 启蒙 小学 训练 入学 专题的 主题
        if (type == COLLECTION_FRAG) {//收藏
            tempFragment = LearnKnowledgeFragment.newInstance(R.drawable.pink_background, 
                    resources.getStringArray(R.array.collection_tab_title), adapterType[0], intentSubcate, url, recommendFormat)
        } else if (type == ENLIGHTENMENTKNOWLEDGE) {
            tempFragment = LearnKnowledgeFragment.newInstance(R.drawable.enlightenment_knowledge_topbg, 
                    resources.getStringArray(R.array.enlightenment_knowledge_tab_title), adapterType[1], intentSubcate, url, recommendFormat)
        }else if (type == PRIMARYSCHOOLCOURSE) {//小学课程
            // The primary school screen takes none of the intent fields.
            tempFragment = CustomMaterailFragment()
        } else if (type == EQTRAINING) {//EQ训练
            tempFragment = LearnKnowledgeFragment.newInstance(R.drawable.eqtraining_topbg, 
                    resources.getStringArray(R.array.eq_training_tab_title), adapterType[2], intentSubcate, url, recommendFormat)
        } else if (type == POPULARPOPSTAR) {//流行明星
            tempFragment = LearnKnowledgeFragment.newInstance(R.drawable.popularpopstar_topbg,
                    resources.getStringArray(R.array.popular_popstar_tab_title), adapterType[3], intentSubcate, url, recommendFormat)
        } else if (type == PRESESSIONCOURSE) {////入学准备课
            tempFragment = LearnKnowledgeFragment.newInstance(R.drawable.presession_topbg, 
                    resources.getStringArray(R.array.presession_course_tab_title), adapterType[4], intentSubcate, url,recommendFormat)
        } else if (type == RECREATION_BabyLoveSong) {//宝贝爱听歌
            tempFragment = BabyLoveSongFragment.newInstance(intentSubcate)
        } else if (type == RECREATION_ChildCarton) {//儿童卡通
            // An empty url, the default, uses the one-argument factory, and any other value is
            // forwarded for playback.
            tempFragment = if ("" == url) ChildCartonFragment.newInstance(intentSubcate) else ChildCartonFragment.newInstance(intentSubcate, url)
        } else if (type == SEARCH) {////搜索
            // With no keywords extra the search screen shows no fragment.
            if (keywords != null) {
                tempFragment = SearchFragment.newInstance(keywords!!)
            }
        }

        if (tempFragment != null) {// 向Activity添加一个fragment
            addFragment(tempFragment!!)
        }
    }

    /**
     * Adds rather than replaces, so each call puts another fragment into content_frame. commit
     * schedules the transaction instead of running it at once.
     */
    fun addFragment(fragment: Fragment) {
        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
        transaction.add(R.id.content_frame, fragment)
        transaction.commit()
    }


    override fun onStart() {
        super.onStart()
        // Registers with priority 2 before the request goes out, so a reply posted after it
        // reaches this handler. The matching unregister is in onStop.
        EventBus.getDefault().register(this,2)
        //获取家长者权限
        MyApp.getTcpService().getParentsList(Pref.getCurrentToyidWithPid(MyApp.s_pid), parentListTag)
    }

    override fun onResume() {
        super.onResume()
        LogAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        LogAgent.onPause(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        top_search = null
    }


    /**
     * EventBus calls this on the main thread while the screen is registered. A reply that parses
     * as an object holding an integer eid is an error code and is dropped. Anything else,
     * including an object without eid, falls through to array parsing.
     */
    fun onEventMainThread(e: ParentGetParentsListEvent) {
        if (TextUtils.isEmpty(e.mDesc) || !parentListTag.equals(e.mTag)) {
            return
        }
        try {//这个是错误返回值,不是家长列表
            val obj = JSONObject(e.mDesc)
            obj.getInt("eid")

        } catch (e1: JSONException) {
            val arr: JSONArray
            try {
                // For example, [{"pid":5,"rights":{"play":false}}] with MyApp.s_pid equal to 5
                // sets TempCache.s_play to false. Entries for other pids, or rights without play,
                // leave it unchanged.
                arr = JSONArray(e.mDesc)
                val nCount = arr.length()
                //遍历json 取出新的家长权限
                for (i in 0..nCount - 1) {
                    val obj = arr.getJSONObject(i)
                    val mParentInfo = ParentInfo()
                    mParentInfo.pid = obj.getInt("pid")
                    val rightObj = obj.getJSONObject("rights")
                    if (mParentInfo.pid == MyApp.s_pid ) {
                        if(rightObj.has("play")) {
                            TempCache.s_play = rightObj.getBoolean("play")
                        }
                    }
                }

            } catch (e2: JSONException) {
                // A reply that is not an array, or an entry missing pid or rights, stops the loop
                // at that point, and updates already made stay in place.
                e2.printStackTrace()
            }
        }
    }


}
