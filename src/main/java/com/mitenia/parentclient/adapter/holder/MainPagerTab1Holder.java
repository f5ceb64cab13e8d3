/*
 * Holds the top and bottom MainPageFunCombindBtn views of a main pager tab row, looked up once
 * from the row view so callers can bind them directly.
 */
package com.mitenia.parentclient.adapter.holder;

import android.view.View;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.adapter.base.BaseHolder;
import com.mitenia.parentclient.widget.MainPageFunCombindBtn;

public class MainPagerTab1Holder extends BaseHolder {

    public MainPageFunCombindBtn topBtn;
    public MainPageFunCombindBtn bottom;
    public String msg;

    /**
     * Each findViewById returns null if the inflated layout lacks that id, leaving the field null.
     */
    public MainPagerTab1Holder(View itemView) {
        topBtn = (MainPageFunCombindBtn)itemView.findViewById(R.id.topMainPageFunCombindBtn);
        bottom = (MainPageFunCombindBtn)itemView.findViewById(R.id.bottomMainPageFunCombindBtn);
    }
}
