package com.mitenia.parentclient.fragments;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.util.SparseArray;

/**
 * 推荐页 fragment 的工厂
 */
public class RecFragmentFactory {

    /**
     * Static per-position cache; positions 0 to 5 map to the six recommendation pages.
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
        System.out.println("position"+position);
        // The cached value is looked up first but is overwritten whenever the position is 0 to 5.
        Fragment fragment = mFragments.get(position);
        // Every created page gets the shared TabLayout so it can change the tab bar's background
        // while scrolling.
        switch (position) {
            case 0:
                fragment = new FragRecSong(mTabLayout);
                break;
            case 1:
                fragment = new FragRecSinology(mTabLayout);
                break;
            case 2:
                fragment = new FragRecStory(mTabLayout);
                break;
            case 3:
                fragment = new FragRecKnowledge(mTabLayout);
                break;
            case 4:
                fragment = new FragRecMusic(mTabLayout);
                break;
            case 5:
                fragment = new FragRecCartoon(mTabLayout);
                break;
        }
        // Null results, which happen for unknown positions with no cached entry, are not cached.
        if (fragment != null) {
            mFragments.append(position,fragment);
        }
        return fragment;
    }

}
