/*
 * Shows the recreation page: a list whose two header views (a search bar and a keyword menu) sit
 * above rows supplied by MainTab1Adapter. Each time the fragment becomes visible it asks the TCP
 * service for recommendation data tagged with pageName. A matching ParentGetRecommendEvent is
 * parsed with Gson and handed to the adapter, which ends the loading animation started in
 * onViewCreated. Taps on rows, menu keywords and the search box are turned into Intents whose
 * extras tell GeneralFragActivity or RecreationCategoryActivityInfo what content to open. Views
 * must be bound in onCreateView, then onViewCreated, before any click or event handler can run
 * without a null-assertion failure.
 */
package com.mitenia.parentclient.fragments

import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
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
import android.widget.TextView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mitenia.parentclient.R
import com.mitenia.parentclient.activity.GeneralFragActivity
import com.mitenia.parentclient.activity.RecreationCategoryActivityInfo
import com.mitenia.parentclient.adapter.MainTab1Adapter
import com.mitenia.parentclient.base.MyApp
import com.mitenia.parentclient.base.SubscriberFragment
import com.mitenia.parentclient.entry.RecommendInfo
import com.mitenia.parentclient.util.CToast
import com.mitenia.parentclient.util.hideForGone
import com.mitenia.parentclient.util.show
import com.mitenia.parentclient.widget.ItemClick
import com.mitenia.parentclient.widget.MainPageItem
import com.mitenia.parentclient.widget.RecreationTabFunHeader
import com.mitenia.tcp.ParentGetRecommendEvent

class FragmentRecreationNew : SubscriberFragment(), View.OnClickListener {
    private var ctx: Context? = null
    /**
     * pageName is both the header title and the tag sent with getRecommendInfo and compared
     * against event.mTag, so changing it changes which events this page accepts.
     */
    private val pageName = "娱乐"
    /**
     * Extra key under which both startGeneralFragAct overloads pass the subcategory or keyword.
     */
    private val subcateClassTag = "fragmentRecreationsubcate"
    private var mListView: ListView? = null
    private var mainMenu: RecreationTabFunHeader? = null
    private var tabAdapter: MainTab1Adapter? = null
    private var learnCollectionIcon: ImageView? = null
    private var searchIcon: ImageView? = null
    private var title: TextView? = null
    private var searchCateName: TextView? = null
    private var searchView: LinearLayout? = null
    /**
     * Assigned in onViewCreated; touching it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var searchContent: EditText
    private var cancleContent: ImageView? = null
    private var cancle: TextView? = null
    private var loadingLayout: LinearLayout? = null
    private var imgLoadingBg: ImageView? = null
    /**
     * Null until showLoading runs, which is why hideLoading checks it first.
     */
    private var loadAnimation: AnimationDrawable? = null


