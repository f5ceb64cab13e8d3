package com.mitenia.parentclient.activity;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.fragments.FragmentInteraction;
import com.mitenia.parentclient.fragments.FragmentLearnNew;
import com.mitenia.parentclient.fragments.FragmentMainNew;
import com.mitenia.parentclient.fragments.FragmentRecreationNew;
import com.mitenia.parentclient.fragments.SubFragInterChat;
import com.mitenia.parentclient.service.daemon.IntentWrapper;
import com.mitenia.parentclient.util.Constants;
import com.mitenia.parentclient.util.DLog;
import com.mitenia.parentclient.util.OpenSqliteHelper;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.util.Utils;

import java.util.List;

public class MainActivity extends FragmentActivity {

    private static final String TAG = "MainActivity";

    //main
    public static final int MAIN_HOMEPAGE_INDEX = 0;
    public static final int MAIN_INTERACTION_INDEX = 1;//互动
    public static final int MAIN_ONDEMAND_INDEX = 2;//点播
    public static final int MAIN_LEARN_INDEX = 3;

    private static final String[] TEXTVIEW_ARRAY = {"首页", "聊天", "学习", "娱乐"};

    private static final int[] INVALID_SLIDE_INDEXS = { MAIN_INTERACTION_INDEX, MAIN_ONDEMAND_INDEX, MAIN_LEARN_INDEX };
    private Bundle bundle;


    LayoutInflater layoutInflater;

    private FragmentTabHost mTabHost;

    private Class[] fragmentArray = {FragmentMainNew.class, SubFragInterChat.class, FragmentLearnNew.class, FragmentRecreationNew.class};

    private int[] mImageViewArray = {R.drawable.main_tab_main_btn, R.drawable.main_tab_interaction_btn,
            R.drawable.main_tab_ondemand_btn, R.drawable.main_tab_learn_btn};

    View realTabContent;

    int currentPageIndex = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DLog.p(TAG,"onCreate");
        bundle = getIntent().getExtras();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (!Pref.getAutoLogin(this)) {
            startActivity(new Intent(this, LauncherActivity.class));
            finish();
        } else {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(Constants.NOTIFICATION_ID_KICK_OUT);
        }
        setContentView(R.layout.activity_main);

        registerQuitActivityReceiver();
        initView();

