/*
 * Pages three fragments under tabs whose titles come from mTitles. Each page is built by
 * TextbookFragmentFactory and each tab's custom view by getTabView. The page count is the title
 * count, so factory positions 0 to 2 must stay aligned with the three titles. setPrimaryItem
 * records the page the pager shows, which getCurrentFragment returns; getPageTitle returns null,
 * leaving titles to the tab views.
 */
package com.mitenia.parentclient.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.fragments.TextbookFragmentFactory;

public class TextbookCustomAdapter extends FragmentPagerAdapter {

    private String[] mTitles = new String[]{"所有推送", "推送教材", "学习记录"};
    private Context context;

    private Fragment currentFragment;

    private TabLayout tablayout;

    public TextbookCustomAdapter(FragmentManager fm, TabLayout tablayout, Context context) {
        super(fm);
        this.tablayout = tablayout;

        // Keeps the application context rather than the one passed in, so the adapter holds no
        // reference to a shorter-lived context such as an Activity.
        this.context = context.getApplicationContext();

    }

    @Override
    public Fragment getItem(int position) {

        // The same tablayout is handed to every fragment the factory creates, whatever the
        // position.
        Fragment fragment = TextbookFragmentFactory.createFragment(position, tablayout);


        return fragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Recorded before the superclass call each time the pager sets its primary page;
        // getCurrentFragment returns null until the first call.
        currentFragment = (Fragment) object;
        super.setPrimaryItem(container, position, object);
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    @Override
    public int getCount() {
        return mTitles.length;
    }

    /**
     * p must be 0 to 2, or indexing mTitles throws. Only tab 0 starts highlighted, with blue text
     * and a visible line; other tabs get grey text and an INVISIBLE line that still takes up
     * space. Text size 15 is in sp, and the top margin of 13 is in pixels.
     */
    public View getTabView(final int p) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_tab_textbook, null);
        TextView textView = (TextView) view.findViewById(R.id.textView);
        textView.setTextSize(15);
        textView.setTextColor(Color.parseColor("#333333"));
        textView.setText(mTitles[p]);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 13, 0, 0);
        textView.setLayoutParams(params);
        View lineView = view.findViewById(R.id.line);
        lineView.setBackgroundColor(Color.parseColor("#008cf3"));
        if (p == 0) {
            lineView.setVisibility(View.VISIBLE);
            textView.setTextColor(Color.parseColor("#008cf3"));
        } else {
            textView.setTextColor(Color.parseColor("#333333"));
            lineView.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }
}
