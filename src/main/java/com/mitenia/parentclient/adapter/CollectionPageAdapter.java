/*
 * Pager adapter that hands out fragments by position from a list the caller keeps; the list is
 * held by reference.
 */
package com.mitenia.parentclient.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager adapter over a fixed list of page fragments; page i is fragments.get(i).
 */
public class CollectionPageAdapter extends FragmentPagerAdapter {
    private List<Fragment> mFragments;

    public CollectionPageAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list yields zero pages instead of throwing.
        return mFragments == null ? 0 : mFragments.size();
    }
}
