package com.mitenia.parentclient.fragments;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;

/**
 * 问答页 fragment 的工厂
 */
public class QueFragmentFactory {

    /**
     *
     * 根据位置初始化对应的 Fragment
     *
     * @param position  当前位置
     * @return  对应位置的 Fragment
     */
    public static Fragment createFragment(int position, TabLayout mTabLayout) {
        // Positions 0 to 4 get a new fragment on every call and nothing is kept, so no fragment
        // or tab layout outlives its screen; any other position gives null.
        Fragment fragment = null;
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
        return fragment;
    }

}
