package com.mitenia.parentclient.fragments

import android.widget.PopupWindow

internal object FragmentMainNewInitSwitchToyPopClosure2 : PopupWindow.OnDismissListener {
    override fun onDismiss() {
    }

}
