/*
 * Binds each on-demand media entry to a list row showing its name, play count, length, favourite
 * state and a playing indicator. Two row actions go to the app's TCP service. The first toggles
 * the favourite flag, and removing a favourite first asks for confirmation in showFavouriteDialog.
 * The second sends the item to the current robot to play, tagged with the shared playTag. It is
 * sent only when the network is up, playback is allowed, a robot is bound and that robot is
 * online.
 */
package com.mitenia.parentclient.adapter

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.widget.TextView
import com.mitenia.parentclient.R
import com.mitenia.parentclient.adapter.base.XBaseAdapter
import com.mitenia.parentclient.adapter.base.XViewHolder
import com.mitenia.parentclient.base.MyApp
import com.mitenia.parentclient.entry.DemandMedia
import com.mitenia.parentclient.entry.QueryMidInfo
import com.mitenia.parentclient.util.Pref
import com.mitenia.parentclient.util.TempCache
import com.mitenia.parentclient.util.Utils
import com.mitenia.parentclient.util.Utils.isNetworkAvaible
import com.mitenia.parentclient.util.Utils.showToast
import com.mitenia.parentclient.widget.OnDemandMediaControl

class RecycleListAdapter @JvmOverloads constructor(
    context: Context,
    data: List<DemandMedia>
) :
    XBaseAdapter<DemandMedia>(context, data) {

    private var mController: OnDemandMediaControl? = null

    override fun onBindView(holder: XViewHolder, bean: DemandMedia, position: Int) {
        val name = bean.name
        holder.setText(R.id.collection_name, name)
        // Caps the name's width at 200 dp, converted to pixels for this screen.
        holder.setTextMaxWidth(R.id.collection_name, Utils.dip2px(context, 200f))
        holder.setText(R.id.playNum, bean.clickcount.toString() + "")

        val songTime = Utils.formatSongTime(bean.length)
        holder.setText(R.id.songTime, songTime)

        // Only isfavourite 1 counts as favourited; each branch sets both views, so the row depends
        // only on this bean.
        if (bean.isfavourite == 1) {
            holder.setViewHide(R.id.follow)
            holder.setViewShow(R.id.followed)
        } else {
            holder.setViewShow(R.id.follow)
            holder.setViewHide(R.id.followed)
        }

        // Playing rows show the indicator, start its animation and turn on auto focus for the
        // name; other rows turn auto focus off.
        if (bean.isPlaying) {
            holder.setViewShow(R.id.isplaying)
            holder.loadMoreAnimStart(R.id.isplaying)
            holder.setAutoFocuse(R.id.collection_name, true)
        } else {
            holder.setViewHide(R.id.isplaying)
            holder.setAutoFocuse(R.id.collection_name, false)
        }

        holder.setClickListener(R.id.follow_layout, object : OnClickListener {
            override fun onClick(v: View) {
                if (!isNetworkAvaible(context)) {
                    // Rebinds all rows from the data before the toast, so the row shows the stored
                    // favourite state again.
                    notifyDataSetChanged()
                    showToast(context, context.getString(R.string.http_network_disconnect))
                    return
                }
                // When setNoMoreClick returns true, the click is dropped.
                if (Utils.setNoMoreClick(context)) {
                    return
                }
                if (bean.isfavourite == 0) {
                    // Inside this branch isfavourite is 0, so the flag sent is 1. The tag joins
                    // position and id, so position 2 and id 15 give 2_RecycleListAdapter_15.
                    MyApp.getTcpService().sendFavouriteClickEvent(
                        MyApp.s_pid, bean.id,
                        if (bean.isfavourite == 0) 1 else 0, "" +
                                position + "_RecycleListAdapter_" + bean.id
                    )
                } else { //取消关注
                    showFavouriteDialog(position, bean)
                }
            }
        })

        holder.setClickListener(R.id.sendToPhone, object : OnClickListener {
            override fun onClick(v: View) {
                if (!isNetworkAvaible(context)) {
                    showToast(context, context.getString(R.string.http_network_disconnect))
                    return
                }
                if (!TempCache.s_play) {
                    showToast(context, context.resources.getString(R.string.you_are_not_permissions))
                    return
                }

                // A null toy id means no robot is bound, and nothing is sent.
                val toyId = Pref.getCurrentToyidWithPid(context, MyApp.s_pid)

                if (toyId == null) {
                    showToast(context, "尚未绑定机器人 ,请添加至少一个机器人")
                } else {
                    if (MyApp.s_isCurrentToyOnline) {
                        // Set before either command is sent.
                        TempCache.isDemand = true
                        // The play command packs seven fields joined by semicolons: name, url,
                        // cate, id, subcate, format and QueryMidInfo.isNeedSearchMid. Its tag is
                        // the companion playTag.
                        MyApp.getTcpService().sendControlCmd(
                            MyApp.s_pid, toyId, "play", bean.name + ";" + bean.url + ";"
                                    + bean.cate + ";" + bean.id + ";" + bean.subcate + ";"
                                    + bean.format + ";" + QueryMidInfo.isNeedSearchMid, playTag
                        )
                        // The toy id here is read again through the other Pref overload rather
                        // than taken from the local toyId.
                        MyApp.getTcpService().sendOnDemandEvent(
                            MyApp.s_pid,
                            bean.id,
                            Pref.getCurrentToyidWithPid(MyApp.s_pid)
                        )
                    } else {
                        showToast(context, "机器人不在线")
                    }
                }
            }
        })
    }


    /**
     * The flag is worked out from media.isfavourite at the moment the user confirms, so for a
     * favourited item (1) it sends 0. The tag has the same form as on the direct path.
     */
    private fun showFavouriteDialog(position: Int, media: DemandMedia) {
        val dialog = Dialog(context, R.style.dialog)
        val view: View
        val inflater = LayoutInflater.from(context)
        view = inflater.inflate(R.layout.common_dialog_view, null)
        val ttview = view.findViewById<View>(R.id.textview) as TextView
        ttview.text = "您是否取消该收藏？"

        val cancel = view.findViewById<TextView>(R.id.cancel)
        cancel.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                dialog.dismiss()
            }
        })

        val commit = view.findViewById<TextView>(R.id.commit)
        commit.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                //确定取消
                MyApp.getTcpService().sendFavouriteClickEvent(
                    MyApp.s_pid, media.id,
                    if (media.isfavourite == 0) 1 else 0, "" +
                            position + "_RecycleListAdapter_" + media.id
                )

                dialog.dismiss()
            }
        })

        dialog.setContentView(view)
        dialog.show()
    }


    override fun getItemLayoutId(): Int {
        return R.layout.collection_sounds_item_list
    }

    companion object {
        /**
         * A companion var, so one value is shared by every instance and can be reassigned from
         * outside the adapter.
         */
        var playTag: String = "RecycleListAdapter"
    }
}
