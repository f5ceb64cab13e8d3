/*
 * Click listener that takes no action when its view is clicked.
 */
package com.mitenia.parentclient.activity

import android.view.View

object CartoonTimeClickListener : View.OnClickListener{
    override fun onClick(view : View?){
    }
}
