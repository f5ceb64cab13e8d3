/*
 * Logs the result code when the push service finishes reporting push state, and takes no other
 * action on it.
 */
package com.mitenia.parentclient.activity

import android.util.Log

import com.huawei.android.hms.agent.push.handler.GetPushStateHandler

internal object MainActivityNewGetPushState1 : GetPushStateHandler {
    override fun onResult(i: Int) {
        Log.e("zx", "get push state end code:$i")
    }
}
