/*
 * Stand-in for the Xiaomi push SDK (MiPush), which no registry serves and which needs Xiaomi's push
 * servers; see MiPushClient. The app's subclass is declared as a receiver; MiPushClient sends it
 * command answers and messages as broadcasts, and onReceive hands each to the matching callback.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";

    static final String MESSAGE_TYPE = "message_type";
    static final String KEY_MESSAGE = "key_message";
    static final String KEY_COMMAND = "key_command";
    static final int MESSAGE_TYPE_MESSAGE = 1;
    static final int MESSAGE_TYPE_REG_RESULT = 2;
    static final int MESSAGE_TYPE_CMD_RESULT = 3;

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getIntExtra(MESSAGE_TYPE, 0)) {
            case MESSAGE_TYPE_MESSAGE: {
                MiPushMessage message = (MiPushMessage) intent.getSerializableExtra(KEY_MESSAGE);
                if (message.isArrivedMessage()) {
                    onNotificationMessageArrived(context, message);
                } else {
                    onReceiveMessage(context, message);
                    if (message.getPassThrough() == 1) {
                        onReceivePassThroughMessage(context, message);
                    } else {
                        onNotificationMessageClicked(context, message);
                    }
                }
                break;
            }
            case MESSAGE_TYPE_REG_RESULT: {
                MiPushCommandMessage command = (MiPushCommandMessage) intent.getSerializableExtra(KEY_COMMAND);
                onReceiveRegisterResult(context, command);
                onCommandResult(context, command);
                break;
            }
            case MESSAGE_TYPE_CMD_RESULT:
                onCommandResult(context, (MiPushCommandMessage) intent.getSerializableExtra(KEY_COMMAND));
                break;
            default:
                break;
        }
    }

    /** Old callback for a pass-through message or a clicked notification. */
    public void onReceiveMessage(Context context, MiPushMessage message) {
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
