package com.mitenia.parentclient.fragments

import android.app.Dialog
import android.view.View

internal class SearchFragmentOnItemClickClosure3(private val builder: Dialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        builder.dismiss()
    }

}
