/*
 * Dismisses a showing popup when a touch lands outside the visible rectangle of the image, as
 * reported by getGlobalVisibleRect. It always returns false, so the touch is never consumed and
 * still reaches other handlers.
 */
package com.mitenia.parentclient.activity

import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow

class DetailPopTouchListener(private val content : ImageView, private val popup : PopupWindow) : View.OnTouchListener{
    override fun onTouch(v : View?, event: MotionEvent?) : Boolean{
        val x = event!!.x.toInt()
        val y = event.y.toInt()
        val rec = Rect()
        content.getGlobalVisibleRect(rec)
        if(!rec.contains(x, y)){
            if(popup.isShowing)
                popup.dismiss()
        }
        return false
    }
}
