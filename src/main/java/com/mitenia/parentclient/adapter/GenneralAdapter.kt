/*
 * Binds playlist entries into general list rows: a circular cover image, title, description,
 * collection count and play count. The type given to the constructor is kept for the bind step,
 * which compares it with a fixed category name.
 */
package com.mitenia.parentclient.adapter

import android.content.Context

import com.mitenia.parentclient.R
import com.mitenia.parentclient.adapter.base.XBaseAdapter
import com.mitenia.parentclient.adapter.base.XViewHolder
import com.mitenia.parentclient.entry.PlayMenuListInfo
import com.mitenia.parentclient.util.L

class GenneralAdapter : XBaseAdapter<PlayMenuListInfo>{

    /**
     * Category name compared in onBindView. It is fixed at construction and never changes.
     */
    private val type : String
    private var ctx : Context? = null
    private var data : List<PlayMenuListInfo>? = null

    constructor(context : Context, data : List<PlayMenuListInfo>, type: String) : super(context, data) {
        this.type = type
    }

    override fun onBindView(holder: XViewHolder, bean: PlayMenuListInfo, position: Int) {
        holder.apply {
            L.d(" img url "+bean.picurl)
            // With a null picurl an empty address is passed, so a recycled row does not keep the
            // image it showed before.
            if (bean.picurl != null) {
                var picUrl = bean.picurl
                setCircleImageWithOption(R.id.image, picUrl, XViewHolder.circleOptions)
            } else {
                setCircleImageWithOption(R.id.image, "", XViewHolder.circleOptions)
            }
            var Name =bean.name
            // Null names and descriptions are shown as empty text rather than "null".
            setText(R.id.title,Name?:"")
            var subTitle =bean.desc
            setText(R.id.subtitle,subTitle?:"")
            // Counts are printed as plain numbers without formatting, so 1200 shows as "1200".
            setText(R.id.follow,bean.collectionCount.toString())
            setText(R.id.playnum,bean.clickCount.toString())
            if(type == "儿歌动画"){
            }

        }
    }

    override fun getItemLayoutId(): Int {
        return R.layout.general_list_item_view
    }

}