    /**
     * Inflates the layout and binds only the menu header and loading views; the list, its headers
     * and all listeners are wired later in onViewCreated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Log.e("zx***", "on create view")
        val view = inflater!!.inflate(R.layout.recreation_fragment_new, container, false)

        ctx = context
        // ctx!! throws if the fragment has no context yet; the header built here is added to the
        // list only in onViewCreated.
        mainMenu = RecreationTabFunHeader(ctx!!)
        loadingLayout = view.findViewById(R.id.loading_layout) as LinearLayout
        imgLoadingBg = view.findViewById(R.id.loading_bg) as ImageView
        Log.e("zx***", "on create view finish")
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.e("zx***", "on view create")
        // Inflated with a null parent, so the root's layout params come from the ListView when it
        // is added as a header, not from a parent here.
        val headView = LayoutInflater.from(ctx).inflate(R.layout.search_view_head, null)  //子布局
        learnCollectionIcon = headView.findViewById(R.id.icon) as ImageView
        searchIcon = headView.findViewById(R.id.cate_search_icon) as ImageView
        title = headView.findViewById(R.id.chat_toy_name) as TextView
        searchView = headView.findViewById(R.id.search_head) as LinearLayout
        searchContent = headView.findViewById(R.id.cate_search_et) as EditText
        searchCateName = headView.findViewById(R.id.cate_name) as TextView   //分类名称 TextView
        cancleContent = headView.findViewById(R.id.cate_search_cancle_et) as ImageView
        cancle = headView.findViewById(R.id.search) as TextView


        learnCollectionIcon?.show()

        //点击事件
        learnCollectionIcon!!.setOnClickListener(this)
        title!!.text = pageName
        searchIcon!!.setOnClickListener(this)
        cancleContent!!.setOnClickListener(this)
        cancle!!.setOnClickListener(this)


        //搜索按钮的点击事件
        searchContent.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    ((activity!!.getSystemService(Context.INPUT_METHOD_SERVICE)) as InputMethodManager).hideSoftInputFromWindow(v.windowToken, 0)
                    val s = searchContent.text.toString().trim()
                    if ("" == s) {
                        CToast.showCustomToast(context, "搜索内容不能为空")
                        return true
                    }
                    // Passes the trimmed query under "keywords", with the "search" key mapped to
                    // the SEARCH type.
                    startGeneralFragActivity("search", GeneralFragActivity.SEARCH, s, true)
                    return true
                }
                return false
            }
        })

        mListView = view.findViewById(R.id.listView) as ListView
        // Header order matters: the search head is added first, so it sits above the menu header.
        mListView!!.addHeaderView(headView)
        mListView!!.addHeaderView(mainMenu)
        tabAdapter = MainTab1Adapter(this)
        mListView!!.adapter = tabAdapter


        // canClick runs first, so repeated taps within 500 ms are dropped. For audio rows, the
        // left, centre and right images map to items 0, 1 and 2. items!! throws if the adapter
        // returns null, and indexing throws if the row holds fewer items than the tapped slot.
        tabAdapter!!.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                if (!canClick()) return
                val format = tabAdapter!!.getFormat(position)
                val subcate = tabAdapter!!.getSubCate(position)
                val items: MutableList<RecommendInfo.SubInfo>? = tabAdapter!!.getItems(position)
                if ("音频" == format) {
                    if (MainPageItem.LEFT_IMG_ID == view.id) {
                        val intent = Intent(context, RecreationCategoryActivityInfo::class.java)
                        intent.putExtra("title", items!![0].name)
                        intent.putExtra("mid", items!![0].mid)
                        intent.putExtra("picurl", items!![0].picurl)
                        startActivity(intent)
                    }
                    else if ( MainPageItem.CENTER_IMG_ID == view.id) {
                        val intent = Intent(context, RecreationCategoryActivityInfo::class.java)
                        intent.putExtra("title", items!![1].name)
                        intent.putExtra("mid", items!![1].mid)
                        intent.putExtra("picurl", items!![1].picurl)
                        startActivity(intent)
                    }
                    else if ( MainPageItem.RIGHT_IMG_ID == view.id) {
                        val intent = Intent(context, RecreationCategoryActivityInfo::class.java)
                        intent.putExtra("title", items!![2].name)
                        intent.putExtra("mid", items!![2].mid)
                        intent.putExtra("picurl", items!![2].picurl)
                        startActivity(intent)
                    }
                    else if ( MainPageItem.MORE_TEXT_ID == view.id) {
                        // For the audio "more" link, position 0 sends "*" as the subcategory
                        // instead of the row's own subcate.
                        if(position == 0){
                            startGeneralFragAct("babylovesong", GeneralFragActivity.RECREATION_BabyLoveSong, true, "*")
                        }else{
                            startGeneralFragAct("babylovesong", GeneralFragActivity.RECREATION_BabyLoveSong, true, subcate)
                        }
                    }
                }
                else  if ("视频" == format){
                    if (MainPageItem.LEFT_IMG_ID == view.id) {
                        val playUrl = items!![0].url
                        startGeneralFragAct("childcarton", GeneralFragActivity.RECREATION_ChildCarton, true, subcate,playUrl)
                    }
                    else if ( MainPageItem.CENTER_IMG_ID == view.id) {
                        val playUrl = items!![1].url
                        startGeneralFragAct("childcarton", GeneralFragActivity.RECREATION_ChildCarton, true, subcate,playUrl)
                    }
                    else if ( MainPageItem.RIGHT_IMG_ID == view.id) {
                        val playUrl = items!![2].url
                        startGeneralFragAct("childcarton", GeneralFragActivity.RECREATION_ChildCarton, true, subcate,playUrl)
                    }
                    else if ( MainPageItem.MORE_TEXT_ID == view.id) {
                        startGeneralFragAct("childcarton", GeneralFragActivity.RECREATION_ChildCarton, true, subcate)
                    }
                }
            }
        })

        // Maps menu keywords to one of two GeneralFragActivity types. Most send the keyword
        // unchanged, but "小破孩禁毒" becomes "小破孩禁毒科普" and "英语儿歌" becomes "英文儿歌". Null or unlisted
        // keywords start nothing.
        mainMenu!!.setItemClick(object : ItemClick {
            override fun itemClick(keyWords: String?) {
                if (keyWords == null) return
                when (keyWords){
                    "儿歌动画" -> {
                        startGeneralFragAct("childcarton", GeneralFragActivity.RECREATION_ChildCarton, true, keyWords)
                    }
                    "故事动画" ->{
                        startGeneralFragAct("childcarton", GeneralFragActivity.RECREATION_ChildCarton, true,keyWords)
                    }
                    "小破孩禁毒" ->{
                        startGeneralFragAct("childcarton", GeneralFragActivity.RECREATION_ChildCarton, true,"小破孩禁毒科普")
                    }
                    "阿U学科学" -> {
                        startGeneralFragAct("childcarton", GeneralFragActivity.RECREATION_ChildCarton, true,keyWords)
                    }
                    "可可小爱" ->{
                        startGeneralFragAct("childcarton", GeneralFragActivity.RECREATION_ChildCarton, true,keyWords)
                    }
                    "乐乐熊学科学" ->{
                        startGeneralFragAct("childcarton", GeneralFragActivity.RECREATION_ChildCarton, true,keyWords)
                    }
                    "儿童安全" ->{
                        startGeneralFragAct("childcarton", GeneralFragActivity.RECREATION_ChildCarton, true,keyWords)
                    }
                    "启蒙国学" ->{
                        startGeneralFragAct("babylovesong", GeneralFragActivity.RECREATION_BabyLoveSong, true,keyWords)
                    }
                    "故事王国" ->{
                        startGeneralFragAct("babylovesong", GeneralFragActivity.RECREATION_BabyLoveSong, true,keyWords)
                    }
                    "小樱桃读科学" ->{
                        startGeneralFragAct("childcarton", GeneralFragActivity.RECREATION_ChildCarton, true,keyWords)
                    }
                    "熊小米读科学" ->{
                        startGeneralFragAct("childcarton", GeneralFragActivity.RECREATION_ChildCarton, true,keyWords)
                    }
                    "鹿精灵" ->{
                        startGeneralFragAct("childcarton", GeneralFragActivity.RECREATION_ChildCarton, true,keyWords)
                    }
                    "赛老师系列" ->{
                        startGeneralFragAct("childcarton", GeneralFragActivity.RECREATION_ChildCarton, true,keyWords)
                    }
                    "中华成语" ->{
                        startGeneralFragAct("childcarton", GeneralFragActivity.RECREATION_ChildCarton, true,keyWords)
                    }
                    "宝宝爱童谣" ->{
                        startGeneralFragAct("babylovesong", GeneralFragActivity.RECREATION_BabyLoveSong, true,keyWords)
                    }
                    "轻松学英语" ->{
                        startGeneralFragAct("babylovesong", GeneralFragActivity.RECREATION_BabyLoveSong, true,keyWords)
                    }
                    "英语故事" ->{
                        startGeneralFragAct("babylovesong", GeneralFragActivity.RECREATION_BabyLoveSong, true,keyWords)
                    }
                    "幼儿教育" ->{
                        // This literal equals the matched keyword, so the result matches passing
                        // keyWords.
                        startGeneralFragAct("babylovesong", GeneralFragActivity.RECREATION_BabyLoveSong, true,"幼儿教育")
                    }
                    "手工折纸" ->{
                        startGeneralFragAct("childcarton", GeneralFragActivity.RECREATION_ChildCarton, true,keyWords)
                    }
                    "英语儿歌" ->{
                        startGeneralFragAct("babylovesong", GeneralFragActivity.RECREATION_BabyLoveSong, true,"英文儿歌")
                    }
                    "蓝迪安全教育" ->{
                        startGeneralFragAct("childcarton", GeneralFragActivity.RECREATION_ChildCarton, true,keyWords)
                    }
                    "蓝迪科学认知" ->{
                        startGeneralFragAct("childcarton", GeneralFragActivity.RECREATION_ChildCarton, true,keyWords)
                    }
                    "十万个为什么" ->{
                        startGeneralFragAct("childcarton", GeneralFragActivity.RECREATION_ChildCarton, true,keyWords)
                    }
                    "连载故事" -> {
                        startGeneralFragAct("babylovesong", GeneralFragActivity.RECREATION_BabyLoveSong, true,keyWords)
                    }
                    "情景英语" ->{
                        startGeneralFragAct("childcarton", GeneralFragActivity.RECREATION_ChildCarton, true,keyWords)
                    }
                    "诗词吟诵" ->{
                        startGeneralFragAct("childcarton", GeneralFragActivity.RECREATION_ChildCarton, true,keyWords)
                    }
                    "轻音乐" ->{
                        startGeneralFragAct("babylovesong", GeneralFragActivity.RECREATION_BabyLoveSong, true,keyWords)
                    }
                }
            }
        })
        // The animation keeps running until onEventMainThread accepts an event for this page.
        showLoading()
    }


    /**
     * Sends the type under the given key, plus the query and status-bar flag; the public
     * two-argument overload below sends neither of the latter.
     */
    private fun startGeneralFragActivity(search: String, type: Int, keyWords: String, status: Boolean) {
        val intent = Intent(context, GeneralFragActivity::class.java)
        intent.putExtra(search, type)
        intent.putExtra("keywords", keyWords)
        intent.putExtra("needStatusBarTint", status)
        startActivity(intent)
    }

