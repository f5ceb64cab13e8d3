/*
 * Receives selection changes from a MultipleCheckButton and does nothing with the index.
 */
package com.mitenia.parentclient.activity

import com.mitenia.parentclient.widget.MultipleCheckButton

object RemoteCartoonTimeSelectListener: MultipleCheckButton.OnSelectChangeListener {

    override fun onSelectChange(index: Int) {
    }

}
