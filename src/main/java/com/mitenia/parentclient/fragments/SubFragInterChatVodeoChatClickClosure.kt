package com.mitenia.parentclient.fragments

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import com.tencent.avsdk.activity.ParentStartContextActivity
import com.mitenia.parentclient.R
import com.mitenia.parentclient.base.MyApp
import com.mitenia.parentclient.util.Pref
import com.mitenia.parentclient.util.Utils

internal class SubFragInterChatVodeoChatClickClosure(private val fragment: SubFragInterChat) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (MyApp.s_isCurrentToyOnline) {
            if (!Utils.isNetworkAvaible(fragment.activity)) {
                Utils.showToast(fragment.activity,
                        fragment.getString(R.string.http_network_disconnect))
                return
            }
            if (!SubFragInterChat.parentAuthority) {
                Utils.showToast(fragment.context, "无视频权限")
                return
            }
            if (MyApp.qavsdkIsWorking()) {
                Utils.showToast(fragment.activity, "视频SDK已启用")
                return
            }

            if (Utils.isNetwork3G(fragment.activity)) {
                val normalDialog = AlertDialog.Builder(fragment.activity)
                normalDialog.setTitle(fragment.resources.getString(R.string.not_wifi_network_caution))
                normalDialog.setPositiveButton("确定", SubFragInterChatVodeoChatClickClosure1x1(fragment))
                normalDialog.setNegativeButton("取消"
                ) { _, _ -> }
                normalDialog.show()
            } else if (Utils.isNetworkWifi(fragment.activity)) {
                Pref.setAvActivityIsRuning(fragment.activity, false)
                val intent = Intent(fragment.activity, ParentStartContextActivity::class.java)
                intent.putExtra("chat_toyid",
                        Pref.getCurrentToyidWithPid(fragment.activity, MyApp.s_pid))
                fragment.startActivity(intent)
                fragment.mPop!!.dismiss()
            }


        } else {
            Utils.showToast(fragment.activity, "机器人不在线")
        }
    }

}
