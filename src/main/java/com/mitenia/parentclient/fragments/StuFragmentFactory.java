package com.mitenia.parentclient.fragments;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;

/**
 * 课程辅导 fragment 的工厂
 */
public class StuFragmentFactory {

    /**
     *
     * 根据位置初始化对应的 Fragment
     *
     * @param position  当前位置
     * @return  对应位置的 Fragment
     */
    public static Fragment createFragment(int position, TabLayout mTabLayout) {
        System.out.println("position"+position);
        // Positions 0 to 2 get a new fragment on every call and nothing is kept, so no fragment
        // or tab layout outlives its screen; any other position gives null.
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new FragStuMath(mTabLayout);
                break;
            case 1:
                fragment = new FragStuEnlish(mTabLayout);
                break;
            case 2:
                fragment = new FragStuPoetry(mTabLayout);
                break;
        }
        return fragment;
    }

}
