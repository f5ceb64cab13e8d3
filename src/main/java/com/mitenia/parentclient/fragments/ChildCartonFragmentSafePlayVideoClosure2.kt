package com.mitenia.parentclient.fragments

import android.app.Dialog
import android.view.View

internal class ChildCartonFragmentSafePlayVideoClosure2(private val builder: Dialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        builder.dismiss()
    }

}
