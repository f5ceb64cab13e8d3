/*
 * Turns Unix timestamps into Chinese display strings for time labels: an absolute date from
 * seconds, a check whether two second-level times are far enough apart to show a new label, and a
 * relative label reading minutes ago, hours ago, today, yesterday or month-day. All methods are
 * static and keep no state, building a new SimpleDateFormat on each call.
 */
package com.mitenia.parentclient.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateHelper {


    // 获取格式化时间(秒级时间戳)
    public static String GetStringFormat(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd HH:mm");
        // Seconds are multiplied by 1000 because Date takes milliseconds.
        return sdf.format(new Date(time * 1000));
    }

    // 显示时间的间隔阈值
    public static final long DIS_INTERVAL = 300;

    // 对比时间间隔
    public static boolean LongInterval(long timeOne, long timeTwo) {
        // With seconds, 1000 and 600 differ by 400, which exceeds 300, so the result is true.
        if (timeOne - timeTwo > DIS_INTERVAL) {
            return true;
        } else {
            return false;
        }
    }


    public static String getDistanceTime(long time2) {
        long days = 0;
        long hours = 0;
        long minutes = 0;
        long seconds = 0;
        Date date = new Date();
        try {
            long time1 = date.getTime();
            String timeText = String.valueOf(time2);
            // 不足13位视为秒级时间戳,转为毫秒
            if (timeText.length() < 13) {
                time2 = time2 * 1000;
            }
            long diff;
            // The absolute difference is taken, so a future time is still labelled as past.
            if (time1 < time2) {
                diff = time2 - time1;
            } else {
                diff = time1 - time2;
            }
            seconds = diff / 1000;
            minutes = diff / 60000;
            hours = diff / 3600000;
            days = diff / 86400000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A diff of 1,800,000 ms gives hours 0 and minutes 30, so the result is "30分钟前".
        if (hours == 0) {
            return minutes + "分钟前";
        } else if (days == 0 && hours <= 4) {
            return hours + "小时前";
        } else {
            // The full calendar date (year, month and day) is compared.
            SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
            String msgDay = dayFormat.format(time2);
            Calendar yesterday = Calendar.getInstance();
            yesterday.setTime(date);
            yesterday.add(Calendar.DAY_OF_MONTH, -1);
            if (msgDay.equals(dayFormat.format(date)))
                return "今天  " + new SimpleDateFormat("HH:mm").format(time2);
            else if (msgDay.equals(dayFormat.format(yesterday.getTime())))
                return "昨天  " + new SimpleDateFormat("HH:mm").format(time2);
            else
                return new SimpleDateFormat("MM月dd日 HH:mm").format(time2);
        }
    }


}
