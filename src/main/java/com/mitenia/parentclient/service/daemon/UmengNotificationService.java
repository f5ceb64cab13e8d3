/*
 * Receives Umeng pass-through messages and acts on them only while the user is logged out.
 * onMessage first writes the raw "body" extra, a timestamp and the login state to
 * UmengTouchuan.txt, then parses the body with Gson into UmengMessage. Text containing the
 * video-call phrase brings LauncherActivity forward, at most once per second via isNeedOpreate.
 * Any other text is shown as a notification whose tap opens LauncherActivity. Every parse or
 * access failure ends in the catch-all and is only printed.
 */
package com.mitenia.parentclient.service.daemon;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.message.UmengMessageService;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.activity.LauncherActivity;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.entry.UmengMessage;
import com.mitenia.parentclient.util.Constants;
import com.mitenia.parentclient.util.DateUtils;
import com.mitenia.parentclient.wxapi.FileUtils;

/**
 * UmengNotificationService
 * <p/>
 * Umeng消息服务接口
 *
 */
public class UmengNotificationService extends UmengMessageService{

    /**
     * The same id is used for each notification and is never changed here, so a new message
     * replaces the previous one instead of stacking.
     */
    private static int umengMessageId = 101;

    public UmengNotificationService() {
    }

    /**
     * Time of the last allowed launch; it starts at 0 so the first check always passes.
     */
    private long currTime = 0;

    @Override
    public void onMessage(Context context, Intent intent) {
        String messageBody = intent.getStringExtra("body");
        FileUtils.saveStringToFile(messageBody +"*******"+ DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm")+" "+MyApp.isLogined(), Constants.RECV_MSG_VIDEO_DIR + "UmengTouchuan.txt");
        Gson gson = new Gson();
        try {
            Log.i("zxUmPush", "收到PUSH透传消息,消息内容为:" + messageBody);
            // A malformed body, a null body or a missing inner body throws here or on getBody()
            // below, and the catch at the end absorbs it.
            UmengMessage message = gson.fromJson(messageBody, new TypeToken<UmengMessage>() {
                }.getType());

            if(!TextUtils.isEmpty(message.getBody().getText())) {
                if(message.getBody().getText().contains("想跟你视频通话") ) {
                    // The throttle is only consulted when logged out, because of short-circuiting,
                    // so currTime advances only on launches that actually happen.
                    if (!MyApp.isLogined() && isNeedOpreate()) {

                        ComponentName componentName = new ComponentName("com.mitenia.parentclient", "com.mitenia.parentclient.activity.LauncherActivity");
                        Intent intentLaunch = new Intent();
                        intentLaunch.setComponent(componentName);
                        intentLaunch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        context.startActivity(intentLaunch);
                    }
                }else if(!MyApp.isLogined()){
                    showNewMessageNotify(message.getBody().getText(), message.getBody().getTitle(), umengMessageId);
                }

            }
        } catch (Exception e) {
                e.printStackTrace();
        }
    }

    /**
     * 显示新消息通知
     */
    public void showNewMessageNotify(String content, String title, int notifyId) {
        //创建通知管理器
        NotificationManager notificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        //创建通知的收建造类NotificationCompat.Builder
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this.getApplicationContext());
        mBuilder.setSmallIcon(R.drawable.ic_launcher_circle);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(content);
        mBuilder.setAutoCancel(true);
        mBuilder.setDefaults(Notification.DEFAULT_ALL); //设置默认的提示音，振动方式，灯光
        //创建PendingIntent，点击通知时界面跳转到指定页面LauncherActivity
        Intent intent = new Intent(this.getApplicationContext(), LauncherActivity.class);
        // CLEAR_TOP removes activities above an existing LauncherActivity instead of stacking a
        // new one on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The fixed request code 1 with FLAG_UPDATE_CURRENT means each call reuses and updates one
        // PendingIntent rather than creating a new one.
        PendingIntent mPendingIntent = PendingIntent.getActivity(this.getApplicationContext(), 1, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        //将PendingIntent对象传给建造者的contentIntent（）方法
        mBuilder.setContentIntent(mPendingIntent);
        Notification notification = mBuilder.build();
        //发出通知，此时桌面就会显示这条通知了
        notificationManager.notify(notifyId, notification);
    }

    private boolean isNeedOpreate(){
        // For example, with the last launch at 10,000 ms, a call at 10,800 gives 800, which is not
        // over 1000, so it returns false and leaves currTime unchanged. A call at 11,001 gives
        // 1001, so it returns true and resets currTime.
        if(System.currentTimeMillis()-currTime>1000){      //1秒
            currTime = System.currentTimeMillis();
            return true;
        }else{
            return false;
        }
    }

}
