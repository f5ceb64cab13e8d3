/*
 * Base fragment that mirrors SubscriberActivity for fragments: while started it is registered on
 * the EventBus at priority 2 and reports page start and end to LogAgent under its class name.
 * Connection error and timeout events show a toast only when getUserVisibleHint is true, so
 * fragments kept off screen stay silent.
 */
package com.mitenia.parentclient.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.mitenia.logagent.LogAgent;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.util.CToast;
import com.mitenia.tcp.CommuNotLoginEvent;
import com.mitenia.tcp.CommuTimeoutEvent;
import com.mitenia.tcp.ConnectErrorEvent;
import com.mitenia.tcp.DisconnectEvent;

import de.greenrobot.event.EventBus;

@SuppressLint({"NewApi", "ValidFragment"})
public class SubscriberFragment extends Fragment {
    private FrameLayout statusBarTintView;

    public SubscriberFragment() {
        // Required empty public constructor
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this, 2);
        LogAgent.onPageStart(this.getClass().getName());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onStop() {
        super.onStop();
        LogAgent.onPageEnd(this.getClass().getName());
        // Unregistering in onStop pairs with registering in onStart; registering the same
        // subscriber twice with EventBus throws.
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(ConnectErrorEvent event) {
        // getUserVisibleHint is false for fragments a ViewPager keeps off screen, so several
        // started fragments don't toast the same event.
        if (!getUserVisibleHint()) {
            return;
        }
        CToast.showCustomToast(getContext(), getString(R.string.tcp_network_connect_error));
        Log.e("ConnectErrorEvent: ", "ConnectErrorEvent: " + event.mMsg);


    }

    public void onEventMainThread(CommuTimeoutEvent event) {
        if (!getUserVisibleHint()) {
            return;
        }

        CToast.showCustomToast(getContext(), getString(R.string.tcp_network_connect_timeout));


    }

    public void onEventMainThread(CommuNotLoginEvent event) {
    }

    public void onEventMainThread(DisconnectEvent event) {
        if (!getUserVisibleHint()) {
            return;
        }
    }
}
