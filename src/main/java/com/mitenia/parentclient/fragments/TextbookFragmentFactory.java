package com.mitenia.parentclient.fragments;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;

public class TextbookFragmentFactory {

    /**
     * Positions 0 to 2 get a new fragment on every call and nothing is kept, so no fragment
     * outlives its screen; any other position gives null.
     */
    public static Fragment createFragment(int position, TabLayout tab)
    {
        System.out.println("position"+position);
        Fragment fragment = null;
        switch (position){
            case 0:
                fragment = new TextbookPushAllFragment();
                break;
            case 1:
                fragment = new TextbookPushUrlFragment();
                break;
            case 2:
                fragment = new TextbookLearnRecordFragment();
                break;
        }

        return fragment;
    }

}
