package com.mitenia.parentclient.fragments

import android.content.DialogInterface
import android.content.Intent
import com.tencent.avsdk.activity.ParentStartContextActivity
import com.mitenia.parentclient.base.MyApp
import com.mitenia.parentclient.util.Pref

internal class SubFragInterChatVodeoChatClickClosure1x1(private val chat: SubFragInterChat) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        Pref.setAvActivityIsRuning(chat.activity, false)
        val intent = Intent(chat.activity, ParentStartContextActivity::class.java)
        var toyid = Pref.getCurrentToyidWithPid(chat.activity, MyApp.s_pid)
        intent.putExtra("chat_toyid", toyid)
        chat.startActivity(intent)
        chat.mPop!!.dismiss()
    }


}
