/*
 * Click listener whose handler is empty, so clicks have no effect.
 */
package com.mitenia.parentclient.activity

import android.view.View

object RemoteCartoonTimeClickListener : View.OnClickListener {

    override fun onClick(v: View?) {

    }

}
