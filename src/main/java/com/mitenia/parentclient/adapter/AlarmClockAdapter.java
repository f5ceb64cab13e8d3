/*
 * Supplies the pages and tab headers of a two-tab pager. getItem builds a fragment for each page,
 * and getCount follows the size of the titles list given at construction. getTabView inflates each
 * tab's header, with the first tab styled as selected. The titles list decides how many pages
 * exist, but only positions 0 and 1 have a fragment type.
 */
package com.mitenia.parentclient.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.fragments.FragAlarmAlarmClock;
import com.mitenia.parentclient.fragments.FragAlarmCountDown;

import java.util.ArrayList;

public class AlarmClockAdapter extends FragmentStatePagerAdapter {
    /**
     * Fragments registered here belong to this adapter instance only.
     */
    private SparseArray<Fragment> mFragments = new SparseArray<Fragment>();
    /**
     * Its size sets the page count and its entries the tab labels; getTabView indexes it by
     * position.
     */
    private ArrayList<String> mTitles;
    private Context mContext;


    public AlarmClockAdapter(FragmentManager fm, Context context, ArrayList<String> titles) {
        super(fm);
        mContext = context;
        mTitles = titles;
    }


    @Override
    public Fragment getItem(int position) {
        Fragment ret = mFragments.get(position);

        // Positions 0 and 1 always get a fresh fragment, which replaces the lookup above and is
        // stored in mFragments. Any other position returns whatever mFragments held, or null.
        switch (position) {
        case 0:
            ret = new FragAlarmAlarmClock();
            break;
        case 1:
            ret = new FragAlarmCountDown();
            break;
        }


        if (ret != null) {
            mFragments.append(position, ret);
        }
        return ret;
    }


    @Override
    public int getCount() {
        return mTitles.size();
    }

    public View getTabView(int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.tab_item, null);
        TextView title = (TextView) view.findViewById(R.id.textView);
        title.setTextSize(16);
        title.setTextColor(Color.parseColor("#333333"));
        title.setText(mTitles.get(position));
        View line = view.findViewById(R.id.line);
        line.setBackgroundColor(Color.parseColor("#008cf3"));
        // Only the first tab starts highlighted, with blue text and a visible underline. INVISIBLE
        // on the other tabs hides the line but keeps its layout space.
        if (position == 0) {
            line.setVisibility(View.VISIBLE);
            title.setTextColor(Color.parseColor("#008cf3"));
        } else {
            title.setTextColor(Color.parseColor("#333333"));
            line.setVisibility(View.INVISIBLE);
        }

        return view;
    }
}
