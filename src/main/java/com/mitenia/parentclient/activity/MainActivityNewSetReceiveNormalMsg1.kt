/*
 * Logs the result code once enabling receipt of normal messages finishes, and takes no further
 * action on it.
 */
package com.mitenia.parentclient.activity

import android.util.Log

import com.huawei.android.hms.agent.push.handler.EnableReceiveNotifyMsgHandler

internal object MainActivityNewSetReceiveNormalMsg1 : EnableReceiveNotifyMsgHandler {
    override fun onResult(i: Int) {
        Log.e("zx", "set receiver normal msg end code:$i")
    }
}
