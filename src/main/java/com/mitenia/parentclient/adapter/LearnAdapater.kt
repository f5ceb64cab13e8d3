/*
 * Binds each lesson entry to a list row with its cover image and title. Unless the current robot's
 * model is M8, it also shows a button area whose controls depend on the lesson's status. resetUI
 * first puts the row into a default layout, and the status branch then changes it, so the order of
 * those calls matters. The row's buttons send start, cancel, reward and complete requests through
 * the app's TCP service, each tagged with the lesson type and row position. Cancelling a lesson
 * that has progress goes through a confirmation dialog first, and setIsHaveStar turns a star count
 * into three star images.
 */
package com.mitenia.parentclient.adapter

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.mitenia.parentclient.R
import com.mitenia.parentclient.adapter.base.XBaseAdapter
import com.mitenia.parentclient.adapter.base.XViewHolder
import com.mitenia.parentclient.base.MyApp
import com.mitenia.parentclient.entry.LessonEntry
import com.mitenia.parentclient.util.Pref
import com.mitenia.parentclient.util.RobotModel
import com.mitenia.parentclient.util.Utils

class LearnAdapater @JvmOverloads constructor(
    context: Context,
    data: List<LessonEntry>
) : XBaseAdapter<LessonEntry>(context, data) {
    /**
     * Time of the last accepted start click, in milliseconds. There is one field for the whole
     * adapter, so the debounce below covers all rows, not each row separately.
     */
    private var lastClickTime: Long = 0

    override fun onBindView(holder: XViewHolder, bean: LessonEntry, position: Int) {
        // Read on every bind, so a change of current robot shows up on the next redraw; it is used
        // only for the model check below.
        val toyId = Pref.getCurrentToyidWithPid(context, MyApp.s_pid)


        //设置封面
        if (bean.img != null) {
            val cover = bean.img
            // Both branches set the image's visibility, so its state depends only on this bean,
            // whatever the holder showed before.
            holder.setViewShow(R.id.image)
            holder.setImageByUrlWithOption(
                R.id.image,
                cover,
                XViewHolder.roundOptions
            )
        } else {
            holder.setViewHide(R.id.image)
        }
        val title = bean.name
        holder.setText(R.id.title, title)

        val tdesc = bean.tdesc
        // A null description becomes an empty string, so the view never keeps an earlier row's
        // text.
        holder.setText(R.id.subtitle, if (tdesc == null) "" else tdesc)
        // The subtitle and watch count start hidden; outside the M8 case, resetUI shows them again
        // and the status branch decides their final state.
        holder.setViewHide(R.id.subtitle)
        holder.setViewHide(R.id.watch_num)

        // On M8 robots the whole button area is hidden and resetUI is skipped, so the status is
        // not shown at all.
        if (RobotModel.getRobotModel(toyId) == RobotModel.M8) {
            holder.setViewHide(R.id.function_btn_layout)
        } else {
            holder.setViewShow(R.id.function_btn_layout)
            // Must run before the when: each branch changes only the views it cares about and
            // relies on this default for the rest. A status outside 0 to 3 keeps the default, with
            // the start button showing.
            resetUI(holder)
            when (bean.status) {
                // Status 0 shows a progress bar filled from bean.percent and the cancel button,
                // and hides the start button, the stars and the completion area.
                0 -> {
                    holder.setViewHideGone(R.id.lesson_complete_layout)
                    holder.setViewHideGone(R.id.learn_lesson_star)

                    holder.setViewShow(R.id.work_process)
                    holder.setProgress(R.id.work_process, bean.percent)
                    holder.setViewShow(R.id.sub_info_layout)
                    holder.setViewShow(R.id.cancel_work)
                    holder.setViewHideGone(R.id.publish_work)
                    holder.setViewHideGone(R.id.watch_num)
                    holder.setViewHideGone(R.id.subtitle)
                }
                // Status 2 shows the completion area and the star row, filled by setIsHaveStar
                // from bean.star, and hides all action buttons.
                2 -> {
                    holder.setViewShow(R.id.lesson_complete_layout)

                    holder.setViewHideGone(R.id.work_process)
                    holder.setViewHideGone(R.id.publish_work)
                    holder.setViewHideGone(R.id.cancel_work)
                    holder.setViewHideGone(R.id.watch_num)
                    holder.setViewHideGone(R.id.subtitle)

                    setIsHaveStar(holder, bean.star)
                    holder.setViewShow(R.id.sub_info_layout)

                    holder.setViewShow(R.id.learn_lesson_star)
                }
                // Status 1 and status 3 are set up alike: start button and subtitle shown, cancel
                // button, progress bar and watch count hidden.
                1 -> {
                    holder.setViewShow(R.id.publish_work)
                    holder.setViewHideGone(R.id.cancel_work)
                    holder.setViewShow(R.id.subtitle)
                    holder.setViewHideGone(R.id.work_process)
                    holder.setViewHideGone(R.id.watch_num)
                }
                3 -> {
                    holder.setViewShow(R.id.publish_work)
                    holder.setViewHideGone(R.id.cancel_work)
                    holder.setViewShow(R.id.subtitle)
                    holder.setViewHideGone(R.id.work_process)
                    holder.setViewHideGone(R.id.watch_num)
                }
            }
        }

        //开始这节课
        holder.setClickListener(R.id.publish_work, object : View.OnClickListener {
            override fun onClick(v: View) {
                // Each click handler checks the network first and returns after a toast, so no
                // request is sent while offline.
                if (!Utils.isNetworkAvaible(context)) {
                    Utils.showToast(context, context.getString(R.string.http_network_disconnect))
                    return
                }

                // Debounce: a click within 500 ms of the last accepted one is dropped without
                // updating lastClickTime. For example, after a click accepted at 1000, a click at
                // 1300 gives 300 and is dropped, and a click at 1600 gives 600 and is accepted. A
                // zero or negative difference, such as after a clock change, also passes.
                val curClickTime = System.currentTimeMillis()
                val diffTime: Long = curClickTime - lastClickTime
                if (diffTime > 0 && diffTime < 500) {
                    return
                }
                lastClickTime = curClickTime
                // The tag joins the lesson type and the row position with a comma, so position 4
                // gives <type>,4; the position is the one captured when the row was bound.
                MyApp.getTcpService().addTaskNew(bean.lid, bean.type + "," + position)
            }
        })

        //取消这节课
        holder.setClickListener(R.id.cancel_work, object : View.OnClickListener {
            override fun onClick(v: View) {
                if (!Utils.isNetworkAvaible(context)) {
                    Utils.showToast(context, context.getString(R.string.http_network_disconnect))
                    return
                }
                // A lesson with no progress (percent exactly 0.0) is cancelled at once; any
                // progress first asks for confirmation through showRemindDialog.
                if (bean.percent == 0.0) {
                    MyApp.getTcpService().cancelTaskNew(bean.taskid, bean.type + "," + position)
                } else {
                    //显示对话框
                    showRemindDialog(position, bean)
                }
            }
        })

        //奖励课程
        holder.setClickListener(R.id.lesson_reward_icontext, object : View.OnClickListener {
            override fun onClick(v: View) {
                if (!Utils.isNetworkAvaible(context)) {
                    Utils.showToast(context, context.getString(R.string.http_network_disconnect))
                    return
                }

                // Same tag as for start and cancel, with ,reward appended, giving for example
                // <type>,4,reward.
                MyApp.getTcpService().rewardTaskNew(bean.taskid, bean.type + "," + position + ",reward")
            }
        })

        //课程已完成
        holder.setClickListener(R.id.lesson_complete_icontext, object : View.OnClickListener {
            override fun onClick(v: View) {
                if (!Utils.isNetworkAvaible(context)) {
                    Utils.showToast(context, context.getString(R.string.http_network_disconnect))
                    return
                }

                // Uses the rewardTaskNew overload with a true flag and a tag ending in ,complete,
                // which is what tells this click apart from the reward click.
                MyApp.getTcpService().rewardTaskNew(bean.taskid, true, bean.type + "," + position + ",complete")
            }
        })
    }

    /**
     * Builds a new dialog on each call from the common_dialog_view layout. The cancel button only
     * dismisses it, while the confirm button sends the same cancelTaskNew request as the
     * no-progress path and then dismisses.
     */
    private fun showRemindDialog(position: Int, lesson: LessonEntry) {
        val dialog = Dialog(context, R.style.dialog)
        val view = LayoutInflater.from(context).inflate(R.layout.common_dialog_view, null)
        val ttview = view.findViewById<View>(R.id.textview) as TextView
        ttview.text = "您是否取消该作业？"
        val cancel = view.findViewById<TextView>(R.id.cancel)
        cancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog.dismiss()
            }
        })

        val commit = view.findViewById<TextView>(R.id.commit)

        commit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                //确定取消
                MyApp.getTcpService().cancelTaskNew(lesson.taskid, lesson.type + "," + position)
                dialog.dismiss()
            }
        })

        dialog.setContentView(view)
        dialog.show()
    }

    /**
     * Default row layout applied before the status branch: subtitle, watch count and start button
     * visible; info area, stars, progress bar, cancel button and completion area hidden.
     */
    private fun resetUI(holder: XViewHolder) {
        holder.setViewShow(R.id.subtitle)
        holder.setViewShow(R.id.watch_num)

        holder.setViewHideGone(R.id.sub_info_layout)
        holder.setViewHideGone(R.id.learn_lesson_star)

        holder.setViewHideGone(R.id.work_process)

        holder.setViewShow(R.id.publish_work)
        holder.setViewHideGone(R.id.cancel_work)

        holder.setViewHideGone(R.id.lesson_complete_layout)
    }

    override fun getItemLayoutId(): Int {
        return R.layout.lessons_list_item
    }

    companion object {
        /**
         * Fills as many of the three star images as star says, starting from the first. For
         * example, star 2 fills star1 and star2 and leaves star3 empty. Any value other than 1, 2
         * or 3, including 0, negative or larger counts, shows all three empty.
         */
        fun setIsHaveStar(holder: XViewHolder, star: Int) {
            when (star) {
                1 -> {
                    holder.setImageByResource(
                        R.id.learn_lesson_star1,
                        R.drawable.learn_lesson_have_star
                    )
                    holder.setImageByResource(
                        R.id.learn_lesson_star2,
                        R.drawable.learn_lesson_nohave_star
                    )
                    holder.setImageByResource(
                        R.id.learn_lesson_star3,
                        R.drawable.learn_lesson_nohave_star
                    )
                }
                2 -> {
                    holder.setImageByResource(
                        R.id.learn_lesson_star1,
                        R.drawable.learn_lesson_have_star
                    )
                    holder.setImageByResource(
                        R.id.learn_lesson_star2,
                        R.drawable.learn_lesson_have_star
                    )
                    holder.setImageByResource(
                        R.id.learn_lesson_star3,
                        R.drawable.learn_lesson_nohave_star
                    )
                }
                3 -> {
                    holder.setImageByResource(
                        R.id.learn_lesson_star1,
                        R.drawable.learn_lesson_have_star
                    )
                    holder.setImageByResource(
                        R.id.learn_lesson_star2,
                        R.drawable.learn_lesson_have_star
                    )
                    holder.setImageByResource(
                        R.id.learn_lesson_star3,
                        R.drawable.learn_lesson_have_star
                    )
                }
                else -> {
                    holder.setImageByResource(
                        R.id.learn_lesson_star1,
                        R.drawable.learn_lesson_nohave_star
                    )
                    holder.setImageByResource(
                        R.id.learn_lesson_star2,
                        R.drawable.learn_lesson_nohave_star
                    )
                    holder.setImageByResource(
                        R.id.learn_lesson_star3,
                        R.drawable.learn_lesson_nohave_star
                    )
                }
            }
        }
    }
}
