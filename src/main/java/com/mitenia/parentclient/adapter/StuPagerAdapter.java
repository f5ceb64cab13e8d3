/*
 * Pager adapter whose pages come from StuFragmentFactory by position, with one page per entry in
 * the title list. Page titles are null, so tab labels come from custom views built by getTabView.
 * Each of these views shows its title and shows the underline only for the first tab.
 */
package com.mitenia.parentclient.adapter;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.fragments.StuFragmentFactory;

import java.util.List;

public class StuPagerAdapter extends FragmentPagerAdapter {
    private TabLayout mTabLayout;
    private List<String> mTitles;
    private Context context;

    public StuPagerAdapter(FragmentManager fm, TabLayout tabLayout, List<String> titles, Context context) {
        super(fm);
        this.mTabLayout = tabLayout;
        this.mTitles = titles;
        this.context = context;
    }


    @Override
    public Fragment getItem(int position) {
        // The tab layout is passed to each created fragment together with its position.
        return StuFragmentFactory.createFragment(position, mTabLayout);
    }

    @Override
    public int getCount() {
        return mTitles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Returning null leaves tab text to the custom views from getTabView.
        return null;
    }

    public View getTabView(int position) {
        View v = LayoutInflater.from(context).inflate(R.layout.tab_item, null);
        TextView tv = (TextView) v.findViewById(R.id.textView);
        tv.setText(mTitles.get(position));
        View line = v.findViewById(R.id.line);
        // Only position 0 starts with a visible underline. The line stays in layout when hidden
        // because INVISIBLE keeps its space.
        if (position == 0)
            line.setVisibility(View.VISIBLE);
        else
            line.setVisibility(View.INVISIBLE);
        // Every call to getTabView also notifies the pager that its data set changed.
        notifyDataSetChanged();
        return v;
    }
}
