package com.mitenia.parentclient.fragments;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.util.SparseArray;

/**
 * 课程辅导 fragment 的工厂
 */
public class StuFragmentFactory {

    /**
     * Static per-position cache for the three tutoring pages, positions 0 to 2.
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
        // A cached entry is returned only for positions the switch does not handle; 0 to 2 always
        // get a new instance.
        Fragment fragment = mFragments.get(position);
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
        // Only non-null fragments are stored, so an unknown position never caches null.
        if (fragment != null) {
            mFragments.append(position,fragment);
        }
        return fragment;
    }

}
