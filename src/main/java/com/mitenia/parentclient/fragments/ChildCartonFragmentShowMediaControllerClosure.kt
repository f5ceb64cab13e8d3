package com.mitenia.parentclient.fragments

import com.mitenia.parentclient.util.OnDemandPlayer

internal object ChildCartonFragmentShowMediaControllerClosure : Runnable {
    override fun run() {
        OnDemandPlayer.getInstance().setControllerShowing(true)
    }
}
