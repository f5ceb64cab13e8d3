/*
 * Receives selection changes from a SleepCheckButton and ignores the index.
 */
package com.mitenia.parentclient.activity

import com.mitenia.parentclient.widget.SleepCheckButton

object CartoonTimeSelectListener : SleepCheckButton.OnSelectChangeListener{
    override fun onSelectChange(index: Int){

    }
}
