/*
 * Logs the result code passed to the agreement query callback, and does not act on it further.
 */
package com.mitenia.parentclient.activity

import android.util.Log

import com.huawei.android.hms.agent.push.handler.QueryAgreementHandler

internal object MainActivityNewShowAgreement1 : QueryAgreementHandler {
    override fun onResult(i: Int) {
        Log.e("zx", "set show agreement end code:$i")
    }
}
