/*
 * Hosts a ViewPager of fragments from SubFragPushAdapter, linked to a fixed TabLayout with custom
 * tab views, with tapping and swiping kept in sync. While started, it is registered on the
 * EventBus and asks the TCP service for the parents list. From the reply it copies the "play"
 * right of the entry matching MyApp.s_pid into TempCache.s_play. A broadcast receiver active from
 * onCreate to onDestroy closes the screen on the "quit_activity_notlogin" action.
 */
package com.mitenia.parentclient.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.adapter.SubFragPushAdapter;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.entry.ParentInfo;
import com.mitenia.parentclient.util.CToast;
import com.mitenia.parentclient.util.DLog;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.util.StatusBarUtil;
import com.mitenia.parentclient.util.TempCache;
import com.mitenia.tcp.ParentGetParentsListEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParentPushActivity extends FragmentActivity {
    /**
     * Passed with topBg and the status-bar view to StatusBarUtil when the top area is set up.
     */
    private float proportion = 2.88f;
    private LinearLayout topBg;
    private FrameLayout viewstub;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FragmentManager fm;
    /**
     * Sent with the parents-list request and checked on the reply, so replies requested under
     * other tags are ignored.
     */
    private String parentListTag = "ParentPushActivity";


    private int topBgHeight;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parent_push_activity);

        topBg = (LinearLayout)findViewById(R.id.top_bg);
        viewstub = (FrameLayout)findViewById(R.id.statusBarTintView);

        StatusBarUtil.initStatusbarAndTopbg(ParentPushActivity.this,proportion,topBg,viewstub);
        StatusBarUtil.darkMode(this,false, getResources().getColor(R.color.tran_white),0);

        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        fm = getSupportFragmentManager();
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        //设置适配器
        final SubFragPushAdapter adapter = new SubFragPushAdapter(fm  , tabLayout , this);
        viewPager.setAdapter(adapter);
        //设置tab数据
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        //为TabLayout设置ViewPager
        tabLayout.setupWithViewPager(viewPager);

        registerQuitActivityReceiver();
        // Custom views are set after setupWithViewPager, because that call creates the tabs from
        // the adapter; before it there are no tabs to attach them to.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(adapter.getTabView(i));
        }

        //添加tablayout的tab切换监听事件
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                //获取tab位置并设置内容栏跟着改变
                viewPager.setCurrentItem(tab.getPosition());
                View view = tab.getCustomView();
                View lineView = view.findViewById(R.id.line);
                TextView textView = (TextView) view.findViewById(R.id.textView);
                textView.setTextColor(Color.parseColor("#008cf3"));
                lineView.setVisibility(View.VISIBLE);

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                View lineView = view.findViewById(R.id.line);
                TextView textView = (TextView) view.findViewById(R.id.textView);
                textView.setTextColor(Color.parseColor("#333333"));
                lineView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        //添加viewpager的滑动监听事件
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                tabLayout.getTabAt(position).select();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    private void registerQuitActivityReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("quit_activity_notlogin");
        // Priority 1 only affects the order in which receivers get an ordered broadcast.
        filter.setPriority(1);
        registerReceiver(mBroadcastReceiverQuitActivity, filter);
    }
    @Override
    protected void onStart() {
        super.onStart();
        // The bus is registered with priority 2 here and unregistered in onStop, so replies that
        // arrive while the screen is stopped are not delivered. The request goes out after
        // registration.
        EventBus.getDefault().register(this, 2);
        MyApp.getTcpService().getParentsList(Pref.getCurrentToyidWithPid(MyApp.s_pid),parentListTag);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }


    public void onEventMainThread(ParentGetParentsListEvent event){

        if (TextUtils.isEmpty(event.mDesc) || !parentListTag.equals(event.mTag))
            return;

        JSONObject ret = null;
        // The reply is first read as an object, and any object carrying "eid" counts as failure
        // and shows a toast. An object without "eid" throws as well and falls to the array parse,
        // which then fails and is only logged.
        try {
            ret = new JSONObject(event.mDesc);
            int eid = ret.getInt("eid");
            CToast.showCustomToast(ParentPushActivity.this, "获取家长列表失败");
        }catch (JSONException e){
            try {
                // A JSON array is the success case. Every entry must have "pid" and a "rights"
                // object, and one missing either throws and ends the loop. TempCache.s_play
                // changes only for the entry whose pid equals MyApp.s_pid and only if its rights
                // contain "play".
                JSONArray jsonArray = new JSONArray(event.mDesc);
                int size = jsonArray.length();
                ParentInfo parentInfo;
                for (int i = 0; i < size; i++) {
                    JSONObject parentObject = jsonArray.getJSONObject(i);
                    parentInfo = new ParentInfo();
                    parentInfo.pid = parentObject.getInt("pid");
                    JSONObject rightsObject = parentObject.getJSONObject("rights");
                    if (parentInfo.pid == MyApp.s_pid) {
                        if (rightsObject.has("play")) {
                            TempCache.s_play = rightsObject.getBoolean("play");
                        }
                    }
                }
            }catch (JSONException e1){
                e1.printStackTrace();
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver also fires while the screen is
        // stopped.
        unregisterReceiver(mBroadcastReceiverQuitActivity);
    }

    private BroadcastReceiver mBroadcastReceiverQuitActivity = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            DLog.p("ParentPushActivity","onReceive notifyRefresh");
            ParentPushActivity.this.finish();
        }

    };
}
