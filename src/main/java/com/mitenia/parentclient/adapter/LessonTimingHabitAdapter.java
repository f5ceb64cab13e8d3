/*
 * Shows habit timings in a list, one reused row per HabitEntity, and lets each row's switch turn
 * its timing on or off. On every bind, getView disables a one-shot entry (weeks 0) whose date and
 * time have passed, then styles the row from the entity's state. A switch tap changes the entity
 * in place. Turning a one-shot entry on also moves its taskDate to the next time it is due and
 * shows a toast with the time left. The entity is then passed to the callback and sent to the TCP
 * service as a new or changed task, and the list is redrawn. The list and its entities are shared
 * with the caller, so every change made here is visible there.
 */
package com.mitenia.parentclient.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.entry.HabitEntity;
import com.mitenia.parentclient.fragments.FragAlarmAlarmClock;
import com.mitenia.parentclient.util.LessonUtil;
import com.mitenia.parentclient.util.Utils;
import com.mitenia.parentclient.widget.MultipleCheckBox;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * @description ListItem适配器
 * @fileName LessonTimingHabitAdapter.java
 */
public class LessonTimingHabitAdapter extends BaseAdapter {

    /**
     * Held by reference: getCount, getItem and getView read it directly, and getView and the
     * switch handler change its entities in place.
     */
    List<HabitEntity> listItem;

    Context context = null;

    /**
     * May be null; the switch handler checks it before each use.
     */
    private FragAlarmAlarmClock.ChangeCallback callback;

    public LessonTimingHabitAdapter(Context context, List<HabitEntity> listItem, FragAlarmAlarmClock.ChangeCallback callback) {
        this.listItem = listItem;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return listItem.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each inflated row gets one holder, stored as its tag, so a recycled row skips the
        // findViewById lookups.
        HabitEntityHolder holder = null;
        if (convertView == null) {
            holder = new HabitEntityHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.lesson_habit_timing_listitem, parent, false);
            holder.taskTime = (TextView) convertView.findViewById(R.id.lesson_habit_tasktime);
            holder.typeTitle = (TextView) convertView.findViewById(R.id.lesson_habit_title);
            holder.repeatInfo = (TextView) convertView.findViewById(R.id.lesson_habit_repeat_info);
            holder.switcher = (CheckBox) convertView.findViewById(R.id.lesson_habit_switcher);
            holder.isEncouragedLabel = (ImageView) convertView.findViewById(R.id.lesson_habit_encourage);
            holder.expandInfo = (RelativeLayout) convertView.findViewById(R.id.lesson_habit_timing_expand_view);
            holder.multiCheckBox = (MultipleCheckBox) convertView.findViewById(R.id.lesson_habit_timing_multicheckbox);
            holder.notifyPoint = (ImageView) convertView.findViewById(R.id.lesson_habit_notify_point);
            convertView.setTag(holder);
        } else {
            holder = (HabitEntityHolder) convertView.getTag();
        }


        //当前位的HabitEntity
        final HabitEntity entity = listItem.get(position);
        int taskDate;

        // A weeks value of 0 marks a one-shot entry, whose day comes from taskDate instead of a
        // weekly repeat.
        if(entity.getWeeks() == 0) {
            taskDate = entity.getTaskDate();
            String taskTime = entity.getTaskTime();
            Log.d("ccc", "taskTime:"  + taskTime);
            Date curDate = new Date(System.currentTimeMillis());//获取当前时间
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHH:mm:ss");
            String currentTime = formatter.format(curDate);
            Log.d("ccc", "currentTime:"  + currentTime);
            Log.d("ccc", "taskDate:" + taskDate + taskTime );
            // The comparison is between strings, so it orders correctly only when taskDate is
            // eight yyyyMMdd digits and taskTime is zero-padded HH:mm:ss, the same shape as the
            // formatted current time. Disabling here changes only the in-memory entity; no request
            // is sent.
            if(currentTime.compareTo(taskDate + taskTime) > 0) {  //过期
                entity.setEnable(false);
            }

        }
        String taskTime = entity.taskTime;
        // taskTime must contain a colon; cutting at the last one drops the seconds, so "07:30:00"
        // shows as "07:30".
        int index = taskTime.lastIndexOf(':');
        holder.taskTime.setText(taskTime.substring(0, index));
        holder.typeTitle.setText(entity.getTitle());
        holder.repeatInfo.setText(LessonUtil.getRepeatInfoFromWeek(entity.getWeeks()));
        holder.isEncouragedLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        if (entity.isShouldNotify()) {
            holder.notifyPoint.setVisibility(View.VISIBLE);
        } else {
            holder.notifyPoint.setVisibility(View.GONE);
        }

