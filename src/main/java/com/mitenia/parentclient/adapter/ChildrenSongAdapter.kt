/*
 * Binds song rows for a song list and sends the robot commands behind each row. Each row shows the
 * name, play count, length, favourite state and a playing animation. The favourite button adds a
 * favourite directly but asks for confirmation before removing one. The send button builds a
 * semicolon-separated "play" command for the current toy and then reports the list id.
 */
package com.mitenia.parentclient.adapter

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.mitenia.parentclient.R
import com.mitenia.parentclient.activity.RecreationCategoryActivityInfo
import com.mitenia.parentclient.adapter.base.XBaseAdapter
import com.mitenia.parentclient.adapter.base.XViewHolder
import com.mitenia.parentclient.base.MyApp
import com.mitenia.parentclient.entry.DemandMedia
import com.mitenia.parentclient.util.Pref
import com.mitenia.parentclient.util.RobotModel
import com.mitenia.parentclient.util.TempCache
import com.mitenia.parentclient.util.Utils

class ChildrenSongAdapter : XBaseAdapter<DemandMedia>{
    /**
     * Model of the toy bound to the current parent id, looked up once at construction. It decides
     * which title goes into the play command.
     */
    private var model : RobotModel? = null
    /**
     * Id of the whole song list. It is sent in the song-list event and, for models other than S1,
     * as the play id.
     */
    private var mid : Int = 0
    /**
     * Only the four-argument constructor sets this, so reading it after the three-argument
     * constructor throws UninitializedPropertyAccessException.
     */
    private lateinit var name : String

    constructor(context : Context, data : List<DemandMedia>, mid : Int, name : String) : super(context, data){
        model = RobotModel.getRobotModel(Pref.getCurrentToyidWithPid(context, MyApp.s_pid))
        this.mid = mid
        this.name = name
    }

    constructor(context : Context, data : List<DemandMedia>, mid : Int) : super(context, data){
        model = RobotModel.getRobotModel(Pref.getCurrentToyidWithPid(context, MyApp.s_pid))
        this.mid = mid
    }

    override fun getItemLayoutId() : Int{
        return R.layout.children_song_list_item
    }

    /**
     * Sets both follow icons and the playing indicator on every bind, because recycled rows would
     * otherwise keep the state of an earlier song.
     */
    override fun onBindView(holder: XViewHolder, info: DemandMedia, position: Int) {
        holder.apply{
            val mName = info.name
            setText(R.id.songName, mName)
            setText(R.id.playNum, info.clickcount.toString())
            val length = info.length
            setText(R.id.songTime, Utils.formatSongTime(length))
            if (info.isfavourite == 1) {
                setViewHide(R.id.follow)
                setViewShow(R.id.followed)
            } else {
                setViewShow(R.id.follow)
                setViewHide(R.id.followed)
            }
            if(info.isPlaying){
                setViewShow(R.id.isplaying)
                loadMoreAnimStart(R.id.isplaying)
            }else{
                setViewHide(R.id.isplaying)
            }

            setClickListener(R.id.follow_layout,object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // Calling notifyDataSetChanged before the toast redraws the rows when there is
                    // no network.
                    if(!Utils.isNetworkAvaible(context)){
                        notifyDataSetChanged()
                        Utils.showToast(context, "您还未联网哦，请先联网")
                        return
                    }
                    // When Utils.setNoMoreClick returns true, the click is dropped.
                    if (Utils.setNoMoreClick(context))
                        return
                    // Adding a favourite goes straight to the server with value 1. Removing one
                    // goes through showFavouriteDialog first. The tag joins position and id, so
                    // row 3 with id 42 gives "3_42".
                    if (info.isfavourite == 0) {
                        MyApp.getTcpService().sendFavouriteClickEvent(MyApp.s_pid, info.id, if (info.isfavourite == 0) 1 else 0, "$position" + "_" + info.id)
                    }else{
                        showFavouriteDialog(position, info)
                    }
                }

            })

            setClickListener(R.id.sendToPhone, object : View.OnClickListener{
                override fun onClick(v: View?) {
                    if(!Utils.isNetworkAvaible(context)){
                        Utils.showToast(context, "您还未联网哦，请先联网")
                        return
                    }
                    // Without play permission in TempCache.s_play, only a toast is shown and
                    // nothing is sent.
                    if(!TempCache.s_play){
                        Utils.showToast(context, context.resources.getString(R.string.you_are_not_permissions))
                        return
                    }
                    val toyId: String? = Pref.getCurrentToyidWithPid(context, MyApp.s_pid)
                    // A null toy id means no robot is bound. A bound but offline robot gets the
                    // "not online" toast instead.
                    if (toyId == null) {
                        Utils.showToast(context, "尚未绑定机器人 ,请添加至少一个机器人")
                    } else if (MyApp.s_isCurrentToyOnline) {
                        TempCache.isDemand = true
                        var name : String
                        // M8 robots get the song's own name. Every other model gets the list name
                        // passed to the constructor.
                        if(RobotModel.M8 == model)
                            name = info.name
                        else{
                            name = this@ChildrenSongAdapter.name
                        }
                        // S1 robots are sent the single track id, and other models the list id,
                        // for example 42 versus mid 7.
                        val i : Int = if(RobotModel.S1 == RobotModel.getRobotModel(Pref.getCurrentToyidWithPid(MyApp.s_pid)))
                            info.id
                        else mid
                        MyApp.getTcpService()
                                .sendControlCmd(MyApp.s_pid, toyId, "play", StringBuilder()
                                        .append(name).append(";")
                                        .append(
                                                info.url).append(";")
                                        .append(info.cate).append(";")
                                        .append(i).append(";")
                                        .append("").append(";")
                                        .append("音频").append(";")
                                        .append(false).toString(), RecreationCategoryActivityInfo.playTag)
                        // Sent after the play command, and only when the robot is online.
                        MyApp.getTcpService().sendOnSongListEvent(MyApp.s_pid, mid, Pref.getCurrentToyidWithPid(MyApp.s_pid))
                    } else {
                        Utils.showToast(context, "机器人不在线")
                    }
                }

            })
        }
    }

    /**
     * Confirmation dialog for removing a favourite. Cancel only closes it. Commit sends the
     * toggled value, 0 for a saved song, with the same position_id tag and then closes.
     */
    private fun showFavouriteDialog(position: Int, media: DemandMedia){
        val dialog = Dialog(context, R.style.dialog)
        val mView = LayoutInflater.from(context).inflate(R.layout.common_dialog_view, null)
        val textview = mView.findViewById<TextView>(R.id.textview)
        textview.text = "您是否取消该收藏？"

        val cancel = mView.findViewById<TextView>(R.id.cancel)
        val commit = mView.findViewById<TextView>(R.id.commit)
        cancel.setOnClickListener { dialog.dismiss() }
        commit.setOnClickListener {
            MyApp.getTcpService().sendFavouriteClickEvent(MyApp.s_pid, media.id, if (media.isfavourite == 0) 1 else 0, "$position" + "_" + media.id)
            dialog.dismiss()
        }
        dialog.setContentView(mView)
        dialog.show()
    }

}
