package com.mitenia.parentclient.fragments;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.util.SparseArray;

public class TextbookFragmentFactory {

    private static SparseArray<Fragment> mFragments = new SparseArray<Fragment>();


    /**
     * Positions 0 to 2 always get a new fragment that replaces the cached one; any other position
     * returns whatever is cached, or null.
     */
    public static Fragment createFragment(int position, TabLayout tab)
    {
        System.out.println("position"+position);
        Fragment fragment = mFragments.get(position);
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

        if (fragment != null) {
            mFragments.append(position, fragment);
        }

        return fragment;
    }

}
