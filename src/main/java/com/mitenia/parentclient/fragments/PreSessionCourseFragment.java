/*
 * Shows three subject pages (maths, English and Chinese) under a tab strip in the shared app-bar
 * layout, with a status-bar tint view and a header at least as tall as the status bar.
 * onCreateView builds the views, pages and tabs. onStart attaches the pages through
 * CollectionPageAdapter on the child fragment manager and links tabs and pager, so it relies on
 * onCreateView having run. onDestroy drops the references.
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
 * 预习课程
 */

public class PreSessionCourseFragment extends SubscriberFragment {
    private TabLayout tab;
    private FrameLayout statusBarTintView;
    private ViewPager viewPager;
    private RelativeLayout topBg;
    private List<Fragment> fragments;
    private FragmentManager childFragmentManager;
    private ImageView backBeforeAct;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_general_appbarlayout, container, false);
        tab = (TabLayout) view.findViewById(R.id.general_top_tab);
        statusBarTintView = (FrameLayout) view.findViewById(R.id.statusBarTintView);
        statusBarTintView.addView(StatusBarUtil.initStatusbarTintView(getActivity()));
        topBg = (RelativeLayout) view.findViewById(R.id.top_bg);
        // The header's minimum height is the status bar height, so the tint view added above has
        // room.
        topBg.setMinimumHeight(StatusBarUtil.getStatusBarHeight(getActivity()));
        topBg.setBackgroundResource(R.drawable.presession_topbg);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        fragments = new ArrayList<>();
        // Page order must match the tab order added below (0 maths, 1 English, 2 Chinese), because
        // tabs and pager are linked only by index.
        fragments.add(new MathInfoFragment());
        fragments.add(new EnglishInfoFragment());
        fragments.add(new ChineseInfoFragment());
        // Tab labels are fixed strings here, so the count of three must be kept in step with the
        // three pages by hand.
        tab.addTab(tab.newTab().setText("数学"));
        tab.addTab(tab.newTab().setText("英语"));
        tab.addTab(tab.newTab().setText("语文"));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        childFragmentManager = getChildFragmentManager();
        // Rebuilt on each start over the same fragments list, through the child manager so the
        // pages belong to this fragment.
        viewPager.setAdapter(new CollectionPageAdapter(childFragmentManager, fragments));
        // Old listeners are cleared first, so each onStart leaves exactly one listener in each
        // direction.
        viewPager.clearOnPageChangeListeners();
        tab.clearOnTabSelectedListeners();
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tab));
        tab.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared after super.onDestroy; a destroyed instance does not start again, so these are
        // not read afterwards.
        tab = null;
        viewPager = null;
        fragments = null;
        childFragmentManager = null;
    }
}
