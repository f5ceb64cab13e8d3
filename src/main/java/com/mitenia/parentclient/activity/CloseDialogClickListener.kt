/*
 * Closes the given dialog whenever the view it is attached to is clicked.
 */
package com.mitenia.parentclient.activity

import android.app.Dialog
import android.view.View

class CloseDialogClickListener(private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(view: View?) {
        dialog.dismiss()
    }

}
