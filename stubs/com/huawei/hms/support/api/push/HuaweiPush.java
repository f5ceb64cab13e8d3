/*
 * Stand-in for the push service of Huawei Mobile Services 2.x (HuaweiPush.HuaweiPushApi with
 * HuaweiApiClient), which no registry here serves and which needs HMS on the phone and Huawei's
 * push servers. Calls take a Context instead of a connected client. The service gives the app a
 * token made from the app id (here the package name) and a counter, keeps whether normal
 * (pass-through) and notification messages are wanted, and sends everything to the app's
 * PushReceiver subclasses declared in its manifest. sendPushMsg and
 * clickNotification play the server side: a pass-through message arriving, and the user opening
 * a push notification.
 */
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.Charset;

public final class HuaweiPush {

    public static final int RESULT_SUCCESS = 0;
    /** No token yet: the app has not asked for one. */
    public static final int RESULT_NO_TOKEN = 907122030;

    private static int sTokenCounter;
    private static String sToken;
    private static boolean sNormalMsgEnabled = true;
    private static boolean sNotifyMsgEnabled = true;

    private HuaweiPush() {
    }

    /** Issues the token (once; later calls hand back the same one) and sends it to onToken. */
    public static synchronized int getToken(Context context) {
        if (sToken == null) {
            sTokenCounter++;
            sToken = "hw-" + context.getPackageName() + "-" + sTokenCounter;
        }
        Intent intent = new Intent(PushReceiver.ACTION_TOKEN);
        intent.putExtra(PushReceiver.EXTRA_TOKEN, sToken.getBytes(Charset.forName("UTF-8")));
        sendToReceivers(context, intent);
        return RESULT_SUCCESS;
    }

    /** Sends onPushState: true once the app holds a token. */
    public static synchronized int getPushState(Context context) {
        Intent intent = new Intent(PushReceiver.ACTION_PUSH_STATE);
        intent.putExtra(PushReceiver.EXTRA_PUSH_STATE, sToken != null);
        sendToReceivers(context, intent);
        return RESULT_SUCCESS;
    }

    public static synchronized int enableReceiveNormalMsg(Context context, boolean enable) {
        sNormalMsgEnabled = enable;
        return RESULT_SUCCESS;
    }

    public static synchronized int enableReceiveNotifyMsg(Context context, boolean enable) {
        sNotifyMsgEnabled = enable;
        return RESULT_SUCCESS;
    }

    /** Like HMS it needs the token; the agreement is then taken as accepted (no HMS screen here). */
    public static synchronized int queryAgreement(Context context) {
        return sToken != null ? RESULT_SUCCESS : RESULT_NO_TOKEN;
    }

    /** Server side: a pass-through message for this app; false when it is not delivered. */
    public static synchronized boolean sendPushMsg(Context context, byte[] msg) {
        if (sToken == null || !sNormalMsgEnabled) {
            return false;
        }
        Intent intent = new Intent(PushReceiver.ACTION_PUSH_MESSAGE);
        intent.putExtra(PushReceiver.EXTRA_MSG, msg);
        intent.putExtra(PushReceiver.BOUND_KEY_DEVICE_TOKEN, sToken);
        sendToReceivers(context, intent);
        return true;
    }

    /**
     * Server side: the user opened the notification notifyId that carried pushMsg (JSON text);
     * false when notification messages are off or the app has no token.
     */
    public static synchronized boolean clickNotification(Context context, int notifyId, String pushMsg) {
        if (sToken == null || !sNotifyMsgEnabled) {
            return false;
        }
        Intent intent = new Intent(PushReceiver.ACTION_CLICK);
        intent.putExtra(PushReceiver.EXTRA_EVENT, PushReceiver.Event.NOTIFICATION_OPENED.name());
        intent.putExtra("pushNotifyId", notifyId);
        intent.putExtra("pushMsg", pushMsg);
        sendToReceivers(context, intent);
        return true;
    }

    /**
     * Hands intent to each receiver of the app that extends PushReceiver, as the system hands a
     * broadcast to a receiver declared in the manifest: a new instance, onReceive on the main
     * thread. It is done here directly, so it also works where manifest receivers are not
     * registered for broadcasts (as under Robolectric).
     */
    private static void sendToReceivers(Context context, Intent intent) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        PackageInfo info;
        try {
            info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_RECEIVERS);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        if (info.receivers == null) {
            return;
        }
        Handler main = new Handler(Looper.getMainLooper());
        for (ActivityInfo receiver : info.receivers) {
            final Class<?> cls;
            try {
                cls = Class.forName(receiver.name);
            } catch (ClassNotFoundException e) {
                continue;
            }
            if (!PushReceiver.class.isAssignableFrom(cls)) {
                continue;
            }
            final Intent explicit = new Intent(intent);
            explicit.setClassName(app, receiver.name);
            main.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        ((BroadcastReceiver) cls.newInstance()).onReceive(app, explicit);
                    } catch (InstantiationException | IllegalAccessException e) {
                        throw new IllegalStateException("cannot create " + cls.getName(), e);
                    }
                }
            });
        }
    }
}
