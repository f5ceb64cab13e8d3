package com.mitenia.parentclient.fragments

import android.app.Dialog
import android.view.View

import com.mitenia.parentclient.base.MyApp
import com.mitenia.parentclient.entry.DemandMedia

internal class ChildCartonFragmentMyAdapterShowFavouriteDialogClosure2(private val media: DemandMedia, private val position: Int, private val dialog : Dialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        MyApp.getTcpService().sendFavouriteClickEvent(MyApp.s_pid, media.id, if (media.isfavourite == 0) 1 else 0,   position.toString() + "_ChildCartonFragmentMyAdapter")
        dialog.dismiss()
    }

}
