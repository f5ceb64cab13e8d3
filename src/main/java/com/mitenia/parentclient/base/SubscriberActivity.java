/*
 * Base activity that ties each screen into shared app behaviour: it finishes itself on a quit
 * broadcast, subscribes to the EventBus while started to show toasts for TCP connection errors and
 * timeouts, reports resume and pause to LogAgent, and forces the default configuration in
 * getResources. Subclasses override setCustomStatusbar to skip the white dark-mode status bar
 * applied in onCreate. The receiver registered in onCreate is unregistered in onDestroy, and the
 * EventBus registration made in onStart is undone in onStop, so each pair must stay matched.
 */
package com.mitenia.parentclient.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import com.mitenia.logagent.LogAgent;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.util.CToast;
import com.mitenia.parentclient.util.DLog;
import com.mitenia.parentclient.util.StatusBarUtil;
import com.mitenia.parentclient.util.TempCache;
import com.mitenia.tcp.CommuNotLoginEvent;
import com.mitenia.tcp.CommuTimeoutEvent;
import com.mitenia.tcp.ConnectErrorEvent;
import com.mitenia.tcp.DisconnectEvent;

import de.greenrobot.event.EventBus;

public class SubscriberActivity extends Activity implements ActivityHandlerInterface {

    private FrameLayout statusBarTintView;

    // Closes this activity when the "quit_activity_notlogin" broadcast arrives
    private BroadcastReceiver mBroadcastReceiverQuitActivity = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DLog.p("SubscriberActivity", "onReceive notifyRefresh");
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("quit_activity_notlogin");
        // Priority 1 lets this receiver run ahead of default-priority receivers when the broadcast
        // is sent ordered.
        filter.setPriority(1);
        registerReceiver(mBroadcastReceiverQuitActivity, filter);
        if (setCustomStatusbar()) {
            StatusBarUtil.darkMode(this, true, Color.WHITE, 255);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiverQuitActivity);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Priority 2 makes the bus deliver events to this subscriber before lower-priority
        // subscribers of the same event; registering in onStart means only started activities
        // react.
        EventBus.getDefault().register(this, 2);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    public boolean setCustomStatusbar() {
        return true;
    }

    public void onEventMainThread(ConnectErrorEvent event) {
        CToast.showCustomToast(this, getString(R.string.tcp_network_connect_error));
        Log.e("ConnectErrorEvent: ", "ConnectErrorEvent: " + event.mMsg);
    }

    public void onEventMainThread(CommuTimeoutEvent event) {
        CToast.showCustomToast(this, getString(R.string.tcp_network_connect_timeout));
    }

    public void onEventMainThread(CommuNotLoginEvent event) {
    }

    /**
     * Clears TempCache.isLoginOut on every disconnect; the flag only decides whether a debug line
     * is logged here.
     */
    public void onEventMainThread(DisconnectEvent event) {
        if(!TempCache.isLoginOut){
            Log.d("vvv","TempCache.isLoginOut"+TempCache.isLoginOut);
        }
        TempCache.isLoginOut=false;
    }

    /**
     * Reapplies a default Configuration on every call, so the user's system font scale is ignored
     * and text keeps its default size.
     */
    @Override
    public Resources getResources() {//还原字体
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @Override
    public Activity getCurrentActivity() {
        return this;
    }
}
