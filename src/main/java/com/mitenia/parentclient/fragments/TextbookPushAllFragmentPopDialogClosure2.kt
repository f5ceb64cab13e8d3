package com.mitenia.parentclient.fragments

import android.app.Dialog
import android.view.View

/**
 * 弹框消失监听类
 */
internal class TextbookPushAllFragmentPopDialogClosure2(private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
