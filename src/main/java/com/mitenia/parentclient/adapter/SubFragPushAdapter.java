/*
 * State-keeping pager adapter with four fixed pages from PushFragmentFactory, whose tab labels
 * come from a built-in title array. getTabView builds each tab's custom view with the title, a
 * 13px top margin and a blue underline. The first tab starts highlighted.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.fragments.PushFragmentFactory;

public class SubFragPushAdapter extends FragmentStatePagerAdapter {

    /**
     * Array order fixes which title goes with which factory position, and its length gives the
     * page count.
     */
    private String[] mTitles = {"推送文件", "网页链接", "所有分享", "我的推送"};

    private TabLayout tablayout;


    private Context context;

    public SubFragPushAdapter(FragmentManager fm, TabLayout tablayout, Context context) {
        super(fm);
        this.tablayout = tablayout;

        // The application context is kept, so tab views are inflated without the activity's theme.
        this.context = context.getApplicationContext();

    }


    @Override
    public Fragment getItem(int position) {
        // The position must stay within the four titles, since the page count comes from the
        // array.
        return PushFragmentFactory.createFragment(position, tablayout);
    }

    @Override
    public int getCount() {
        return mTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Null leaves tab labels to getTabView.
        return null;
    }

    public View getTabView(int position) {
        View v = LayoutInflater.from(context).inflate(R.layout.tab_item, null);
        TextView tv = (TextView) v.findViewById(R.id.textView);
        tv.setTextColor(Color.parseColor("#333333"));
        tv.setText(mTitles[position]);
        // These new wrap-content params replace the text view's params from the layout.
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // setMargins takes pixels, so the 13 top margin does not scale with screen density.
        params.setMargins(0,13,0,0);
        tv.setLayoutParams(params);
        View line = v.findViewById(R.id.line);
        line.setBackgroundColor(Color.parseColor("#008cf3"));
        // Only position 0 gets blue text and a visible line.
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
