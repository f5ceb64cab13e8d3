/*
 * Stand-in for the push receiver of Huawei Mobile Services 2.x push (com.huawei.hms:push), which no
 * registry here serves and which needs HMS on the phone and Huawei's push servers. The app's
 * subclass is declared as a receiver; HuaweiPush (this stand-in's push service) sends it the
 * token, pass-through messages, notification events and the push state as broadcasts, and
 * onReceive hands each to the matching callback, as the SDK's receiver does.
 */
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.nio.charset.Charset;

public class PushReceiver extends BroadcastReceiver {

    public static final String ACTION_TOKEN = "com.huawei.android.push.intent.REGISTRATION";
    public static final String ACTION_PUSH_MESSAGE = "com.huawei.android.push.intent.RECEIVE";
    public static final String ACTION_CLICK = "com.huawei.android.push.intent.CLICK";
    public static final String ACTION_PUSH_STATE = "com.huawei.intent.action.PUSH_STATE";

    static final String EXTRA_TOKEN = "device_token";
    static final String EXTRA_MSG = "msg_data";
    static final String EXTRA_EVENT = "event_type";
    static final String EXTRA_PUSH_STATE = "push_state";
    /** The token in the extras handed to onPushMsg. */
    public static final String BOUND_KEY_DEVICE_TOKEN = "deviceToken";

    public enum Event {
        NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        if (ACTION_TOKEN.equals(action)) {
            byte[] token = intent.getByteArrayExtra(EXTRA_TOKEN);
            onToken(context, token == null ? "" : new String(token, Charset.forName("UTF-8")), extras);
        } else if (ACTION_PUSH_MESSAGE.equals(action)) {
            onPushMsg(context, intent.getByteArrayExtra(EXTRA_MSG), extras);
        } else if (ACTION_CLICK.equals(action)) {
            onEvent(context, Event.valueOf(intent.getStringExtra(EXTRA_EVENT)), extras);
        } else if (ACTION_PUSH_STATE.equals(action)) {
            onPushState(context, intent.getBooleanExtra(EXTRA_PUSH_STATE, false));
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
        onToken(context, token);
    }

    public void onToken(Context context, String token) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        onPushMsg(context, msg, bundle.getString(BOUND_KEY_DEVICE_TOKEN));
        return false;
    }

    public void onPushMsg(Context context, byte[] msg, String token) {
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }

    public void onPushState(Context context, boolean pushState) {
    }
}
