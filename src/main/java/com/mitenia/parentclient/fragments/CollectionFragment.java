/*
 * Shows a tab strip above a swipeable pager of three list pages, with a header sized to the status
 * bar. onCreateView inflates the shared app-bar layout, sizes the header and builds both the page
 * list and the tab labels. onStart then wraps that page list in a CollectionPageAdapter and links
 * tabs and pager both ways, so it relies on onCreateView having run first. onDestroy drops the
 * view and list references.
 */
package com.mitenia.parentclient.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.adapter.CollectionPageAdapter;
import com.mitenia.parentclient.base.SubscriberFragment;
import com.mitenia.parentclient.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class CollectionFragment extends SubscriberFragment {
    private TabLayout tab;
    private ViewPager viewPager;
    private List<Fragment> fragments;
    private FragmentManager fragmentManager;
    private FrameLayout statusBarTintView;
    private RelativeLayout topBg;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_general_appbarlayout,container,false);
        tab= (TabLayout) view.findViewById(R.id.general_top_tab);
        viewPager= (ViewPager) view.findViewById(R.id.viewpager);
        statusBarTintView= (FrameLayout) view.findViewById(R.id.statusBarTintView);
        statusBarTintView.addView(StatusBarUtil.initStatusbarTintView(getActivity()));
        topBg= (RelativeLayout) view.findViewById(R.id.top_bg);
        // A minimum height equal to the status bar height keeps the header at least as tall as the
        // status bar.
        topBg.setMinimumHeight(StatusBarUtil.getStatusBarHeight(getActivity()));


        // Tab i pairs with page i only by position, so pages and tab labels must be added in the
        // same order and count.
        fragments=new ArrayList<>();
        fragments.add(new RecycleListFragment());
        fragments.add(new RecycleListFragment());
        fragments.add(new RecycleListFragment());

        tab.addTab(tab.newTab().setText("yule1"));
        tab.addTab(tab.newTab().setText("yule2"));
        tab.addTab(tab.newTab().setText("yule3"));
        return view;
    }
    @Override
    public void onStart() {
        super.onStart();
        // The child manager is used because the pages are hosted inside this fragment, not
        // directly in the activity.
        fragmentManager=getChildFragmentManager();
        CollectionPageAdapter adapter=new CollectionPageAdapter(fragmentManager,fragments);
        viewPager.setAdapter(adapter);
        // onStart can run many times for one view, so old listeners are cleared first; otherwise
        // each restart would stack another pair of sync listeners.
        viewPager.clearOnPageChangeListeners();
        tab.clearOnTabSelectedListeners();
        // Swipes on the pager move the tab indicator, and taps on a tab switch the pager page.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tab));
        tab.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        tab=null;
        viewPager=null;
        fragments=null;
        fragmentManager=null;
    }
}
