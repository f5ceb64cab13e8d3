package com.mitenia.parentclient.fragments

import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.mitenia.parentclient.R

internal class SubFragInterChatInitViewClosure6(private val chat: SubFragInterChat) : View.OnClickListener {

    override fun onClick(v: View) {
        if (chat.mPop == null || !chat.mPop!!.isShowing) {
            val mContentView = LayoutInflater.from(chat.activity).inflate(
                    R.layout.chat_video_dialog, null)

            val video_control = mContentView.findViewById<View>(R.id.video_control) as TextView
            val video_chat = mContentView.findViewById<View>(R.id.video_chat) as TextView
            val content = mContentView.findViewById<View>(R.id.content) as LinearLayout

            video_chat.setOnClickListener(chat.vodeoChatClick)
            video_control.setOnClickListener(chat.videoCotrolClick)

            chat.mPop = PopupWindow(mContentView,
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT)

            chat.mPop!!.isFocusable = true// 加上后可点击
            chat.mPop!!.isOutsideTouchable = true// 点击外面可以关闭popu
            chat.mPop!!.setBackgroundDrawable(BitmapDrawable())
            chat.mPop!!.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            chat.mPop!!.showAtLocation(chat.activity!!.getWindow()
                    .getDecorView(), Gravity.CENTER, 0, 0)
            mContentView.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(view: View, event: MotionEvent): Boolean {
                    val x = event.x.toInt()
                    val y = event.y.toInt()
                    val rct = Rect()
                    content.getGlobalVisibleRect(rct)

                    if (!rct.contains(x, y)) {
                        if (chat.mPop!!.isShowing) {
                            chat.mPop!!.dismiss()
                        }
                    }
                    return false
                }
            })
        }
    }

}
