package com.mitenia.parentclient.fragments

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import com.mitenia.parentclient.R
import com.mitenia.parentclient.base.MyApp
import com.mitenia.parentclient.util.Utils

internal class SubFragInterChatVideoCotrolClickClosure(private val chat: SubFragInterChat) : View.OnClickListener {

    override fun onClick(v: View) {
        if (!chat.isRemotecontrol) {
            Utils.showToast(chat.activity,
                    chat.getResources().getString(R.string.you_are_not_permissions))
            return
        }
        if (MyApp.s_isCurrentToyOnline) {

            if (Utils.isNetworkAvaible(chat.activity)) {
                if (MyApp.qavsdkIsWorking()) {
                    Utils.showToast(chat.activity, "视频SDK已启用")
                    return
                }
                if (Utils.isNetwork3G(chat.activity)) {
                    AlertDialog.Builder(chat.activity)
                            .setTitle(chat.getResources()
                                    .getString(R.string.not_wifi_network_caution))
                            .setPositiveButton("确定", object : DialogInterface.OnClickListener {
                                override fun onClick(arg0: DialogInterface, arg1: Int) {
                                    chat.startTencentVideoChat()
                                }
                            })
                            .setNegativeButton("取消", object: DialogInterface.OnClickListener {
                                override fun onClick(arg0: DialogInterface, arg1: Int) {
                                }
                            }).show()
                } else if (Utils.isNetworkWifi(chat.activity)) {
                    chat.startTencentVideoChat()
                }
            } else {

                Utils.showToast(chat.context,
                        chat.getString(R.string.http_network_disconnect))
            }

        } else {
            Utils.showToast(chat.activity, "机器人不在线")
        }
    }

}
