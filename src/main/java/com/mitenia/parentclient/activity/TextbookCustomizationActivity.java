/*
 * Hosts the textbook customization tabs: a ViewPager fed by TextbookCustomAdapter and tied to a
 * fixed TabLayout. Each tab uses the adapter's custom view and is restyled when selected. The top
 * background and status bar are sized from the design ratio in proportion. Back presses are
 * intercepted so that an open menu in the push-all fragment closes before the activity does.
 */
package com.mitenia.parentclient.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.adapter.TextbookCustomAdapter;
import com.mitenia.parentclient.fragments.TextbookPushAllFragment;
import com.mitenia.parentclient.util.StatusBarUtil;
import com.mitenia.parentclient.util.Utils;

public class TextbookCustomizationActivity extends FragmentActivity {
    private TabLayout tl_textbook;
    private ViewPager vPager;
    /**
     * Design-image ratio used by both the status bar setup and the top background height, so both
     * must read this same value.
     */
    private float proportion = 2.8625953f;//当前设计图大小
    private LinearLayout topBg;
    private FrameLayout viewstub;
    private TextbookCustomAdapter mPushAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_textbook_custom);
        topBg = (LinearLayout) findViewById(R.id.top_bg);
        viewstub = (FrameLayout) findViewById(R.id.statusBarTintView);
        StatusBarUtil.initStatusbarAndTopbg(this, proportion, topBg, viewstub);
        int color = getResources().getColor(R.color.tran_white);
        StatusBarUtil.darkMode(this, false, color, 0);

        tl_textbook = (TabLayout) findViewById(R.id.tl_textbook);

        //设置TopBg高度
        topBg.getLayoutParams().height = Utils.getTopBgHeight(this, proportion);
        vPager = (ViewPager) findViewById(R.id.vPager_fragment);
        // Keeps up to two pages on each side of the current one alive, so switching tabs does not
        // rebuild their fragments.
        vPager.setOffscreenPageLimit(2);
        mPushAdapter = new TextbookCustomAdapter(getSupportFragmentManager(), tl_textbook, this);
        vPager.setAdapter(mPushAdapter);

        // 设置tab固定不滑动
        tl_textbook.setTabMode(TabLayout.MODE_FIXED);

        tl_textbook.setupWithViewPager(vPager);

        // Custom views are attached after setupWithViewPager because that call rebuilds the tabs
        // from the adapter and would discard views set earlier.
        for (int i = 0; i < tl_textbook.getTabCount(); i++) {
            TabLayout.Tab tabAt = tl_textbook.getTabAt(i);
            tabAt.setCustomView(mPushAdapter.getTabView(i));
        }

        tl_textbook.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A selected tab turns blue and shows its underline; onTabUnselected reverses this
                // with dark grey and a hidden line. Every custom tab view must therefore contain
                // both line and textView.
                vPager.setCurrentItem(tab.getPosition());
                View view = tab.getCustomView();
                View line = view.findViewById(R.id.line);
                TextView textView = (TextView) view.findViewById(R.id.textView);
                textView.setTextColor(Color.parseColor("#008cf3"));
                line.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                View line = view.findViewById(R.id.line);
                TextView textView = (TextView) view.findViewById(R.id.textView);
                textView.setTextColor(Color.parseColor("#333333"));
                line.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    //菜单显示时返回键先隐藏菜单
    @Override
    public void onBackPressed() {
        Fragment fragment = mPushAdapter.getCurrentFragment();
        if (fragment instanceof TextbookPushAllFragment) {
            View menuContainer = ((TextbookPushAllFragment) fragment).getMenuContainer();
            // With no menu container the press is consumed and the activity stays open.
            if (menuContainer == null) {
                return;
            }
            int visibility = menuContainer.getVisibility();
            // A visible menu is hidden and the activity stays; only a second press with the menu
            // hidden leaves.
            if (visibility == View.VISIBLE) {
                ((TextbookPushAllFragment) fragment).getMenuContainer().setVisibility(View.INVISIBLE);
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }

    }
}
