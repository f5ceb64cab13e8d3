package com.mitenia.parentclient.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager adapter over the tab fragments. Item ids are the positions, so a page can be found again
 * with findFragmentByTag(getFragmentName(pagerId, position)).
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> mFragments;

    public SectionsPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments == null ? 0 : mFragments.size();
    }

    /**
     * The tag FragmentPagerAdapter gives the page at position in the pager with id viewId.
     */
    public static String getFragmentName(int viewId, int position) {
        return "android:switcher:" + viewId + ":" + position;
    }
}
