/*
 * Logs the return code when a push token request finishes, and does not otherwise act on it.
 */
package com.mitenia.parentclient.activity

import android.util.Log

import com.huawei.android.hms.agent.push.handler.GetTokenHandler

internal object MainActivityNewGetToken1 : GetTokenHandler {
    override fun onResult(rtnCode: Int) {
        Log.e("zx", "get token end code:$rtnCode")
    }
}
