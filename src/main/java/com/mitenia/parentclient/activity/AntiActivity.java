/*
 * Diagnostic screen that asks the connected device for its usage data and shows the reply. A
 * button click sends an "anti_data" control command through TcpServiceBridge, shows a spinner and
 * starts a 30-second timeout. The matching feedback event cancels the timeout, hides the spinner
 * and parses the JSON reply into the text views. If no reply arrives in time, a timeout toast
 * appears instead, and a parse failure shows its own toast.
 */
package com.mitenia.parentclient.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.base.SubscriberActivity;
import com.mitenia.parentclient.util.CToast;
import com.mitenia.parentclient.util.DateUtils;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.tcp.ParentRecvControlcmdFeedbackEvent;
import com.mitenia.tcp.TcpServiceBridge;

import org.json.JSONException;
import org.json.JSONObject;

public class AntiActivity extends SubscriberActivity implements View.OnClickListener {

    private TextView titleTime, usageLimit, enable, lastActiveTime, startTime, totalTime,
            cartonTotalTimeTv, cartonTodayTimeTv, cardLimitSetDateTv, dateTv, timeLimitCardTv, timeLimitParentTv;

    private Button btn;
    private ProgressBar progressBar;
    private long watchCartonTotalTime;
    private String watchCartonInfo;
    private long robotCurrentTime;

