/*
 * Pager adapter whose pages come from QueFragmentFactory by position, with one page per title. Tab
 * labels come only from custom views built by getTabView. Each view shows its title, with the
 * underline visible only for the first tab.
 */
package com.mitenia.parentclient.adapter;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.fragments.QueFragmentFactory;

import java.util.List;

public class SubFragQueAdapter extends FragmentStatePagerAdapter {
    private TabLayout mTabLayout;
    private List<String> mTitles;
    private Context context;

    public SubFragQueAdapter(FragmentManager fm, TabLayout tabLayout, List<String> titles, Context context) {
        super(fm);
        this.mTabLayout = tabLayout;
        this.mTitles = titles;
        this.context = context;
    }


    @Override
    public Fragment getItem(int position) {
        // The factory receives the tab layout together with the position.
        return QueFragmentFactory.createFragment(position, mTabLayout);
    }

    @Override
    public int getCount() {
        return mTitles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // Null leaves the labels to the custom tab views.
        return null;
    }

    public View getTabView(int position) {
        View v = LayoutInflater.from(context).inflate(R.layout.tab_item, null);
        TextView tv = (TextView) v.findViewById(R.id.textView);
        tv.setText(mTitles.get(position));
        View line = v.findViewById(R.id.line);
        // The first tab starts with a visible underline; the others keep its space but hide it.
        if (position == 0)
            line.setVisibility(View.VISIBLE);
        else
            line.setVisibility(View.INVISIBLE);
        // Building any tab view also notifies the pager that its data set changed.
        notifyDataSetChanged();
        return v;
    }
}
