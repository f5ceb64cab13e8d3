package com.mitenia.parentclient.fragments;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.util.SparseArray;

/**
 * 推送页 fragment 的工厂
 */
public class PushFragmentFactory {

    /**
     * Static cache keyed by tab position; it is shared for the whole process.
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
        // The cached entry is looked up, but positions 0 to 3 always create a new fragment and
        // overwrite it.
        Fragment fragment = mFragments.get(position);
        switch (position) {
            case 0:
                fragment = new FragPushFile();
                break;
            case 1:
                fragment = new FragPushWeb();
                break;
            case 2:
                fragment = new FragPushShare();
                break;
            case 3:
                fragment = new FragPushOneSelfShare();
                break;
        }
        // Any position outside 0 to 3 returns the cached fragment, or null if none was ever
        // stored.
        if (fragment != null) {
            mFragments.append(position,fragment);
        }
        return fragment;
    }

}
