/*
 * Click listener that closes the dialog it was built with whenever the view it is attached to is
 * tapped.
 */
package com.mitenia.parentclient.activity

import android.app.Dialog
import android.view.View

internal class RecreationCategoryActivityInfoSafePlayAudio2(internal val builder: Dialog)//关闭对话框
    : View.OnClickListener {

    override fun onClick(v: View?) {
        builder.dismiss()
    }
}
