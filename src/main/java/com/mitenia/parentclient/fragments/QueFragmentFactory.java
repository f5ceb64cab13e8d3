package com.mitenia.parentclient.fragments;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.util.SparseArray;

/**
 * 问答页 fragment 的工厂
 */
public class QueFragmentFactory {

    /**
     * Static cache keyed by tab position; positions 0 to 4 are handled.
     */
    private static SparseArray<Fragment> mFragments = new SparseArray<Fragment>();
    /**
     *
     * 根据位置初始化对应的 Fragment
     *
     * @param position  当前位置
     * @return  对应位置的 Fragment
     */
    public static Fragment createFragment(int position, TabLayout mTabLayout) {
        // For positions 0 to 4 the cached value is replaced by a new fragment every call, so each
        // call gives a fresh instance.
        Fragment fragment = mFragments.get(position);
        switch (position) {
            case 0:
                fragment = new SubFragJoke(mTabLayout);
                break;
            case 1:
                fragment = new SubFragSpice(mTabLayout);
                break;
            case 2:
                fragment = new SubFragRiddle(mTabLayout);
                break;
            case 3:
                fragment = new SubFragAnswer(mTabLayout);
                break;
            case 4:
                fragment = new SubFragCerebral(mTabLayout);
                break;
        }
        // A position outside the switch returns the cached entry or null; only non-null results
        // are stored.
        if (fragment != null) {
            mFragments.append(position, fragment);
        }
        return fragment;
    }

}
