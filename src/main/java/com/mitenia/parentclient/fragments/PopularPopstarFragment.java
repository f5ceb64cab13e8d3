/*
 * Builds a screen with a top tab strip over a swipeable pager. onCreateView inflates the shared
 * app-bar layout, adds a status-bar tint view, keeps the header at least as tall as the status
 * bar, creates seven MathInfoFragment pages and adds one tab per string in the
 * popular_popstar_tab_title array. onStart, which needs the views and pages from onCreateView,
 * attaches the pages through CollectionPageAdapter and links tabs and pager both ways. onDestroy
 * drops the references.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.adapter.CollectionPageAdapter;
import com.mitenia.parentclient.base.SubscriberFragment;
import com.mitenia.parentclient.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 明星榜
 */

public class PopularPopstarFragment extends SubscriberFragment {
    private TabLayout tab;
    private FrameLayout statusBarTintView;
    private ViewPager viewPager;
    private RelativeLayout topBg;
    private List<Fragment> fragments;
    /**
     * Tab labels come from resources, so the number of tabs follows this array, not the size of
     * fragments.
     */
    private String[] title;
    private FragmentManager childFragmentManager;
    private ImageView backBeforeAct;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_general_appbarlayout, container, false);
        tab = (TabLayout) view.findViewById(R.id.general_top_tab);
        statusBarTintView = (FrameLayout) view.findViewById(R.id.statusBarTintView);
        // Adds the view built by StatusBarUtil for the current activity; getActivity() is non-null
        // while the view is being created.
        statusBarTintView.addView(StatusBarUtil.initStatusbarTintView(getActivity()));
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        topBg = (RelativeLayout) view.findViewById(R.id.top_bg);
        // A minimum height, so the header never becomes shorter than the status bar height
        // reported for this activity.
        topBg.setMinimumHeight(StatusBarUtil.getStatusBarHeight(getActivity()));
        topBg.setBackgroundResource(R.drawable.popularpopstar_topbg);
        title = getResources().getStringArray(R.array.popular_popstar_tab_title);
        fragments = new ArrayList<>();
        fragments.add(new MathInfoFragment());
        fragments.add(new MathInfoFragment());
        fragments.add(new MathInfoFragment());
        fragments.add(new MathInfoFragment());
        fragments.add(new MathInfoFragment());
        fragments.add(new MathInfoFragment());
        fragments.add(new MathInfoFragment());
        // One tab per title, in array order; tab i and page i are tied together by the listeners
        // added in onStart.
        for (String t : title) {
            tab.addTab(tab.newTab().setText(t));
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Uses the child manager, so the pages are managed by this fragment and not by the
        // activity.
        childFragmentManager = getChildFragmentManager();
        // A new adapter is set on every start, so coming back from a stop rebuilds the pager over
        // the same page list.
        viewPager.setAdapter(new CollectionPageAdapter(childFragmentManager, fragments));
        // Both listener lists are cleared before adding, so repeated onStart calls leave one
        // listener in each direction instead of stacking copies.
        viewPager.clearOnPageChangeListeners();
        tab.clearOnTabSelectedListeners();
        // A swipe in the pager updates the selected tab, and the next line makes a tapped tab
        // switch the page.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tab));
        tab.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared after super.onDestroy; onStart does not run again on a destroyed instance, so
        // nothing reads these afterwards.
        tab = null;
        viewPager = null;
        fragments = null;
        childFragmentManager = null;
    }
}
