/*
 * State-keeping pager adapter whose pages come from LearnFragmentFactory by position, one per
 * title. Titles are supplied only through the custom tab views from getTabView. Each view has 16sp
 * grey text with a blue underline, and the first tab starts highlighted with blue text and a
 * visible line.
 */
package com.mitenia.parentclient.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.fragments.LearnFragmentFactory;

import java.util.ArrayList;

public class SubFragLearnAdapter extends FragmentStatePagerAdapter {
    private TabLayout mTabLayout;
    private ArrayList<String> mTitles;
    private Context context;

    public SubFragLearnAdapter(FragmentManager fm, TabLayout tabLayout, ArrayList<String> titles, Context context) {
        super(fm);
        this.mTabLayout = tabLayout;
        this.mTitles = titles;
        this.context = context;
    }


    @Override
    public Fragment getItem(int position) {
        // The factory receives the tab layout as well as the position.
        return LearnFragmentFactory.createFragment(position, mTabLayout);

    }

    @Override
    public int getCount() {
        return mTitles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Null leaves tab labels to getTabView.
        return null;
    }

    public View getTabView(int position) {
        View v = LayoutInflater.from(context).inflate(R.layout.tab_item, null);
        TextView tv = (TextView) v.findViewById(R.id.textView);
        // TextView.setTextSize(float) takes scaled pixels, so this is 16sp.
        tv.setTextSize(16);
        // This colour is overwritten in both branches below and stays only as a default.
        tv.setTextColor(Color.parseColor("#333333"));
        tv.setText(mTitles.get(position));
        View line = v.findViewById(R.id.line);
        line.setBackgroundColor(Color.parseColor("#008cf3"));
        // Only the first tab starts highlighted. Every other tab gets grey text and a hidden line
        // that still keeps its space.
        if (position == 0) {
            line.setVisibility(View.VISIBLE);
            tv.setTextColor(Color.parseColor("#008cf3"));
        } else {
            tv.setTextColor(Color.parseColor("#333333"));
            line.setVisibility(View.INVISIBLE);
        }
        return v;
    }
}