        // A new listener is set on every bind and captures this position's entity, so a recycled
        // row acts on the entity it shows now.
        holder.switcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (entity.isEnable()) {
                    entity.setEnable(false);

                } else {
                    entity.setEnable(true);
                    if(entity.getWeeks() == 0) {
                        // Only the hour and minute parts are used; any seconds part is ignored.
                        String[] times = entity.getTaskTime().split(":");
                        Calendar c = LessonUtil.getHourAndMinCal(
                                Integer.parseInt(times[0]), Integer.parseInt(times[1]));  //设定的时间
                        long cur = System.currentTimeMillis();    //当前时间
                        // A time at or before now is moved ahead by 86,400,000 ms (one day). In
                        // both branches taskDate is rewritten from the calendar, so the stored
                        // date matches the next time the alarm is due.
                        if (c.getTimeInMillis() <= cur) {    //这次设定的时间小于当前系统时间，移到下一天
                            c.setTimeInMillis(c.getTimeInMillis() + 24 * 3600 * 1000);
                            int date = LessonUtil.getTaskDateByCalendar(c);
                            entity.setTaskDate(date);
                        } else if (c.getTimeInMillis() > cur) { //这次设定的时间大于当前系统时间
                            int date = LessonUtil.getTaskDateByCalendar(c);
                            entity.setTaskDate(date);
                        }
                        // Worked example: 5,430 s left gives 5430 / 3600 = 1 hour, and (5430 %
                        // 3600) / 60 = 1830 / 60 = 30 minutes, so the toast says 1小时30分钟后响起.
                        int remainTime = (int) ((c.getTimeInMillis() - cur) / 1000); //剩余时间，单位：秒
                        String toastText = "闹钟将在";
                        // The check includes 3600, so exactly one hour shows as "1小时" plus
                        // "0分钟"; the minutes come only from the remainder after whole hours.
                        if (remainTime >= 3600) {
                            int remainHour = remainTime / 3600;
                            toastText += remainHour + "小时";
                        }
                        int remainMin = remainTime % 3600 / 60;
                        toastText += remainMin + "分钟后响起";
                        Utils.showToast(context, toastText);
                    }

                }
                // A template that has no timing set yet is created on the server, and anything
                // else is modified. Both paths tell the callback first, then send, then redraw so
                // getView re-reads the new state.
                if (entity.isTemplate() && (!entity.isTimingSetted())) {
                    if (callback != null) {
                        callback.callEntity(entity);
                    }
                    MyApp.getTcpService().createHabitTask(entity);
                    notifyDataSetChanged();
                } else {
                    if (callback != null) {
                        callback.callEntity(entity);
                    }
                    MyApp.getTcpService().modifyHabitTask(entity);
                    notifyDataSetChanged();
                }
            }
        });
        // Enabled rows use dark grey text (0xff333333) and disabled rows light grey (0xff999999);
        // both branches set all three views so recycled rows lose their old colour.
        if (entity.isEnable()) {
            holder.repeatInfo.setTextColor(0xff333333);
            holder.taskTime.setTextColor(0xff333333);
            holder.typeTitle.setTextColor(0xff333333);
        } else {
            holder.repeatInfo.setTextColor(0xff999999);
            holder.taskTime.setTextColor(0xff999999);
            holder.typeTitle.setTextColor(0xff999999);
        }
        // setChecked does not fire the OnClickListener, so syncing the switch here cannot re-enter
        // the toggle logic.
        holder.switcher.setChecked(entity.isEnable());
        if (entity.isExpanding()) {
            holder.expandInfo.setVisibility(View.GONE);
        } else {
            holder.expandInfo.setVisibility(View.GONE);
        }
        holder.multiCheckBox.setSettledWeeks(entity.getSettledInfoWeek());
        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return listItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list changes.
        return position;
    }

    /**
     * Caches the child views of one inflated row; it lives as that row's tag.
     */
    public class HabitEntityHolder {
        TextView taskTime;
        TextView typeTitle;
        TextView repeatInfo;
        CheckBox switcher;
        ImageView isEncouragedLabel;
        View expandInfo;
        ViewGroup checkBoxs;
        MultipleCheckBox multiCheckBox;
        ImageView notifyPoint;
    }

}
