/*
 * Closes the dialog whichever of its buttons is pressed, ignoring the button index.
 */
package com.mitenia.parentclient.activity

import android.content.DialogInterface

class EyecareDialogClickListener : DialogInterface.OnClickListener{
    override fun onClick(dialog : DialogInterface, which : Int){
        dialog.dismiss()
    }
}
