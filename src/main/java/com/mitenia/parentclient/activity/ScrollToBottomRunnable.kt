/*
 * Scrolls the scroll view found from the activity's screen button to its bottom, and does nothing
 * when no scroll view is found.
 */
package com.mitenia.parentclient.activity

import android.view.View

import com.mitenia.parentclient.util.Utils

class ScrollToBottomRunnable(private val screenActivity: ScreenTimeActivity) : Runnable{

    override fun run(){
        val scrollable = Utils.getScrollView(screenActivity.mScreenBtn)
        scrollable?.fullScroll(View.FOCUS_DOWN)
    }

}