        ((MyApp) getApplication()).checkNewAppVerison(this);
    }

    public void onSlideMenuClicked() {
    }

    public void setLeftCurrentItem(int index) {

    }

    public void setSlideMenuEnable(boolean enable) {
    }

    private BroadcastReceiver mBroadcastReceiverQuitActivity = new BroadcastReceiver() {//定义BroadcastReceiver

        @Override
        public void onReceive(Context context, Intent intent) {

            DLog.p(TAG, "onReceive notifyRefresh");
            MainActivity.this.finish();
        }

    };

    private BroadcastReceiver mBroadcastReceiverNewMsg = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            DLog.p(TAG, "onReceive mBroadcastReceiverNewMsg");
            String action = intent.getAction();
            String key = Pref.getCurrentToyidWithPid(MainActivity.this, MyApp.s_pid);
            if (action.equals("switch_toy")) {
                if (currentPageIndex == MAIN_INTERACTION_INDEX) {
                    return;
                }
                int offset = Pref.getInterUnselectTime(MainActivity.this, key);
                int count = OpenSqliteHelper.Message.getLatestMsgCount(key, MyApp.s_pid, offset);
                setTabNotifierVisible(MAIN_INTERACTION_INDEX, count > 0);
            }
            else {

                if(currentPageIndex == MAIN_INTERACTION_INDEX) {
                    return;
                }

                setTabNotifierVisible(MAIN_INTERACTION_INDEX, true);
            }
        }
    };

    private void registerQuitActivityReceiver() {

        IntentFilter intent = new IntentFilter();
        intent.addAction("quit_activity_main");
        intent.addAction("quit_activity_notlogin");
        intent.setPriority(1);

        registerReceiver(mBroadcastReceiverQuitActivity, intent);
    }

    private void registerNewMsgReceiver() {

        IntentFilter intent = new IntentFilter();
        intent.addAction("new_message");
        intent.addAction("offline_message");
        intent.addAction("switch_toy");

        registerReceiver(mBroadcastReceiverNewMsg, intent);
    }

    @Override
    protected void onStart() {
        DLog.e(TAG, "onStart");
        super.onStart();
        registerNewMsgReceiver();
    }


    @Override
    protected void onResume() {

        DLog.e(TAG, "onResume");
        super.onResume();
        MyApp.getTcpService().getToyStatus(Pref.getCurrentToyidWithPid(this, MyApp.s_pid));

        setLeftCurrentItem(MAIN_HOMEPAGE_INDEX);

        String key = Pref.getCurrentToyidWithPid(this, MyApp.s_pid);

        if(currentPageIndex != MAIN_INTERACTION_INDEX){
            int offset = Pref.getInterUnselectTime(this, key);
            int count = OpenSqliteHelper.Message.getLatestMsgCount(key, MyApp.s_pid, offset);
            setTabNotifierVisible(MAIN_INTERACTION_INDEX, count > 0 ? true : false);
        }

        if(bundle != null) {
            int fragmentIndex = bundle.getInt("fragment_index");
            if (fragmentIndex >= 0) {
                switchContent(fragmentIndex);
            }
            bundle.putInt("fragment_index", -1);
            bundle = null;
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        DLog.e(TAG, "onStop");

        unregisterReceiver(mBroadcastReceiverNewMsg);

        if (currentPageIndex == MAIN_INTERACTION_INDEX) {
            Pref.setInterUnselectTime(this, Pref.getCurrentToyidWithPid(this, MyApp.s_pid), (int) (System.currentTimeMillis() / 1000));
        }
    }

    @Override
    protected void onDestroy() {
        DLog.p(TAG, "onDestroy");
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiverQuitActivity);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DLog.e(TAG, "onNewIntent");
        Bundle bundle = intent.getExtras();
        if (bundle == null) return;
        int fragmentIndex = bundle.getInt("fragment_index");
        final int subFragmentIndex = bundle.getInt("sub_fragment_index");
        switchContent(fragmentIndex);

        // 等待 Fragment 切换完成后再切换子页面
        new Handler().postDelayed(new Runnable() {
                 @Override
                 public void run() {
                     List<Fragment> f = getSupportFragmentManager().getFragments();
                     Log.d("Test", "f : " + f);
                     for (int i=0; i < f.size(); i++) {
                         if (f.get(i) instanceof FragmentInteraction){
                             ((FragmentInteraction) f.get(i)).mTabHost.setCurrentTab(subFragmentIndex);
                         }

                     }
                 }},200);
    }

    @SuppressLint("NewApi")
    private void initView(){

        realTabContent = (View) this.findViewById(R.id.fullcontent);

        layoutInflater = LayoutInflater.from(this);
        // 实例化 TabHost
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        int count = fragmentArray.length;

        for (int i = 0; i < count; i++){
            // 为每一个 Tab 按钮设置图标、文字和内容
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(TEXTVIEW_ARRAY[i]).setIndicator(getTabItemView(i));
            // 将 Tab 按钮添加到 Tab 选项卡中
            mTabHost.addTab(tabSpec, fragmentArray[i], null);
            // 设置 Tab 按钮的背景
            mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.main_bottom_tab_bg);
        }

        mTabHost.getTabWidget().setDividerDrawable(null);

        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {

                if (MyApp.s_pid == 0) {
                    Utils.showToast(MainActivity.this, "您还没有添加机器人哦，快去添加机器人吧");
                    return;
                }

                final int index = getTabIndex(tabId);
                if (index != -1) {

                    if (currentPageIndex >= 0) {

                        if(currentPageIndex == 1){
                            Pref.setInterUnselectTime(MainActivity.this, Pref.getCurrentToyidWithPid(MainActivity.this, MyApp.s_pid), (int) (System.currentTimeMillis() / 1000));
                        }

                    }
                    setLeftCurrentItem(index);
                    setSlideMenuEnable(checkSlideEnable(index));
                    setTabNotifierVisible(index, false);
                    currentPageIndex = index;
                }
            }
        });
    }

    public void switchContent(int tabIndex){
        mTabHost.setCurrentTab(tabIndex);
        currentPageIndex = tabIndex;
    }

    /**
     * 给 Tab 按钮设置图标和文字
     */
    private View getTabItemView(int index){

        View view = LayoutInflater.from(this).inflate(R.layout.main_tab_item_view, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
        imageView.setImageResource(mImageViewArray[index]);

        TextView textView = (TextView) view.findViewById(R.id.textview);
        textView.setText(TEXTVIEW_ARRAY[index]);

        return view;
    }

    public static int getTabIndex(String tabId) {
        if (tabId == null) return -1;
        for (int i = 0; i < TEXTVIEW_ARRAY.length; i++) {
            if (TEXTVIEW_ARRAY[i].equals(tabId)) return i;
        }
        return -1;
    }

    public boolean checkSlideEnable(int index) {
        for (int v : INVALID_SLIDE_INDEXS) {
            if (v == index) return false;
        }
        return true;
    }

    public void setTabNotifierVisible(int index, boolean visible) {
        if (index < 0 || index > TEXTVIEW_ARRAY.length) return;
        View tab = mTabHost.getTabWidget().getChildAt(index);
        final TextView tv = (TextView) tab.findViewById(R.id.notifier);
        if (visible) {

            String key = Pref.getCurrentToyidWithPid(this, MyApp.s_pid);
            int offset = Pref.getInterUnselectTime(this, key);
            int count = OpenSqliteHelper.Message.getLatestMsgCount(key, MyApp.s_pid, offset);
            tv.setVisibility(View.VISIBLE);
            if (count > 99) {
                tv.setText("···");
            }
            else if(count > 0 && count <= 99) {
                tv.setText(count + "");
            }
            else if(count <= 0) {
                tv.setVisibility(View.INVISIBLE);
            }
        }
        else {
            tv.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public void onBackPressed() {
        if (currentPageIndex == MAIN_HOMEPAGE_INDEX || currentPageIndex == -1) {
            IntentWrapper.onBackPressed(this);
        } else {
            switchContent(MAIN_HOMEPAGE_INDEX);
        }
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }


}
