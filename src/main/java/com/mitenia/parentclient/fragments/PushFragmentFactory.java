package com.mitenia.parentclient.fragments;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;

/**
 * 推送页 fragment 的工厂
 */
public class PushFragmentFactory {

    /**
     *
     * 根据位置初始化对应的 Fragment
     *
     * @param position  当前位置
     * @return  对应位置的 Fragment
     */
    public static Fragment createFragment(int position, TabLayout mTabLayout) {
        System.out.println("position"+position);
        // Positions 0 to 3 get a new fragment on every call and nothing is kept, so no fragment
        // outlives its screen; any other position gives null.
        Fragment fragment = null;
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
        return fragment;
    }

}
