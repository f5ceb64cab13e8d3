package com.mitenia.parentclient.fragments

import android.app.Dialog
import android.view.View

internal class TextbookPushAllFragmentPopDialoggClosure(private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