    /**
     * Only the delayed message with what = 1 is ever posted here, so every message it handles is
     * treated as a timeout: it shows the toast and hides the spinner.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Toast.makeText(AntiActivity.this,"请求超时",Toast.LENGTH_SHORT).show();
            progressBar.setVisibility(View.GONE);
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anti);
        titleTime = (TextView) findViewById(R.id.titleTime);
        usageLimit = (TextView) findViewById(R.id.usageLimit);
        enable = (TextView) findViewById(R.id.enable);
        lastActiveTime = (TextView) findViewById(R.id.lastActiveTime);
        startTime = (TextView) findViewById(R.id.startTime);
        totalTime = (TextView) findViewById(R.id.totalTime);
        btn = (Button) findViewById(R.id.button);
        progressBar = (ProgressBar) findViewById(R.id.process);
        cartonTotalTimeTv = (TextView) findViewById(R.id.watch_time);
        cartonTodayTimeTv = (TextView) findViewById(R.id.duration);
        cardLimitSetDateTv = (TextView) findViewById(R.id.cardLimitSetDate);
        dateTv = (TextView) findViewById(R.id.date);
        timeLimitCardTv = (TextView) findViewById(R.id.timeLimitCard);
        timeLimitParentTv = (TextView) findViewById(R.id.timeLimitParent);
        btn.setOnClickListener(this);
    }

    private void sendEventToRobog(){
        // Removing the pending message first stops repeated clicks from stacking timeouts, so each
        // click restarts the 30000 ms window.
        mHandler.removeMessages(1);
        mHandler.sendEmptyMessageDelayed(1,1000*30);
        progressBar.setVisibility(View.VISIBLE);
        // The target device id is read from preferences for the current parent id, and the command
        // carries no payload.
        TcpServiceBridge.instance().sendControlCmd(MyApp.s_pid, Pref.getCurrentToyidWithPid(MyApp.s_pid), "anti_data", null);
    }

    @SuppressLint("SetTextI18n")
    public void onEventMainThread(ParentRecvControlcmdFeedbackEvent event) {
        if (event.mCmd.equals("anti_data")) {
            mHandler.removeMessages(1);
            progressBar.setVisibility(View.GONE);
            try {
                // getString throws JSONException when a key is missing, which abandons the rest of
                // the update and shows the parse-failure toast. The nested objects arrive as JSON
                // strings and are parsed again below.
                JSONObject jsonObject = new JSONObject(event.mEmsg);
                robotCurrentTime = jsonObject.optLong("time");  //手表时间
                watchCartonTotalTime = jsonObject.optLong("cartontotal");  //观看动画累计时长
                watchCartonInfo = jsonObject.getString("cartoninfo");
                CToast.showCustomToast(this, DateUtils.formatDate(robotCurrentTime, "yyyy-MM-dd HH:mm:ss"));
                String total = jsonObject.getString("total");
                String antiAddictionTime = jsonObject.getString("anti_addiction_time");
                String antiAddictionRestRecord = jsonObject.getString("anti_addiction_rest_record");
                try {
                    // total is a numeric string. A bad value only skips the title time, and the
                    // other fields are still filled in.
                    long totalRecordTime = Long.valueOf(total);  //今日使用时长
                    titleTime.setText(DateUtils.getMillOrMsorSecOrHour(totalRecordTime));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                JSONObject ata = new JSONObject(antiAddictionTime);
                boolean isEnable = ata.optBoolean("enable");  //防沉迷开关是否开启
                enable.setText(getString(R.string.anit_activity_enable, isEnable ? "开" : "关"));

                long laTime = ata.optLong("lastActiveTime");  //上次活跃时间
                // optLong gives 0 for an absent key, so 0 counts as unset and the view keeps its
                // previous text.
                if (laTime > 0) {
                    lastActiveTime.setText(getString(R.string.anit_activity_lastActiveTime, DateUtils.formatDate(laTime, "yyyy-MM-dd HH:mm:ss")));
                }

                long usageLimitTime = ata.optLong("usageLimit");
                if (usageLimitTime > 0) {
                    // The raw value is appended after the formatted duration, separated by a
                    // space, so both can be compared on screen.
                    usageLimit.setText(getString(R.string.anit_activity_antiRestRecord, DateUtils.getMillOrMsorSecOrHour((usageLimitTime))) + " "+ usageLimitTime);
                }

                JSONObject antiRest = new JSONObject(antiAddictionRestRecord);
                long stTime = antiRest.optLong("startTime");
                if (stTime > 0) {
                    startTime.setText(getString(R.string.anit_activity_startTime, DateUtils.formatDate(stTime, "yyyy-MM-dd HH:mm:ss")) + " "+ stTime);
                } else {
                    // Unlike the fields above, a start time of zero is written out explicitly as
                    // "0" rather than skipped.
                    startTime.setText(getString(R.string.anit_activity_startTime, "0") + " "+ stTime);
                }

                long anTime = antiRest.optLong("totalTime");  //休息后时间
                if (anTime > 0) {
                    totalTime.setText(getString(R.string.anit_activity_totalTime, DateUtils.getMillOrMsorSecOrHour(anTime)) + " "+ anTime);
                } else {
                    totalTime.setText(getString(R.string.anit_activity_totalTime, "0") + " "+ anTime);
                }

                // The carton fields use getMillOrSecOrHour, a different formatter from the
                // getMillOrMsorSecOrHour used for the anti-addiction durations.
                cartonTotalTimeTv.setText(getString(R.string.anti_activity_carton_totaltime, DateUtils.getMillOrSecOrHour(watchCartonTotalTime)));
                // cartoninfo is itself a JSON string. optInt and optLong give 0 for missing keys,
                // so the matching views then show zero values.
                JSONObject jsonObject1 = new JSONObject(watchCartonInfo);
                int cardLimitSetDate = jsonObject1.optInt("cardLimitSetDate");
                long date = jsonObject1.optLong("date");
                int cartonTodayTime = jsonObject1.optInt("duration");
                int timeLimitCard = jsonObject1.optInt("timeLimitCard");
                int timeLimitParent = jsonObject1.optInt("timeLimitParent");
                cardLimitSetDateTv.setText(getString(R.string.anti_activity_cardlimitsetdate, String.valueOf(cardLimitSetDate)));
                dateTv.setText(getString(R.string.anti_activity_date, DateUtils.formatDate(date, "yyyy-MM-dd HH:mm:ss")));
                cartonTodayTimeTv.setText(getString(R.string.anti_activity_carton_todaytime, DateUtils.getMillOrSecOrHour(cartonTodayTime)));
                timeLimitCardTv.setText(getString(R.string.anti_activity_timelimitcard, DateUtils.getMillOrSecOrHour(timeLimitCard)));
                timeLimitParentTv.setText(getString(R.string.anti_activity_timelimitparent, DateUtils.getMillOrSecOrHour(timeLimitParent)));
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(AntiActivity.this, "数据解析失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        sendEventToRobog();
    }


}