    /**
     * The cast requires the loading_bg view's background to be an AnimationDrawable.
     * imgLoadingBg!! requires onCreateView to have run.
     */
    fun showLoading() {
        loadingLayout?.show()
        loadAnimation = imgLoadingBg!!.background as AnimationDrawable
        loadAnimation!!.start()
    }

    /**
     * The null check lets this run before showLoading without throwing; the layout is set to GONE,
     * not just hidden.
     */
    fun hideLoading() {
        loadingLayout?.hideForGone()
        if (null != loadAnimation) {
            loadAnimation!!.stop()
        }
    }

    /**
     * Time of the last accepted click; starting at 0 means the first click always passes.
     */
    private var time: Long = 0

    /**
     * Rejected clicks do not reset the timer. Example: a tap at t=1000 is accepted; t=1300 is
     * rejected (300 ≤ 500); t=1600 is accepted (600 > 500, measured from 1000).
     */
    private fun canClick(): Boolean {
        if (System.currentTimeMillis() - time > 500) {
            time = System.currentTimeMillis()
            return true
        } else {
            return false
        }

    }



    /**
     * Each switch to visible sends a new request tagged with pageName; the loading view is not
     * re-shown, so a later reply just replaces the adapter data.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            MyApp.getTcpService().getRecommendInfo(pageName)
        }
    }


    /**
     * Uses the activity as the Intent context; typeName is the extra key and type its int value,
     * so the receiver reads whichever key is set.
     */
    fun startGeneralFragAct(typeName: String, type: Int, booStatus: Boolean, subcate: String) {
        val intent = Intent(activity, GeneralFragActivity::class.java)
        intent.putExtra(typeName, type)
        intent.putExtra("needStatusBarTint", booStatus)
        intent.putExtra(subcateClassTag, subcate)
        startActivity(intent)
    }

