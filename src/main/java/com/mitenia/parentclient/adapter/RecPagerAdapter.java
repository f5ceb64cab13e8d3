/*
 * Pages are built by RecFragmentFactory from their position, and tab labels come from a custom
 * tab_item layout rather than page titles. getPageTitle returns null, so the TabLayout shows no
 * text of its own, and each tab's label and underline come only from getTabView.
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
import com.mitenia.parentclient.fragments.RecFragmentFactory;

import java.util.List;

public class RecPagerAdapter extends FragmentPagerAdapter {

    private TabLayout mTabLayout;

    private List<String> mTitles;

    private Context context;

    public RecPagerAdapter(FragmentManager fm,TabLayout mTabLayout,List<String> mTitles, Context context) {
        super(fm);
        this.mTabLayout = mTabLayout;
        this.mTitles = mTitles;
        // The application context is used only to inflate tab views, so the adapter does not keep
        // the caller's activity alive.
        this.context = context.getApplicationContext();
    }

    @Override
    public Fragment getItem(int position) {
        return RecFragmentFactory.createFragment(position, mTabLayout);
    }

    @Override
    public int getCount() {
        return mTitles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }

    //自定义tab
    public View getTabView(int position) {
        // Inflated with a null parent; the TabLayout supplies the layout parameters when the view
        // is set as a tab's custom view.
        View v = LayoutInflater.from(context).inflate(R.layout.tab_item, null);
        TextView tv = (TextView) v.findViewById(R.id.textView);
        tv.setText(mTitles.get(position));
        View line = v.findViewById(R.id.line);
        // Only the first tab starts with its underline visible, matching the page shown first. The
        // others use INVISIBLE rather than GONE so every tab keeps the same height.
        if(position == 0){
            line.setVisibility(View.VISIBLE);
        }else {
            line.setVisibility(View.INVISIBLE);
        }
        notifyDataSetChanged();
        return v;
    }
}
