/*
 * Shows one tab's paged list of media or play menus, chosen by the "typefrag" and "pageposition"
 * arguments that newInstance stores. onStart shows a loading animation, registers with EventBus
 * and sends a first request through MyApp's TCP service. Replies arrive as events on the main
 * thread, and each onEventMainThread handler compares the event's mTag with the tab's subcategory
 * string, so only the matching tab builds its adapter. Load-more requests reuse that tag plus
 * "nextpage", and startSearch uses "research", which lets handlers tell a first page, a next page
 * and a new search apart. onStop unregisters from the bus.
 */
package com.mitenia.parentclient.fragments

import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mitenia.parentclient.R
import com.mitenia.parentclient.activity.RecreationCategoryActivityInfo
import com.mitenia.parentclient.adapter.GenneralAdapter
import com.mitenia.parentclient.adapter.RecycleListAdapter
import com.mitenia.parentclient.adapter.base.XBaseAdapter
import com.mitenia.parentclient.adapter.base.XViewHolder
import com.mitenia.parentclient.base.MyApp
import com.mitenia.parentclient.entry.DemandMedia
import com.mitenia.parentclient.entry.PlayMenuContentInfo
import com.mitenia.parentclient.entry.PlayMenuListInfo
import com.mitenia.parentclient.util.CToast
import com.mitenia.parentclient.util.L
import com.mitenia.parentclient.util.Utils
import com.mitenia.parentclient.util.hideForGone
import com.mitenia.parentclient.util.show
import com.mitenia.parentclient.widget.EndLessOnScrollListener
import com.mitenia.tcp.ParentGetFavouriteMediaEvent
import com.mitenia.tcp.ParentGetSearchMediaEvent
import com.mitenia.tcp.ParentPlayMenuContentEvent
import com.mitenia.tcp.ParentPlayMenuListEvent
import com.mitenia.tcp.ParentSendControlcmdEvent
import com.mitenia.tcp.ParentSendFavouriteClickEvent

