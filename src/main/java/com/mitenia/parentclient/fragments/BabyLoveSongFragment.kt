/*
 * Shows the song menus of one nursery-rhyme subcategory as a clickable list, loaded through the
 * TCP service. The fragment must be built with newInstance, because onStart reads the subcategory
 * from its arguments. onStart sets the title from that subcategory, shows a looping loading
 * animation and sends the request. The reply comes back as a ParentPlayMenuListEvent in
 * onEventMainThread, which parses the JSON, creates the adapter and binds it. Tapping a row opens
 * RecreationCategoryActivityInfo for that menu.
 */
package com.mitenia.parentclient.fragments

import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mitenia.parentclient.R
import com.mitenia.parentclient.activity.RecreationCategoryActivityInfo
import com.mitenia.parentclient.adapter.GenneralAdapter
import com.mitenia.parentclient.adapter.base.XBaseAdapter
import com.mitenia.parentclient.adapter.base.XViewHolder
import com.mitenia.parentclient.base.MyApp
import com.mitenia.parentclient.base.SubscriberFragment
import com.mitenia.parentclient.entry.PlayMenuListInfo
import com.mitenia.parentclient.util.L
import com.mitenia.parentclient.util.Utils
import com.mitenia.parentclient.util.hideForGone
import com.mitenia.parentclient.util.show
import com.mitenia.parentclient.widget.RecycleViewDivider
import com.mitenia.tcp.ParentPlayMenuListEvent

class BabyLoveSongFragment : SubscriberFragment() {
    private var backBeforeAct: ImageView? = null
    private var simpleTitle: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var data: List<String>? = null
    private var adapter: GenneralAdapter? = null

    // loading
    private var loadingLayout: LinearLayout? = null
    /**
     * Its background must be an AnimationDrawable, since showLoading casts it and would throw
     * ClassCastException otherwise.
     */
    private var imgLoadingBg: ImageView? = null
    private var loadAnimation: AnimationDrawable? = null

    /**
     * Read again on every onStart; the value "*" stands for the host-recommended list and picks a
     * fixed title instead of the raw subcategory.
     */
    private var songSubcate: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_simple, container, false)
        simpleTitle = view.findViewById<View>(R.id.simple_fragment_title) as TextView
        loadingLayout = view.findViewById<View>(R.id.line_loading) as LinearLayout
        imgLoadingBg = view.findViewById<View>(R.id.img_loading_bg) as ImageView
        recyclerView = view.findViewById<View>(R.id.recyclerView) as RecyclerView
        return view
    }

    override fun onStart() {
        super.onStart()
        // The !! throws if the fragment was created without arguments, so newInstance is the
        // expected way to build it.
        songSubcate = arguments!!.getString("songsubcate")

        //songSubcate 为 * 时表示主播推荐
        when (songSubcate) {
            "*" -> simpleTitle!!.text = resources.getString(R.string.author_recommend_title)
            else -> simpleTitle!!.text = songSubcate
        }

        //adapter为空时才需要新建
        if (adapter == null) {
            // The adapter is only set once a non-empty reply arrives. Until then, each onStart
            // sends the request again; after that, returning to the fragment keeps the bound list
            // and sends nothing.
            recyclerView!!.layoutManager = LinearLayoutManager(context)
            loadingLayout?.show()
            showLoading()
            MyApp.getTcpService().getPlayMenuList(songSubcate)
        }
    }

    fun showLoading(){
        loadingLayout?.show()
        var background =  imgLoadingBg!!.background
        loadAnimation = background as AnimationDrawable
        loadAnimation!!.start()
    }

    fun hideLoading(){
        loadingLayout?.hideForGone()
        // Relies on showLoading having run first; otherwise loadAnimation is still null and the !!
        // throws.
        loadAnimation!!.stop()

    }

    fun onEventMainThread(event: ParentPlayMenuListEvent) {
        L.d(" song list"+ event.mDesc)
        // An empty reply leaves the loading view showing and no adapter set, so the next onStart
        // asks again.
        if (!TextUtils.isEmpty(event.mDesc)){
            hideLoading()
            // The TypeToken keeps the generic List<PlayMenuListInfo> type, which Gson needs to
            // build typed elements from the JSON array.
            val list = Gson().fromJson<List<PlayMenuListInfo>>(event.mDesc, object : TypeToken<List<PlayMenuListInfo>>() {}.type)
            Log.d("zx","info list size "+list.size)
            adapter = GenneralAdapter(context!!,list,"宝宝爱童谣")
            adapter!!.setNeedFooter(false)
            adapter!!.setItemClickListener(object : XBaseAdapter.ItemClickListener {
                override fun onItemClick(v: View, holder: XViewHolder) {
                    val intent = Intent(activity, RecreationCategoryActivityInfo::class.java)
                    // layoutPosition maps the tapped row back to its PlayMenuListInfo, whose name,
                    // mid and picurl go to the detail screen.
                    val data = adapter!!.getData(holder.layoutPosition)
                    intent.putExtra("title", data.name)
                    intent.putExtra("mid", data.mid)
                    intent.putExtra("picurl", data.picurl)
                    startActivity(intent)
                }
            })
            val line = RecycleViewDivider(context)
            line.setColor(Utils.getColor(context,R.color.head_line_bg))
            recyclerView!!.addItemDecoration(line)
            recyclerView!!.adapter = adapter
        }
    }

    companion object {
        /**
         * Stores the subcategory under the same "songsubcate" key that onStart reads.
         */
        fun newInstance(songSubcate: String?): BabyLoveSongFragment {
            val fragment = BabyLoveSongFragment()
            val bundle = Bundle()
            bundle.putString("songsubcate", songSubcate)
            fragment.arguments = bundle
            return fragment
        }
    }
}
