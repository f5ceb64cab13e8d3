package com.mitenia.parentclient.fragments

import android.widget.ListView
import com.handmark.pulltorefresh.library.PullToRefreshBase

internal object SubFragInterChatInitViewClosure5 : PullToRefreshBase.OnPullEventListener<ListView> {
    override fun onPullEvent(refreshView: PullToRefreshBase<ListView>,
                                state: PullToRefreshBase.State, direction: PullToRefreshBase.Mode) {
    }
}
