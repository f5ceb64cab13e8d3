/*
 * Handles push callbacks and stores every received token in preferences. On events, it cancels a
 * clicked notification, parses the JSON payload, and starts the video activity for invite
 * messages. It then logs the extras and appends them to a file. For pass-through messages, it
 * decodes UTF-8 text and, when no user is logged in and the text contains the video-call phrase,
 * opens the launcher activity. Every override logs and, except the three-argument onPushMsg, calls
 * the superclass.
 */
package com.huawei.android.hms.agent.receiver;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hms.support.api.push.PushReceiver;
import com.tencent.avsdk.activity.ParentStartContextActivity;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.util.Constants;
import com.mitenia.parentclient.util.DateUtils;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.wxapi.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;

public class HuaweiPushRevicer extends PushReceiver {

    private static String TAG = "huaweipushReceiver";

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        Log.e(TAG, "on event");
        // Only open and button-click events cancel a notification; other events go straight to
        // payload parsing.
        if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            // The default 0 stands for "no id", and that case skips the cancel.
            int notifyId = extras.getInt("pushNotifyId", 0);
            Log.e(TAG, "收到通知栏消息点击事件,notifyId:" + notifyId);
            if (0 != notifyId) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
        }
        // The payload is parsed for every event type, not only clicks.
        String pushData = extras.getString("pushMsg");
        try {
            if (!TextUtils.isEmpty(pushData)) {
                JSONObject jsonObject = new JSONObject(pushData);
                // Any missing key or wrong type throws JSONException, which is caught below. No
                // activity starts, but logging and file saving still run.
                int pushRoomID = jsonObject.getInt("roomid");
                boolean pushInMonitorMode = jsonObject.getBoolean("is_monitor_mode");
                String emsg = jsonObject.getString("emsg");
                String chatToyId = jsonObject.getString("chat_toyid");
                // Only the "toy_send_invite" message opens the video activity, and the four fields
                // are copied into the intent unchanged.
                if (emsg.equals("toy_send_invite")) {
                    Intent nIntent = new Intent(context, ParentStartContextActivity.class);
                    nIntent.putExtra("roomid", pushRoomID);
                    nIntent.putExtra("is_monitor_mode", pushInMonitorMode);
                    nIntent.putExtra("emsg", emsg);
                    nIntent.putExtra("chat_toyid", chatToyId);
                    // NEW_TASK is required because the context here is not an activity.
                    nIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(nIntent);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String dataStr = extras.toString();
        Log.e(TAG, "extras :" + dataStr);
        Log.e(TAG, "pushkey" + pushData);
        // The extras text and the raw payload, joined by "****", go to a file under
        // RECV_VIDEO_DIR.
        FileUtils.saveStringToFile(dataStr + "****" + pushData, Constants.RECV_VIDEO_DIR + "onEventClick.txt");
        // The superclass runs last, after this handling.
        super.onEvent(context, event, extras);

    }

    // 接收到token后回调
    @Override
    public void onToken(Context context, String token, Bundle bundle) {
        super.onToken(context, token, bundle);
        // The token is stored after the superclass handles it; the two-argument overload stores it
        // the same way.
        Pref.setPushToken(context, token);
        Log.e(TAG, "on token three params");
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        Log.e(TAG, "on push msg three params");
        try {
            // A decoding failure is caught by the general catch, and the method still returns
            // false.
            String content = new String(msg, "UTF-8");
            String now = DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm");
            String runningProcessName = "";
            int pid = android.os.Process.myPid();
            ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List canShowReadycarLst = mActivityManager.getRunningAppProcesses();
            // Looks through running processes for the one with this pid and the app's own process
            // name.
            for (Iterator iterator = canShowReadycarLst.iterator(); iterator.hasNext(); ) {
                ActivityManager.RunningAppProcessInfo mProcess = (ActivityManager.RunningAppProcessInfo) iterator.next();
                if (mProcess.pid == pid && mProcess.processName.equalsIgnoreCase("com.mitenia.parentclient")) {
                    runningProcessName = mProcess.processName;
                }
            }
            // Both conditions must hold: no logged-in user and the fixed phrase in the message
            // text. Otherwise the message is only logged.
            if (!MyApp.isLogined() && content.contains("想跟你视频通话")) {
                ComponentName componentName = new ComponentName(
                        "com.mitenia.parentclient",
                        "com.mitenia.parentclient.activity.LauncherActivity");
                Intent intent = new Intent();
                intent.setComponent(componentName);
                // RESET_TASK_IF_NEEDED with NEW_TASK brings an existing app task forward or starts
                // a new one from a non-activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            Log.i(TAG, "收到PUSH透传消息,消息内容为:" + content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns false for every message, including after a failure.
        return false;
    }

    @Override
    public void onPushMsg(Context context, byte[] msg, String token) {
        Log.e(TAG, "on push msg two params");
        // Logged, then passed to the superclass unchanged.
        super.onPushMsg(context, msg, token);
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        super.onPushState(context, pushState);
        Log.e(TAG, "on push state");
    }

    //  接收到token后回调
    @Override
    public void onToken(Context context, String token) {
        super.onToken(context, token);
        // Same storage as the three-argument overload, so either callback updates the stored
        // token.
        Pref.setPushToken(context, token);
        Log.e(TAG, "on token two params");
    }

}
