/*
 * Hosts two tabbed pages, alarm and countdown, in a ViewPager fed by AlarmClockAdapter, with a
 * TabLayout whose tabs use custom views supplied by the adapter. Selecting a tab moves the pager
 * and recolours that tab's text and underline. A receiver registered in onCreate and unregistered
 * in onDestroy closes the screen when the "quit_activity_notlogin" broadcast arrives. getResources
 * is overridden so that every lookup uses a default configuration.
 */
package com.mitenia.parentclient.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.adapter.AlarmClockAdapter;
import com.mitenia.parentclient.util.DLog;
import com.mitenia.parentclient.util.StatusBarUtil;

import java.util.ArrayList;

public class AlarmClockActivity extends FragmentActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Tab titles in page order, with index 0 for the alarm tab and index 1 for the countdown tab;
     * the adapter receives this same list.
     */
    private ArrayList<String> titles = new ArrayList<String>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm_clock_activity);
        StatusBarUtil.darkMode(this, true, Color.WHITE, 255);
        titles.add("闹钟");
        titles.add("倒计时");
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        AlarmClockAdapter adapter = new AlarmClockAdapter(getSupportFragmentManager(),this,titles);
        viewPager.setAdapter(adapter);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // setupWithViewPager rebuilds the tabs from the adapter, so the custom views must be
        // attached afterwards, as the loop below does.
        tabLayout.setupWithViewPager(viewPager);
        registerQuitActivityReceiver();
        // Gives each tab the adapter's custom view, which has the textView and line children that
        // the listener looks up. Without it, getCustomView would return null in the callbacks.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(adapter.getTabView(i));
        }
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                View view = tab.getCustomView();
                TextView view1 = (TextView) view.findViewById(R.id.textView);
                View view2 = view.findViewById(R.id.line);
                // A selected tab gets blue text and a visible underline. Unselected tabs go back
                // to dark grey, and their underline is made INVISIBLE rather than GONE, so it
                // keeps its space.
                view1.setTextColor(Color.parseColor("#008cf3"));
                view2.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                View view1 = view.findViewById(R.id.line);
                TextView textView = (TextView) view.findViewById(R.id.textView);
                textView.setTextColor(Color.parseColor("#333333"));
                view1.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }
    /**
     * Finishes this activity when the quit broadcast arrives. It is registered at runtime, so it
     * only receives while the activity is alive.
     */
    private BroadcastReceiver mBroadcastReceiverQuitActivity = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            DLog.p("AlarmClockActivity", "onReceive notifyRefresh");
            finish();
        }
    };
    private void registerQuitActivityReceiver() {
        IntentFilter f = new IntentFilter();
        f.addAction("quit_activity_notlogin");
        // Priority only affects delivery order for ordered broadcasts that other receivers also
        // match.
        f.setPriority(1);
        registerReceiver(mBroadcastReceiverQuitActivity, f);
    }
    /**
     * Resets the shared Resources to a default Configuration on every call, so user settings such
     * as font scale are overwritten with their defaults before any resource is read.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration,resources.getDisplayMetrics() );
        return resources;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. Unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(mBroadcastReceiverQuitActivity);
    }
}
