/*
 * Once the parent check succeeds, starts the cool-down on the screen-time activity and then sends
 * the anti-addiction action command.
 */
package com.mitenia.parentclient.activity

class ParentCheckSuccessCallback(private val screenActivity: ScreenTimeActivity) : ScreenTimeActivity.ParentCheckToyCallBack {

    override fun success() {
        screenActivity.changeCoolDown()
        screenActivity.sendCmd("action_anti_addiction", "", "action_anti_addiction")
    }

}
