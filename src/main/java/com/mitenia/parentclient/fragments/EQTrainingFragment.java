/*
 * Shows a tabbed pager of five pages under a header with its own background image, sized to the
 * status bar. onCreateView inflates the shared app-bar layout, builds the page list and adds one
 * tab for each entry of the eq_training_tab_title string array. onStart wraps the pages in a
 * CollectionPageAdapter on the child fragment manager and links tabs and pager both ways. Tabs and
 * pages are matched only by position, and onDestroy drops the view and list references.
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

public class EQTrainingFragment extends SubscriberFragment {

    private String[] title;

    private TabLayout tab;
    private ViewPager viewPager;
    private List<Fragment> fragments;
    private FragmentManager fragmentManager;
    private FrameLayout statusBarTintView;
    private RelativeLayout topBg;
    private ImageView backBeforeAct;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_general_appbarlayout,container,false);
        tab= (TabLayout) view.findViewById(R.id.general_top_tab);
        statusBarTintView= (FrameLayout) view.findViewById(R.id.statusBarTintView);
        statusBarTintView.addView(StatusBarUtil.initStatusbarTintView(getActivity()));
        viewPager= (ViewPager) view.findViewById(R.id.viewpager);
        topBg= (RelativeLayout) view.findViewById(R.id.top_bg);
        // The minimum height keeps the header at least as tall as the status bar.
        topBg.setMinimumHeight(StatusBarUtil.getStatusBarHeight(getActivity()));
        // Gives this screen its own header image within the shared layout.
        topBg.setBackgroundResource(R.drawable.eqtraining_topbg);

        // The tab count follows this resource array, while the page count is fixed at five below,
        // and each tab index selects the page at the same index.
        title = getResources().getStringArray(R.array.eq_training_tab_title);

        fragments=new ArrayList<>();
        fragments.add(new MathInfoFragment());
        fragments.add(new MathInfoFragment());
        fragments.add(new MathInfoFragment());
        fragments.add(new MathInfoFragment());
        fragments.add(new MathInfoFragment());


        for (String s:title) {
            tab.addTab(tab.newTab().setText(s));
        }



        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // A fresh adapter is built over the same page list on every start, using the child manager
        // because the pages are hosted inside this fragment.
        fragmentManager=getChildFragmentManager();
        CollectionPageAdapter adapter=new CollectionPageAdapter(fragmentManager,fragments);
        viewPager.setAdapter(adapter);
        // onStart can repeat for one view, so old sync listeners are removed before new ones are
        // added; otherwise each start would add duplicates.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tab));
        tab.clearOnTabSelectedListeners();
        tab.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the references taken in onCreateView and onStart.
        tab=null;
        viewPager=null;
        fragments=null;
        fragmentManager=null;
    }
}
