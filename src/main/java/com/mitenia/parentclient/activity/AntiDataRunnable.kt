/*
 * Sends the "anti_data" control command, with no payload, to the toy bound to the current parent
 * id.
 */
package com.mitenia.parentclient.activity

import com.mitenia.parentclient.base.MyApp
import com.mitenia.parentclient.util.Pref

object AntiDataRunnable : Runnable{
    override fun run(){
        MyApp.getTcpService().sendControlCmd(MyApp.s_pid, Pref.getCurrentToyidWithPid(MyApp.s_pid), "anti_data", null)
    }
}
