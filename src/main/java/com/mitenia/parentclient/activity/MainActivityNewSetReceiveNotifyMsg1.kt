/*
 * Logs the result code once enabling receipt of notification messages finishes, and does no
 * further handling.
 */
package com.mitenia.parentclient.activity

import android.util.Log

import com.huawei.android.hms.agent.push.handler.EnableReceiveNotifyMsgHandler

internal object MainActivityNewSetReceiveNotifyMsg1 : EnableReceiveNotifyMsgHandler {
    override fun onResult(i: Int) {
        Log.e("zx", "set receiver notify msg end code:$i")
    }
}
