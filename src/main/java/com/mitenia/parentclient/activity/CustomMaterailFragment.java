/*
 * Builds a three-page tab screen: one CustomMaterailPushFragment and two RecycleListFragment
 * pages, shown in a ViewPager under a TabLayout. onCreateView inflates the layout, adds a
 * status-bar tint view, gives the top background a minimum height equal to the status bar height,
 * and creates the page list and the three tabs in matching order. onStart then binds the pages to
 * the pager through the child fragment manager and links tab and pager in both directions, and
 * onDestroy drops the held references.
 */
package com.mitenia.parentclient.activity;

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
import com.mitenia.parentclient.fragments.CustomMaterailPushFragment;
import com.mitenia.parentclient.fragments.RecycleListFragment;
import com.mitenia.parentclient.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义模块的fragment
 * */
public class CustomMaterailFragment extends SubscriberFragment {


    private FragmentManager fragmentManager ;
    private TabLayout tab;
    private RelativeLayout topBg;
    private ViewPager viewPager;
    private List<Fragment> fragments;
    private FrameLayout statusBarTintView;
    private ImageView backBeforeAct;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_general_appbarlayout, container, false);
        tab = (TabLayout) view.findViewById(R.id.general_top_tab);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        statusBarTintView = (FrameLayout) view.findViewById(R.id.statusBarTintView);
        statusBarTintView.addView(StatusBarUtil.initStatusbarTintView(getActivity()));
        topBg = (RelativeLayout) view.findViewById(R.id.top_bg);
        topBg.setMinimumHeight(StatusBarUtil.getStatusBarHeight(getActivity()));

        // The page list order must match the tab order below (index 0 is the push page, 1 and 2
        // the list pages), because the listeners in onStart map a tab position to the same pager
        // position.
        fragments = new ArrayList<>();
        fragments.add(new CustomMaterailPushFragment());
        fragments.add(new RecycleListFragment());
        fragments.add(new RecycleListFragment());
        tab.addTab(tab.newTab().setText("所有推送"));
        tab.addTab(tab.newTab().setText("推送教材"));
        tab.addTab(tab.newTab().setText("学习记录"));

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The child fragment manager is used because the pages live inside this fragment; it is
        // fetched in onStart, which relies on viewPager and fragments already being set by
        // onCreateView.
        fragmentManager = getChildFragmentManager();
        // A new adapter and a new pair of listeners are attached on every onStart; the previous
        // listeners are cleared first so only one pair stays attached.
        viewPager.setAdapter(new CollectionPageAdapter(fragmentManager,fragments));
        viewPager.clearOnPageChangeListeners();
        tab.clearOnTabSelectedListeners();
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tab));
        tab.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        tab = null;
        viewPager = null;
        fragments = null;
        fragmentManager = null;
    }
}
