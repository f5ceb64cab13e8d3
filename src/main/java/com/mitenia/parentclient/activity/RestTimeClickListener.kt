/*
 * Handles the rest-time button in a dialog. When anti-addiction is off, it arms a callback that
 * runs the cool-down and command once the parent check passes, shows the switch, turns the flag on
 * and saves it. When the flag is already on, it runs the cool-down and command at once. The dialog
 * always closes afterwards.
 */
package com.mitenia.parentclient.activity

import android.app.Dialog
import android.view.View

import com.mitenia.parentclient.base.MyApp
import com.mitenia.parentclient.util.show

class RestTimeClickListener(private val screenActivity: ScreenTimeActivity, private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(view: View?) {
        if(MyApp.curToyinfo().anti_addition == 0){
            screenActivity.parentCheckToyCallBack = ParentCheckSuccessCallback(screenActivity)
            screenActivity.mScreen_OpenOrClose?.show()
            screenActivity.mScreen_OpenOrClose!!.postDelayed(ScrollToBottomRunnable(screenActivity), 100)
            MyApp.curToyinfo().anti_addition = 1
            screenActivity.editChlidren(MyApp.curToyinfo(), "anti_addition")
            screenActivity.setCurrentMode("anti_addition")
        }else{
            screenActivity.changeCoolDown()
            screenActivity.sendCmd("action_anti_addiction", "", "action_anti_addiction")
        }
        dialog.dismiss()
    }

}
