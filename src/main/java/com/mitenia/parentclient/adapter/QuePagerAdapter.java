/*
 * Supplies one FragQuePage per title to a ViewPager, passing each page its position and the shared
 * TabLayout. Page count and titles come straight from the title list. FragmentPagerAdapter calls
 * getItem only when the FragmentManager does not already hold a fragment for that position, so
 * each call builds a new page.
 */
package com.mitenia.parentclient.adapter;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.mitenia.parentclient.fragments.FragQuePage;

import java.util.List;

public class QuePagerAdapter extends FragmentPagerAdapter {

    private TabLayout mTabLayout;

    private List<String> mTitles;

    public QuePagerAdapter(FragmentManager fm,TabLayout mTabLayout,List<String> mTitles) {
        super(fm);
        this.mTabLayout = mTabLayout;
        this.mTitles = mTitles;
    }

    @Override
    public Fragment getItem(int position) {

        return new FragQuePage(position,mTabLayout);
    }

    @Override
    public int getCount() {
        return mTitles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }
}