    /**
     * Same as the four-argument overload, plus the video url under "playurl".
     */
    fun startGeneralFragAct(typeName: String, type: Int, booStatus: Boolean, subcate: String, url: String) {
        val intent = Intent(activity, GeneralFragActivity::class.java)
        intent.putExtra(typeName, type)
        intent.putExtra("needStatusBarTint", booStatus)
        intent.putExtra(subcateClassTag, subcate)
        intent.putExtra("playurl", url)
        startActivity(intent)
    }




    /**
     * Skips events whose mDesc is empty or whose mTag differs from pageName; pageName.equals
     * returns false for a null tag. Otherwise it hides loading and parses mDesc as a JSON array of
     * RecommendInfo for the adapter. Malformed JSON makes Gson throw, and tabAdapter!! requires
     * onViewCreated to have run.
     */
    fun onEventMainThread(event: ParentGetRecommendEvent) {
        Log.e("FragmentRecreationNew", "获得娱乐推荐信息 " + event.mDesc)
        if(!TextUtils.isEmpty(event.mDesc) && pageName.equals(event.mTag)){
            hideLoading()
            val gson = Gson()
            val recommendList : MutableList<RecommendInfo>  = gson.fromJson(event.mDesc, RecommendInfoListType().type)
            tabAdapter!!.setPageData(recommendList)
        }
    }

    /**
     * The search icon hides the title and shows the search bar. The clear icon only empties the
     * text. The "search" view closes the bar, hides the keyboard and brings the title back.
     * searchCateName is hidden on opening and is not shown again here.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.icon -> {  //收藏点击事件
                startGeneralFragActivity("collection", GeneralFragActivity.COLLECTION_FRAG)
            }
            R.id.cate_search_icon -> {//搜索点击事件
                title?.hideForGone()
                searchIcon?.hideForGone()
                searchView?.show()
                searchCateName?.hideForGone()
            }
            R.id.cate_search_cancle_et -> {   //取消
                searchContent.setText("")
            }
            R.id.search -> {//取消+
                ((context!!.getSystemService(Context.INPUT_METHOD_SERVICE)) as InputMethodManager).hideSoftInputFromWindow(v.windowToken, 0)
                searchContent.setText("")
                searchView?.hideForGone()
                searchIcon?.show()
                title?.show()
            }
        }

    }

    /**
     * Only the key/type extra is set: no keywords and no needStatusBarTint flag.
     */
    fun startGeneralFragActivity(key: String, extraValue: Int) {
        val intent = Intent(context, GeneralFragActivity::class.java)
        intent.putExtra(key, extraValue)
        startActivity(intent)
    }

    /**
     * Captures the generic element type so Gson builds RecommendInfo objects rather than untyped
     * maps.
     */
    private class RecommendInfoListType : TypeToken<List<RecommendInfo>>()
}