import de.greenrobot.event.EventBus

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class RecycleListFragment : Fragment() {
    private var recyclerView: RecyclerView? = null
    private var loadingLayout: LinearLayout? = null
    private var imgLoadingBg: ImageView? = null
    private var empty: ImageView? = null
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Each tab array holds subcategory strings indexed by pagePos. It stays null unless onStart
     * picked that type, so the load-more listener and the handlers use non-null to tell which type
     * this fragment serves.
     */
    private var enlightenmentTab: Array<String>? = null
    private var collectionSongList: Array<String>? = null
    private var eqTrainTab: Array<String>? = null
    private var popularPopstarTab: Array<String>? = null
    private var searchList: Array<String>? = null
    private var listItemListener: RecycleListItemListener? = null
    private var type: String? = null
    private var list: List<String>? = null
    /**
     * Read from arguments in onStart, so it is 0 until onStart has run.
     */
    private var pagePos: Int = 0
    /**
     * Set from the page field of next-page play-menu replies; in this class it only feeds log
     * lines.
     */
    private var currentPage = 1
    private var isLastPage = false

    /**
     * Used for search results, play-menu content and 音频 favourites. cartonAdapter holds 视频
     * favourites and collectionSongAdapter holds play-menu lists, so favourite and refresh code
     * must check which of them is set.
     */
    private var adapter: RecycleListAdapter? = null
    private var songAdapter: GenneralAdapter? = null
    private var collectionSongAdapter: GenneralAdapter? = null
    private var cartonAdapter: ChildCartonFragment.MyAdapter? = null
    private var loadAnimation: AnimationDrawable? = null
    private var intentSubcate: String? = null
    private var keywords: String? = null
    private var playurl: String? = null
    /**
     * Set to true on every item click, just before the clicked adapter redraws.
     */
    var isShowPlayFrameAnim: Boolean = false
    companion object {
        /**
         * Stores the keys that onStart reads back. The type must match one of onStart's five
         * branches, or no request is sent and the loading view stays up. For example,
         * newInstance(2, "collection") asks for play menus under collectionSongList[2].
         */
        fun newInstance(pagePos: Int, type: String): RecycleListFragment {
            val recycleListFragment = RecycleListFragment()
            val args = Bundle()
            args.putString("typefrag", type)
            args.putInt("pageposition", pagePos)
            recycleListFragment.arguments = args
            return recycleListFragment
        }

        /**
         * Adds "keywords", which only the "search" type uses; for the other overload, keywords
         * reads back as null.
         */
        fun newInstance(pagePos: Int, type: String, keywords: String): RecycleListFragment {
            val recycleListFragment = RecycleListFragment()
            val args = Bundle()
            args.putString("typefrag", type)
            args.putInt("pageposition", pagePos)
            args.putString("keywords", keywords)
            recycleListFragment.arguments = args
            return recycleListFragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_collection_recycle, null, false)
        // These views are cached for later callbacks. The RecyclerView gets its layout manager in
        // onStart, not here.
        recyclerView = view.findViewById<View>(R.id.recyclerView) as RecyclerView
        loadingLayout = view.findViewById<View>(R.id.line_loading) as LinearLayout
        imgLoadingBg = view.findViewById<View>(R.id.img_loading_bg) as ImageView
        empty = view.findViewById<View>(R.id.no_data_empty) as ImageView

        // Draws the recycleview_divider drawable between vertical rows.
        val dividerItemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        dividerItemDecoration.setDrawable(resources.getDrawable(R.drawable.recycleview_divider))
        recyclerView!!.addItemDecoration(dividerItemDecoration)
        return view
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
    }

    /**
     * Runs on every start, so the first request and the load-more listener are redone each time
     * the fragment returns from being stopped.
     */
    override fun onStart() {
        super.onStart()
        showLoading()
        // In this EventBus the second argument is the subscriber priority.
        EventBus.getDefault().register(this, 2)

        // Requires arguments, so the fragment must be built through newInstance.
        pagePos = arguments!!.getInt("pageposition")
        type = arguments!!.getString("typefrag")
        keywords = arguments!!.getString("keywords")

        // Position 2 of collection and search asks for play menus, whose replies come as
        // ParentPlayMenuListEvent. Other positions ask for media and pass the subcategory as the
        // tag, so the reply tag equals the array entry at pagePos.
        when (type) {
            "collection" -> {
                collectionSongList = Utils.getStringArray(context, R.array.collection_tab_subcate)
                if (pagePos == 2) {
                    MyApp.getTcpService().getPlayMenuList("?", collectionSongList!![pagePos])
                } else
                    MyApp.getTcpService().getFavouriteMedia(MyApp.s_pid, 1, 20, collectionSongList!![pagePos], collectionSongList!![pagePos])
            }
            "enlightenmentknowledge" -> {
                // The content handler expects the reply tag for this first page to equal the
                // subcategory string.
                enlightenmentTab = resources.getStringArray(R.array.enlightenment_knowledge_tab_subcate)
                requestData(enlightenmentTab!![pagePos])
            }
            "search" -> {
                searchList = Utils.getStringArray(context, R.array.search_tab_subcate)
                if (pagePos == 2) {
                    MyApp.getTcpService().getPlayMenuSearchList(keywords, searchList!![pagePos])
                } else
                    MyApp.getTcpService().getSearchMediaWithFormat(1, keywords, "全部", "", 20, searchList!![pagePos], searchList!![pagePos])
            }
            "popularpopstar" -> {
                popularPopstarTab = Utils.getStringArray(context, R.array.popular_popstar_tab_subcate)
                requestData(popularPopstarTab!![pagePos])
            }
            "eqtraining" -> {
                eqTrainTab = resources.getStringArray(R.array.eq_training_tab_subcate)
                requestData(eqTrainTab!![pagePos])
            }
        }

        // A new manager is made on each start. The handlers build their scroll listeners from this
        // field, so those listeners depend on onStart having run first.
        layoutManager = LinearLayoutManager(context)
        recyclerView!!.layoutManager = layoutManager

        // Clearing first keeps a single load-more listener after repeated starts. For collection
        // and search all three arrays checked below are null, so this listener does nothing until
        // a handler replaces it.
        recyclerView!!.clearOnScrollListeners()
        recyclerView!!.addOnScrollListener(object : EndLessOnScrollListener(layoutManager) {
            public override fun onLoadMore(currentPage: Int) {
                Log.d("zx", "current page" + currentPage)
                if (enlightenmentTab != null)
                    // The content handler only appends replies tagged with the subcategory plus
                    // "nextpage".
                    MyApp.getTcpService().getNextPlayMenuContent(enlightenmentTab!![pagePos], currentPage)
                if (eqTrainTab != null)
                    MyApp.getTcpService().getNextPlayMenuContent(eqTrainTab!![pagePos], currentPage)
                if (popularPopstarTab != null)
                    MyApp.getTcpService().getNextPlayMenuContent(popularPopstarTab!![pagePos], currentPage)
            }
        })
    }

    fun setRecycleListItemListener(listener: RecycleListItemListener) {
        listItemListener = listener
    }

    /**
     * Always asks for page 1; later pages go through getNextPlayMenuContent.
     */
    fun requestData(subcate: String) {
        MyApp.getTcpService().getPlayMenuContent(subcate,1)
    }

    override fun onStop() {
        super.onStop()
        // Pairs with register in onStart, so replies that arrive while the fragment is stopped do
        // not reach it.
        EventBus.getDefault().unregister(this)
    }

    @Throws(JSONException::class)
    fun onEventMainThread(event: ParentGetSearchMediaEvent) {
        Log.d("zx", "search  " + event.mDesc)
        // hideLoading runs for any tagged reply with a body, even one meant for another tab.
        if (event.mTag != null && !TextUtils.isEmpty(event.mDesc)) {
            hideLoading()
            if (searchList != null && searchList!![pagePos] == event.mTag) {
                // The body is a JSON object whose "data" array Gson turns into DemandMedia through
                // the type token.
                val dataArr: JSONArray = JSONObject(event.mDesc).getJSONArray("data")
                val million = Gson().fromJson<List<DemandMedia>>(dataArr.toString(), DemandMediaListType().type)

                if (million.isEmpty()) empty?.show()
                else empty?.hideForGone()

                // A new adapter is built for each first page. The click listener reads the adapter
                // field when clicked, so it always uses the current adapter.
                adapter = RecycleListAdapter(context!!, million)
                adapter?.setItemClickListener(object : XBaseAdapter.ItemClickListener {
                    override fun onItemClick(v: View, holder: XViewHolder) {
                        if (listItemListener != null) {
                            listItemListener!!.onItemClick(v, adapter!!.getData(holder.layoutPosition))
                            isShowPlayFrameAnim = true
                            adapter!!.notifyDataSetChanged()
                        }
                    }
                })
                recyclerView!!.adapter = adapter
                // Swaps in a search-specific load-more listener. The first page asks for 20 items
                // and later pages for 10, with the "nextpage" tag suffix.
                recyclerView!!.clearOnScrollListeners()
                recyclerView!!.addOnScrollListener(object : EndLessOnScrollListener(layoutManager) {
                    public override fun onLoadMore(currentPage: Int) {
                        MyApp.getTcpService().getSearchMediaWithFormat(currentPage, keywords, "全部",
                                "", 10, searchList!![pagePos], searchList!![pagePos] + "nextpage")
                    }
                })
            }
            // Relies on the first-page branch having built adapter. An empty page marks the
            // adapter's last page, and the empty list is still passed to addData.
            if (searchList != null && searchList!![pagePos] + "nextpage" == event.mTag) {
                val dataArr = JSONObject(event.mDesc).getJSONArray("data")
                val million = Gson().fromJson<List<DemandMedia>>(dataArr.toString(), DemandMediaListType().type)
                if (million.isEmpty()) {
                    //no more data
                    adapter!!.setLastPage(true)
                    Log.d("zx", "setlast page pop" + currentPage)
                }
                adapter!!.addData(million)
            }
            // A reply to startSearch replaces the existing adapter's data; the empty image is not
            // updated here.
            if (searchList != null && searchList!![pagePos] + "research" == event.mTag) {
                val dataArr = JSONObject(event.mDesc).getJSONArray("data")
                val million = Gson().fromJson<List<DemandMedia>>(dataArr.toString(), DemandMediaListType().type)
                adapter!!.setData(million)
            }
        }
    }

    fun onEventMainThread(event: ParentPlayMenuContentEvent) {
        Log.d("zx", "collection recycle frag tag" + event.mTag + " msg " + event.mDesc)
        if (event.mTag != null && !TextUtils.isEmpty(event.mDesc)) {
            hideLoading()
            // Safe calls let null tab arrays fail the match instead of throwing. The body here is
            // parsed directly as PlayMenuContentInfo, not through a "data" array.
            if (enlightenmentTab?.get(pagePos) == event.mTag || eqTrainTab?.get(pagePos) == event.mTag || popularPopstarTab?.get(pagePos) == event.mTag) {
                val million = Gson().fromJson(event.mDesc, PlayMenuContentInfo::class.java)
                val items = million.items

                if(items.isEmpty()) empty?.show()
                else empty?.hideForGone()
                adapter = RecycleListAdapter(context!!, items)
                adapter?.setItemClickListener(object : XBaseAdapter.ItemClickListener {
                    override fun onItemClick(v: View, holder: XViewHolder) {
                        if (listItemListener != null) {
                            listItemListener!!.onItemClick(v, adapter!!.getData(holder.layoutPosition))
                            isShowPlayFrameAnim = true
                            adapter!!.notifyDataSetChanged()
                        }
                    }
                })
                recyclerView!!.adapter = adapter
            }
            // The three next-page branches differ only by array. Each takes page from the reply,
            // marks the last page when items is empty, and appends.
            if (enlightenmentTab != null && enlightenmentTab!![pagePos] + "nextpage" == event.mTag) {
                val million = Gson().fromJson(event.mDesc, PlayMenuContentInfo::class.java)
                currentPage = million.page
                val items = million.items
                if (items.isEmpty()) {
                    adapter!!.setLastPage(true)
                    Log.d("zx", "setlast page enlight" + currentPage)
                }
                adapter!!.addData(items)
            }
            if (eqTrainTab != null && eqTrainTab!![pagePos] + "nextpage" == event.mTag) {
                val million = Gson().fromJson(event.mDesc, PlayMenuContentInfo::class.java)
                currentPage = million.page
                val items = million.items
                if (items.isEmpty()) {
                    adapter!!.setLastPage(true)
                    Log.d("zx", "setlast page eqtrain" + currentPage)
                }
                adapter!!.addData(items)
            }
            if (popularPopstarTab != null && popularPopstarTab!![pagePos] + "nextpage" == event.mTag) {
                val million = Gson().fromJson(event.mDesc, PlayMenuContentInfo::class.java)
                currentPage = million.page
                val items = million.items
                if (items.isEmpty()) {
                    adapter!!.setLastPage(true)
                    Log.d("zx", "setlast page pop" + currentPage)
                }
                adapter!!.addData(items)
            }
        }
    }

    @Throws(JSONException::class)
    fun onEventMainThread(e: ParentGetFavouriteMediaEvent) {
        L.d(" tag" + e.mTag + " msg " + e.mDesc)
        // The spinner is hidden and the body parsed before the tag check, so any favourite reply
        // with a body hides loading on this tab.
        if (!TextUtils.isEmpty(e.mDesc)) {
            hideLoading()
            val jb = JSONObject(e.mDesc)
            val mediaArr = jb.getJSONArray("data")
            val list = Gson().fromJson<List<DemandMedia>>(mediaArr.toString(), DemandMediaListType().type)

            //just pull the same onces other discard
            if (collectionSongList != null && collectionSongList!![pagePos] == e.mTag) {
                if (list.isEmpty()) empty?.show()
                else empty?.hideForGone()

                // The tag picks the adapter. Any other value still updates the empty image but
                // leaves no adapter attached.
                if ("音频" == e.mTag) {
                    adapter = RecycleListAdapter(context!!, list)
                    recyclerView!!.adapter = adapter
                    adapter?.setItemClickListener(object : XBaseAdapter.ItemClickListener {
                        override fun onItemClick(v: View, holder: XViewHolder) {
                            if (listItemListener != null) {
                                listItemListener!!.onItemClick(v, adapter!!.getData(holder.layoutPosition))
                                isShowPlayFrameAnim = true
                                adapter!!.notifyDataSetChanged()
                            }
                        }
                    })
                } else if ("视频" == e.mTag) {
                    cartonAdapter = ChildCartonFragment.MyAdapter(context!!, list)
                    recyclerView!!.adapter = cartonAdapter

                    cartonAdapter?.setItemClickListener(object : XBaseAdapter.ItemClickListener {
                        override fun onItemClick(v: View, holder: XViewHolder) {
                            if (listItemListener != null) {
                                listItemListener!!.onItemClick(v, cartonAdapter!!.getData(holder.layoutPosition))
                                isShowPlayFrameAnim = true
                                cartonAdapter!!.notifyDataSetChanged()
                            }
                        }
                    })
                }

                // Favourite pages after the first ask for 10 items, with the "nextpage" suffix so
                // the branch below appends them.
                recyclerView!!.clearOnScrollListeners()
                recyclerView!!.addOnScrollListener(object : EndLessOnScrollListener(layoutManager) {
                    public override fun onLoadMore(currentPage: Int) {
                        MyApp.getTcpService().getFavouriteMedia(MyApp.s_pid, currentPage, 10, collectionSongList!![pagePos], collectionSongList!![pagePos] + "nextpage")
                    }
                })
            }
            if (collectionSongList != null && collectionSongList!![pagePos] + "nextpage" == e.mTag) {
                // The 视频 tab lists through cartonAdapter, the 音频 tab through adapter.
                val pageAdapter: XBaseAdapter<DemandMedia> = adapter ?: cartonAdapter!!
                // For example, with pageAdapter already holding 20 items, an empty next page sets
                // last page and appends nothing.
                if (list.size == 0) {
                    pageAdapter.setLastPage(true)
                    Log.d("zx", "setlast page pop" + currentPage)
                }
                pageAdapter.addData(list)
            }
        }
    }

    fun onEventMainThread(e: ParentSendFavouriteClickEvent) {
        // tag is "<position>_<adapter name>_<media id>"
        val position = Regex("_").split(e.mTag, 0).dropLastWhile {
            it.isEmpty()
        }.toTypedArray()
        val pos = Integer.parseInt(position[0])
        val tag = position[1]

        // getOrNull gives null when pos is past the end of the list, and the check below then
        // returns quietly.
        val demandMedia: DemandMedia? = when (tag) {
            "RecycleListAdapter" -> {
                adapter?.getmData()?.getOrNull(pos)
            }
            "ChildCartonFragmentMyAdapter" -> {
                cartonAdapter?.getmData()?.getOrNull(pos)
            }
            else->{
                // An unknown adapter name only shows the data_error toast.
                CToast.showCustomToast(context, getString(R.string.data_error))
                return
            }
        }
        // Every started list gets the reply; only the one holding the tagged media at pos takes it.
        if (demandMedia == null || demandMedia.id.toString() != position.getOrNull(2)) return
        // mEid 0 is treated as success: isfavourite flips between 0 and 1, and only that row is
        // redrawn. On failure the flag is left as it was, and the toast is chosen from it.
        if (e.mEid == 0) {
            //ok
            if (demandMedia!!.isfavourite == 0) {
                demandMedia.isfavourite = 1
                CToast.showCustomToast(context, "收藏成功")
            } else {
                demandMedia.isfavourite = 0
                CToast.showCustomToast(context, "取消收藏成功")
            }

            if ("RecycleListAdapter" == tag) {
                adapter!!.notifyItemChanged(pos)
            } else if ("ChildCartonFragmentMyAdapter" == tag){
                cartonAdapter!!.notifyItemChanged(pos)
            }
        } else {
            if (demandMedia!!.isfavourite == 0) {
                CToast.showCustomToast(context, getString(R.string.collect_failed))
            } else {
                CToast.showCustomToast(context, getString(R.string.cancel_collection_failed))
            }
        }
    }

    fun onEventMainThread(e: ParentSendControlcmdEvent) {
        // Only replies tagged with RecycleListAdapter.playTag are handled here; mEid 0 shows the
        // sent toast.
        if (e.mTag == RecycleListAdapter.playTag) {
            if (e.mEid == 0)
                CToast.showCustomToast(context, "点播已发送")
            else
                CToast.showCustomToast(context, getString(R.string.send_play_failed))
        }
    }

    fun onEventMainThread(e: ParentPlayMenuListEvent) {
        L.d(" tag" + e.mTag + " msg " + e.mDesc)
        if (!TextUtils.isEmpty(e.mDesc)) {
            hideLoading()
            // The body is a bare JSON array of PlayMenuListInfo. Entries with a null or empty desc
            // are dropped, so three entries with one empty desc give a list of two.
            val infoList = Gson().fromJson<List<PlayMenuListInfo>>(e.mDesc, PlayMenuListInfoListType().type)

            var newInfoList = ArrayList<PlayMenuListInfo>()
            infoList.forEach {
                if (it.desc != null && it.desc != "")
                    newInfoList.add(it)
            }

            Log.d("zx", "info list size " + newInfoList.size)

            // Matches the first-page tags of collection and search at position 2. The empty image
            // uses non-null access, so onCreateView must have run.
            if ((collectionSongList != null && collectionSongList!![pagePos] == e.mTag)
                    || (searchList != null && (searchList!![pagePos]) == (e.mTag))) {

                if(newInfoList.size == 0) empty!!.visibility = View.VISIBLE
                else empty!!.visibility = View.GONE

                // Built with a fixed label and no footer. A click opens
                // RecreationCategoryActivityInfo with the item's name, mid and picurl as extras.
                collectionSongAdapter = GenneralAdapter(context!!, newInfoList, "宝宝爱童谣")
                collectionSongAdapter!!.setNeedFooter(false)
                collectionSongAdapter?.setItemClickListener(object : XBaseAdapter.ItemClickListener {
                    override fun onItemClick(v: View, holder: XViewHolder) {
                        val intent = Intent(activity, RecreationCategoryActivityInfo::class.java)
                        val info = collectionSongAdapter!!.getData(holder.layoutPosition)
                        intent.putExtra("title", info.name)
                        intent.putExtra("mid", info.mid)
                        intent.putExtra("picurl", info.picurl)
                        startActivity(intent)
                    }
                })
                recyclerView!!.adapter = collectionSongAdapter
            }
            // A new search replaces the play-menu data. This relies on collectionSongAdapter
            // already built by a first-page reply.
            if (searchList != null && searchList!![pagePos] + "research" == e.mTag)
                collectionSongAdapter!!.setData(newInfoList)
        }
    }

    /**
     * Requires onCreateView to have run, and the loading image's background must be an
     * AnimationDrawable or the cast throws.
     */
    fun showLoading() {
        loadingLayout?.show()
        loadAnimation = imgLoadingBg!!.background as AnimationDrawable
        loadAnimation!!.start()
    }

    fun hideLoading() {
        loadingLayout?.hideForGone()
        // The null check covers a hide that comes before any show.
        if (loadAnimation != null)
            loadAnimation!!.stop()
    }

    /**
     * Meant for the search type after onStart, since searchList must be loaded. The "research"
     * suffix sends the reply to the branches that replace data instead of building a new adapter.
     */
    fun startSearch(keyword: String) {
        keywords = keyword
        showLoading()
        if (pagePos == 2) {
            MyApp.getTcpService().getPlayMenuSearchList(keyword, searchList!![pagePos] + "research")
        } else
            MyApp.getTcpService().getSearchMediaWithFormat(1, keyword, "全部", "",
                    20, searchList!![pagePos], searchList!![pagePos] + "research")
    }

    /**
     * Redraws every adapter created so far, so a caller can refresh the visible list without
     * knowing which adapter it uses.
     */
    fun notifyDataSetChanged() {
        if (adapter != null)
            adapter!!.notifyDataSetChanged()
        if (songAdapter != null)
            songAdapter!!.notifyDataSetChanged()
        if (cartonAdapter != null)
            cartonAdapter!!.notifyDataSetChanged()
        if (collectionSongAdapter != null)
            collectionSongAdapter!!.notifyDataSetChanged()
    }

    /**
     * Set by the host through setRecycleListItemListener. Clicks on media rows are ignored while
     * it is null.
     */
    interface RecycleListItemListener {
        fun onItemClick(v: View, data: DemandMedia)
    }

    /**
     * These subclasses keep the generic List element type for Gson, which a plain class literal
     * would lose.
     */
    private class DemandMediaListType : TypeToken<List<DemandMedia>>()

    private class PlayMenuListInfoListType : TypeToken<List<PlayMenuListInfo>>()
}
