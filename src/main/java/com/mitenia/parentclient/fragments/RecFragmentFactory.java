package com.mitenia.parentclient.fragments;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;

/**
 * 推荐页 fragment 的工厂
 */
public class RecFragmentFactory {

    /**
     *
     * 根据位置初始化对应的 Fragment
     *
     * @param position  当前位置
     * @return  对应位置的 Fragment
     */
    public static Fragment createFragment(int position, TabLayout mTabLayout) {
        System.out.println("position"+position);
        // Positions 0 to 5 get a new page on every call and nothing is kept, so no page outlives
        // its screen; any other position gives null.
        Fragment fragment = null;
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
        return fragment;
    }

}
