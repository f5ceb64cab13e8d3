package com.mitenia.parentclient.fragments

import android.app.Dialog
import android.view.View

internal class ChildCartonFragmentMyAdapterShowFavouriteDialogClosure(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.dismiss()
    }

}
