/*
 * Stand-in for the Xiaomi push SDK (MiPush, com.xiaomi.mipush.sdk), which no registry serves and
 * which needs Xiaomi's push servers. registerPush gives the app a registration id made from the
 * app id and a counter, setAlias keeps the alias, and each answer goes to the app's
 * PushMessageReceiver subclasses declared in its manifest, the way the
 * SDK answers. deliverMessage plays the server side: a message arriving for this app (a
 * pass-through message, or a notification that arrives or, with clicked, is opened).
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Collections;

public abstract class MiPushClient {

    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_SET_ALIAS = "set-alias";
    /** Result code of a command that could not be done: bad arguments, or not registered. */
    public static final long ERROR_INVALID = 70000001L;

    private static int sRegCounter;
    private static String sRegId;
    private static String sAlias;

    public static synchronized void registerPush(Context context, String appId, String appKey) {
        MiPushCommandMessage result;
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            result = new MiPushCommandMessage(COMMAND_REGISTER, null, ERROR_INVALID, "empty app id or app key");
        } else {
            if (sRegId == null) {
                sRegCounter++;
                sRegId = "mi-" + appId + "-" + sRegCounter;
            }
            result = new MiPushCommandMessage(COMMAND_REGISTER, Collections.singletonList(sRegId), 0, null);
        }
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        intent.putExtra(PushMessageReceiver.MESSAGE_TYPE, PushMessageReceiver.MESSAGE_TYPE_REG_RESULT);
        intent.putExtra(PushMessageReceiver.KEY_COMMAND, result);
        sendToReceivers(context, intent);
    }

    public static synchronized void setAlias(Context context, String alias, String category) {
        MiPushCommandMessage result;
        if (sRegId == null || TextUtils.isEmpty(alias)) {
            result = new MiPushCommandMessage(COMMAND_SET_ALIAS, Collections.singletonList(alias), ERROR_INVALID,
                    sRegId == null ? "not registered" : "empty alias");
        } else {
            sAlias = alias;
            result = new MiPushCommandMessage(COMMAND_SET_ALIAS, Collections.singletonList(alias), 0, null);
        }
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        intent.putExtra(PushMessageReceiver.MESSAGE_TYPE, PushMessageReceiver.MESSAGE_TYPE_CMD_RESULT);
        intent.putExtra(PushMessageReceiver.KEY_COMMAND, result);
        sendToReceivers(context, intent);
    }

    /**
     * Server side: delivers message to this app. A message with an alias reaches the app only when
     * the alias is the one set. A notification (passThrough 0) arrives, or is opened when clicked.
     * Returns false when the app is not registered or the alias does not match.
     */
    public static synchronized boolean deliverMessage(Context context, MiPushMessage message, boolean clicked) {
        if (sRegId == null || (!TextUtils.isEmpty(message.getAlias()) && !message.getAlias().equals(sAlias))) {
            return false;
        }
        message.setArrivedMessage(message.getPassThrough() != 1 && !clicked);
        Intent intent = new Intent(message.isArrivedMessage()
                ? PushMessageReceiver.ACTION_MESSAGE_ARRIVED : PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        intent.putExtra(PushMessageReceiver.MESSAGE_TYPE, PushMessageReceiver.MESSAGE_TYPE_MESSAGE);
        intent.putExtra(PushMessageReceiver.KEY_MESSAGE, message);
        sendToReceivers(context, intent);
        return true;
    }

    /**
     * Hands intent to each receiver of the app that extends PushMessageReceiver, as the system hands a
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
            if (!PushMessageReceiver.class.isAssignableFrom(cls)) {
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
