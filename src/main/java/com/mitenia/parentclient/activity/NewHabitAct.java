/*
 * Activity screen for adding or editing a timed habit alarm. The user sets an hour and minute on
 * two wheels, a repeat pattern and a category, and the confirm button copies these into a
 * HabitEntity and passes it to the app's TCP service. The intent's edit_type extra chooses the
 * mode: 1 loads a parcelled entity to edit, and 0 starts a new one. The list dialogs and popups
 * all write the chosen values into currentWeeks and currentCategory and refresh the hint
 * TextViews, and confirm reads those fields back.
 */
package com.mitenia.parentclient.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torriro.wheel.CustomTimePicker;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.base.SubscriberActivity;
import com.mitenia.parentclient.entry.HabitEntity;
import com.mitenia.parentclient.util.DLog;
import com.mitenia.parentclient.util.LessonUtil;
import com.mitenia.parentclient.util.Utils;
import com.mitenia.parentclient.widget.MultipleCheckBox;

import java.util.Calendar;
import java.util.LinkedHashMap;

public class NewHabitAct extends
        SubscriberActivity {

    /**
     * Log tag for this screen; the logging calls shown here go through DLog without it.
     */
    private String TAG = "NewHabitAct";

    /**
     * Two-wheel time picker: the left wheel holds the hour and the right wheel the minute, and
     * both are read only when confirm is pressed.
     */
    CustomTimePicker mTimigPicker;
    TextView mRepeatHint;
    PopupWindow mTimingRepeatPop;
    TextView mCategoryHint;
    Button mCancelBtn;
    Button mCommitBtn;

    PopupWindow mCustomRepeatPop;
    View repeatView;
    boolean isCustomMode;
    MultipleCheckBox multiCheckBox;

    PopupWindow mCategoryPop;
    View catView;
    Button customPopSubmitBtn;
    /**
     * Last preset repeat label picked, kept as its display text.
     */
    String currentRepeatInfo;
    String currentCategory;
    /**
     * Repeat pattern as an int weeks value: 0 means ring once, 127 every day and 31 the weekday
     * preset, and custom picks are built from per-day flags by LessonUtil.
     */
    int currentWeeks;
    /**
     * Copied from the edit_type extra: 0 means add and 1 means edit, and confirm uses it to choose
     * between create and modify.
     */
    int currentEditType;

    /**
     * Picker values captured when confirm is pressed; they are not kept in sync while the wheels
     * turn.
     */
    int timingHour;
    int timingMinute;

    /**
     * The entity that confirm fills in and sends, either freshly created or the one received for
     * editing.
     */
    HabitEntity currentHabitEntity;

    /**
     * Wires the views and pops, then loads the initial state from the intent. The picker and the
     * defaults must be set before the mode branch, because that branch overwrites them in edit
     * mode.
     */
    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lesson_new_habit);
        headTv = (TextView)findViewById(R.id.chat_toy_name);
        catView = (View) findViewById(R.id.lesson_new_habit_categoryview);
        catView.setOnClickListener(onCategoryClick);
        repeatView = (View) findViewById(R.id.lesson_new_habit_repeatview);
        repeatView.setOnClickListener(onRepeatClick);
        // Builds the three reusable PopupWindows up front, so the show methods below can dismiss
        // the other two without null checks.
        initPopView(R.layout.lesson_habit_pop_timing_repeat);
        initPopView(R.layout.lesson_habit_pop_timing_custom_repeat);
        initPopView(R.layout.lesson_habit_pop_timing_category);
        mCategoryHint = (TextView) findViewById(R.id.lesson_habit_cathint);
        mRepeatHint = (TextView) findViewById(R.id.lesson_habit_repeathint);
        mTimigPicker = (CustomTimePicker) findViewById(R.id.lesson_new_habit_timepicker);
        mCancelBtn = (Button) findViewById(R.id.lesson_new_habit_cancel);
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mCommitBtn = (Button) findViewById(R.id.lesson_new_habit_confirm);
        mCommitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 获取时间
                timingHour = mTimigPicker.getLeftCurrentItem();
                timingMinute = mTimigPicker.getRightCurrentItem();
                DLog.e("time picker hour : " + timingHour
                        + "   minute : " + timingMinute);
                // The calendar holds today's date at the picked hour and minute, and every later
                // step adjusts or reads this one instance.
                Calendar calt = LessonUtil.getHourAndMinCal(timingHour,
                        timingMinute);
                if (currentWeeks == 0) {// 若为单次闹钟,且时间不晚于当前时间则设置闹钟为明天
                    // Only a one-time alarm is moved forward and announced; repeating alarms keep
                    // today's date.
                    long current = System.currentTimeMillis();
                    // A time equal to or before now would already have passed, so the alarm is
                    // moved one day later (86,400,000 ms, which fits in an int).
                    if (calt.getTimeInMillis() <= current) {
                        calt.setTimeInMillis(calt.getTimeInMillis()
                                + 24 * 60 * 60 * 1000);
                    }

                    // Whole seconds until the alarm. For example, picking 07:30 at 08:00 moves the
                    // alarm to the next day, which gives 84,600 s: 23 hours and 30 minutes.
                    long time1 = (calt.getTimeInMillis() - current) / 1000;
                    String desp = "闹钟将在";
                    // Hours are added only when the gap is at least one hour. A gap of
                    // exactly 3600 s therefore shows a one hour part.
                    if (time1 >= 60 * 60) {
                        // Integer division drops the minutes, so 84,600 / 3600 gives 23.
                        desp += (time1 / 3600) + "小时";
                    }
                    // The minute part is what is left after whole hours: (84,600 % 3600) / 60 =
                    // 30. A gap of exactly 3600 s has no minute part and takes the hour-only
                    // branch, and a gap under 60 s takes the last branch.
                    if ((time1 % 3600) / 60 != 0) {
                        desp += (time1 % 3600) / 60 + "分钟后响起";
                    } else if (time1 >= 60 * 60) {
                        desp += "后响起";
                    } else {
                        desp += "1分钟内响起";
                    }
                    // Only the one-time path enables the entity here; repeating entities keep
                    // whatever enable flag they already had.
                    currentHabitEntity.setEnable(true);
                    Utils.showToast(NewHabitAct.this, desp);
                }
                // Date and time strings are derived from the possibly shifted calendar, so a
                // one-time alarm moved to the next day saves the next day's date.
                currentHabitEntity.setTaskDate(LessonUtil
                        .getTaskDateByCalendar(calt));
                currentHabitEntity.setTaskTime(LessonUtil
                        .getTimingTaskTimeByCalendar(calt));

                // The date and time have already been written to the entity. Returning here keeps
                // the screen open so a category can still be chosen.
                if (!LessonUtil.checkCatValid(currentCategory)) {
                    Utils.showToast(NewHabitAct.this, "请选择分类");
                    return;
                }
                currentHabitEntity.setTitle(currentCategory);
                currentHabitEntity.setWeeks(currentWeeks);
                // The type is always 0 for entities saved from this screen.
                currentHabitEntity.setType(0);

                // Any edit type other than 0 or 1 sends nothing, and the screen still closes.
                if (currentEditType == 0) {
                    createHabitTask(currentHabitEntity);
                } else if (currentEditType == 1) {
                    modifyHabitTask(currentHabitEntity);
                }
                // The screen closes right after handing off the entity; the service call is not
                // awaited here.
                finish();

            }
        });
        // New alarms default to the every-day pattern; edit mode overwrites this from the entity.
        this.currentWeeks = 127;
        // The extras bundle must exist: both edit_type and, in edit mode, habitentity are read
        // from the intent without checks.
        Bundle bundle = getIntent().getExtras();
        int editType = bundle.getInt("edit_type");
        currentEditType = editType;
        DLog.e("edit type:" + editType);
        if (editType == 1) {// 编辑闹钟
            he = getIntent().getParcelableExtra("habitentity");
            DLog.e("task id : " + he.taskId + he.title + he.taskDate + he.taskTime);
            currentHabitEntity = he;
            currentCategory = he.getTitle();
            currentWeeks = he.getWeeks();
            // taskTime is expected to be in "hour:minute" form. For example, "07:05" splits into 7
            // and 5, which select the wheel items.
            String temp[] = he.getTaskTime().split(":");
            int hour = Integer.valueOf(temp[0]);
            int minute = Integer.valueOf(temp[1]);
            // Edit mode initialises the wheels with initScroll2 before setting positions, while
            // add mode uses initScroll with no preset.
            mTimigPicker.initScroll2();
            mTimigPicker.setLeftCurrentItem(hour);
            mTimigPicker.setRightCurrentItem(minute);
        } else if (editType == 0) {// 添加闹钟
            currentHabitEntity = new HabitEntity();
            mTimigPicker.initScroll();
        }
        // The change listeners are attached only after the initial items are set, so setting the
        // saved time does not reach them.
        mTimigPicker.mLeftPicker.addChangingListener(mTimigPicker.wheelListener);
        mTimigPicker.mRightPicker.addChangingListener(mTimigPicker.wheelListener);

        // Only edit mode has a category at this point; in add mode the hint keeps its layout text.
        if (currentCategory != null) {
            mCategoryHint.setText(currentCategory);
        }
        // The repeat hint is always rebuilt from the weeks value rather than stored text, so
        // presets and custom patterns share one description.
        mRepeatHint.setText(LessonUtil.getRepeatInfoFromWeek(currentWeeks));

        TextView auTv = (TextView) findViewById(R.id.lesson_new_habit_au);
        if (currentEditType == 0) {
            headTv.setText("添加闹钟");
        } else if (currentEditType == 1) {
            headTv.setText("编辑闹钟");
        }
    }

    /**
     * Title TextView of the header, set to the add or edit caption.
     */
    private TextView headTv;

    /**
     * Entity parcelled in for editing; it stays null in add mode, so the template check below
     * applies only when editing.
     */
    private HabitEntity he;
    /**
     * Template alarms keep their category, so the picker is blocked for them and the repeat row
     * stays open.
     */
    View.OnClickListener onCategoryClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (he != null && he.isTemplate()) {
                Utils.showToast(NewHabitAct.this, "模板闹钟分类不可修改");
                return;
            }
            showCategoryDialog();
        }
    };
    View.OnClickListener onRepeatClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showDialog();
        }
    };

    /***
     * 重复的dialog
     */
    private void showDialog() {
        // The current hint text is compared against the preset labels. A label that is not a
        // preset means a custom pattern, which the adapter marks on row 3.
        String temp = mRepeatHint.getText().toString().trim();
        String[] strings = HabitEntity.weekStr;
        boolean isStr = false;
        for (String cate : strings) {
            if (cate.equals(temp)) {
                isStr = true;
                break;
            }
        }
        final Dialog dialog = new Dialog(this, R.style.dialog);
        View view = LayoutInflater.from(this).inflate(R.layout.alarm_dialog, null);
        TextView head = (TextView) view.findViewById(R.id.alarm_head);
        final ListView listView = (ListView) view.findViewById(R.id.cate_listview);
        // The dialog adapter receives the hint text as the selection to mark.
        listView.setAdapter(new DialogBaseAdapter(HabitEntity.weekStr, temp, isStr));
        dialog.setContentView(view);
        dialog.show();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Row 3 is the custom entry: it opens the per-day popup instead of mapping a
                // label.
                if (arg2 == 3) {
                    showTimeWeekPop();
                } else {
                    TextView tv = (TextView) arg1.findViewById(R.id.alarm_cate);
                    currentRepeatInfo = tv.getText().toString().trim();
                    // Each preset label maps to a fixed weeks value; any other label leaves
                    // currentWeeks as it was.
                    if ("每天".equals(currentRepeatInfo)) {
                        currentWeeks = 127;
                    } else if ("周一至周五".equals(currentRepeatInfo)) {
                        currentWeeks = 31;
                    } else if ("只响一次".equals(currentRepeatInfo)) {
                        currentWeeks = 0;
                    }
                    // The hint is regenerated from the weeks value instead of copying the tapped
                    // label.
                    mRepeatHint.setText(LessonUtil.getRepeatInfoFromWeek(currentWeeks));
                }
                // Runs for both branches, so the custom popup opens after the list dialog closes.
                dialog.dismiss();
            }
        });
    }

    /***
     * 自定义的时间popw
     */
    private PopupWindow popw;
    /**
     * Per-day checked flags keyed 1 to 7, filled with false each time the custom popup opens;
     * reads by key rely on all seven keys being present for unboxing.
     */
    private LinkedHashMap<Integer, Boolean> map = new LinkedHashMap<>();

    /**
     * Builds a fresh custom-weeks popup on each call, separate from mCustomRepeatPop, and stores
     * it in popw so the buttons and touch handler can close it.
     */
    private void showTimeWeekPop() {
        View view1 = LayoutInflater.from(this).inflate(R.layout.lesson_habit_pop_timing_custom_repeat, null);
        final ListView listView = (ListView) view1.findViewById(R.id.alarm_clock_listview);
        Button cancle = (Button) view1.findViewById(R.id.alarm_clock_cancle);
        Button sure = (Button) view1.findViewById(R.id.alarm_clock_sure);
        cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popw.dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Key i goes to index i - 1. For example, rows 0 and 1 set keys 7 and 1, which
                // become bools[6] and bools[0].
                boolean[] bools = new boolean[7];
                for (int i = 1; i < 8; i++) {
                    bools[i - 1] = map.get(i);
                }
                currentWeeks = LessonUtil.getWeeksFromBools(bools);
                mRepeatHint.setText(LessonUtil.getRepeatInfoFromWeek(currentWeeks));
                popw.dismiss();
            }
        });
        // Every opening starts with no day checked; the current pattern is not loaded into the
        // map.
        for (int i = 1; i < 8; i++) {
            map.put(i, false);
        }
        final LinearLayout layout = (LinearLayout) view1.findViewById(R.id.content);
        mAdapter = new TimeAdapter();
        listView.setAdapter(mAdapter);
        // Full-screen popup; the dimmed area outside the content layout acts as the tap-to-close
        // zone.
        popw = new PopupWindow(view1, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        popw.setBackgroundDrawable(new BitmapDrawable());
        popw.setOutsideTouchable(true);
        popw.setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popw.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        // Touch coordinates are in view1's space and compared with layout's locally visible rect.
        // A touch outside that rect closes the popup.
        view1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                Rect rect = new Rect();
                layout.getLocalVisibleRect(rect);
                if (!rect.contains(x, y)) {
                    if (popw.isShowing()) {
                        popw.dismiss();
                    }
                }
                // Returning false leaves the event unconsumed, so the list inside still receives
                // its taps.
                return false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Row 0 shows the last weeks label and toggles key weeks.length, so the map keys
                // follow the weeks array order while the list shows that last label first.
                if (arg2 == 0) {
                    // weeks.length must be one of the keys 1 to 7 put above, or unboxing the
                    // missing value throws.
                    if (map.get(LessonUtil.weeks.length)) {
                        map.put(LessonUtil.weeks.length, false);
                    } else {
                        map.put(LessonUtil.weeks.length, true);
                    }
                } else {
                    // Rows 1 and up toggle the key with the same number as the row.
                    if (map.get(arg2)) {
                        map.put(arg2, false);
                    } else {
                        map.put(arg2, true);
                    }
                }
                // The list is redrawn after each toggle so the check images follow the map.
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Adapter of the current custom-weeks popup; it is replaced each time that popup is built.
     */
    private NewHabitAct.TimeAdapter mAdapter;

    /**
     * Day rows for the custom-weeks popup. Each call inflates a new row with no view reuse, and
     * the check image comes from map.
     */
    private class TimeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return LessonUtil.weeks.length;
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            // A fresh row is inflated on every call, so each redraw fully reflects map.
            View view2 = LayoutInflater.from(NewHabitAct.this).inflate(R.layout.alarm_clock_listview_item, null);
            TextView week = (TextView) view2.findViewById(R.id.week);
            ImageView cb = (ImageView) view2.findViewById(R.id.alarm_clock_cb);
            boolean isCheck;
            // Same index remapping as the click handler: row 0 shows weeks[6] and reads key
            // weeks.length, and row n shows weeks[n - 1] and reads key n.
            if (arg0 == 0) {
                week.setText(LessonUtil.weeks[6]);// 日
                isCheck = map.get(LessonUtil.weeks.length);
            } else {
                week.setText(LessonUtil.weeks[arg0 - 1]);// 1-6
                isCheck = map.get(arg0);
            }
            if (isCheck) {
                cb.setBackgroundResource(R.drawable.alarm_clock_time_check);
            } else {
                cb.setBackgroundResource(R.drawable.alarm_clock_time_cb_discheck);
            }

            return view2;
        }
    }

    /**
     * 自定义分类的dialog
     */
    private void showCategoryDialog() {
        // As with the repeat dialog, isStr records whether the current category is one of the
        // preset labels.
        String temp = mCategoryHint.getText().toString().trim();
        boolean isStr = false;
        String[] strings = HabitEntity.cateStr;
        for (String cate : strings) {
            if (cate.equals(temp)) {
                isStr = true;
                break;
            }
        }
        final Dialog dialog = new Dialog(this, R.style.dialog);
        View view = LayoutInflater.from(this).inflate(R.layout.alarm_dialog, null);
        TextView head = (TextView) view.findViewById(R.id.alarm_head);
        // Unlike the repeat dialog, this dialog sets its own header text.
        head.setText("分类");
        final ListView listView = (ListView) view.findViewById(R.id.cate_listview);
        listView.setAdapter(new DialogBaseAdapter(HabitEntity.cateStr, temp, isStr));
        dialog.setContentView(view);
        dialog.show();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Row 3 opens the free-text editor, seeded with the current hint.
                if (arg2 == 3) {
                    showCategoeyItem(mCategoryHint.getText().toString().trim());
                } else {
                    TextView tv = (TextView) arg1.findViewById(R.id.alarm_cate);
                    // A preset row's label becomes the category directly.
                    currentCategory = tv.getText().toString().trim();
                    mCategoryHint.setText(currentCategory);
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * List rows shared by the repeat and category dialogs. It marks rows as selected by matching
     * the current text, defaulting to row 0 when the text is empty and to row 3 when the text is
     * not a preset.
     */
    public class DialogBaseAdapter extends BaseAdapter {

        /**
         * Labels to show, the current selection text, and whether that text matched a label.
         */
        private String[] str;
        private String mRepeat;
        private boolean isStr;

        public DialogBaseAdapter(String[] str, String mRepeat, boolean isStr) {
            this.str = str;
            this.mRepeat = mRepeat;
            this.isStr = isStr;
        }

        @Override
        public int getCount() {
            return str.length;
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            // A new row is inflated on every call, with no view reuse.
            View view = LayoutInflater.from(NewHabitAct.this).inflate(R.layout.alarm_dialog_listview_item, null);
            TextView tv = (TextView) view.findViewById(R.id.alarm_cate);
            ImageView cb = (ImageView) view.findViewById(R.id.alarm_rb);
            tv.setText(str[arg0]);
            // Only the last row gets the rounded bottom background.
            if (arg0 == str.length - 1) {// 最后一个
                view.setBackgroundResource(R.drawable.circle_bottom);
            }
            // An empty current text marks the first row as the default selection.
            if (mRepeat.isEmpty()) {// 当编辑是第一次创建的时候
                if (arg0 == 0) {
                    cb.setBackgroundResource(R.drawable.alarm_dialog_item_check);
                }
            }
            if (str[arg0].equals(mRepeat)) {
                cb.setBackgroundResource(R.drawable.alarm_dialog_item_check);
            }
            // A non-empty text that matched no label counts as custom, so row 3 is marked.
            if (!isStr) {// 用户自定义
                if (arg0 == 3) {
                    if (!mRepeat.isEmpty()) {
                        cb.setBackgroundResource(R.drawable.alarm_dialog_item_check);
                    }
                }
            }
            return view;

        }
    }

    /****
     * 自定义分类Item
     *
     * @param oldTitle
     */
    private void showCategoeyItem(String oldTitle) {
        final EditText editText = new EditText(this);
        // Names longer than 8 characters cannot be typed or pasted.
        InputFilter[] filters = {new InputFilter.LengthFilter(8)};
        editText.setFilters(filters);
        // This is a plain string check with contains, so any substring of the concatenated preset
        // names, including the empty string, starts the editor empty. A custom name is prefilled
        // with the cursor at its end.
        String temp = "起床睡觉午睡";
        if (temp.contains(oldTitle)) {
            editText.setText("");
        } else {
            editText.setText(oldTitle);
            editText.setSelection(oldTitle.length());
        }
        // AlertDialog buttons close the dialog after the handler runs, so an early return drops
        // the typed text and leaves currentCategory unchanged.
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("请填写分类名称").setView(editText)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String title = editText.getText().toString();
                        // No trimming is done, so whitespace-only input passes this check.
                        if (title.equals("")) {
                            Utils.showToast(NewHabitAct.this, "内容不能为空");
                            return;
                        }
                        // Utils.getStringFilter with mode 1 must return true for the text to be
                        // accepted.
                        if (!Utils.getStringFilter(title, 1)) {
                            Utils.showToast(NewHabitAct.this, "输入的内容中不能含有符号");
                            return;
                        }
                        currentCategory = title;
                        // The category popup is dismissed here as well, because this editor can
                        // also be opened from that popup.
                        mCategoryPop.dismiss();
                        mCategoryHint.setText(currentCategory);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.show();
    }


    /**
     * Gives a popup a background drawable and enables outside touches, which PopupWindow needs in
     * order to close when the user taps outside it; focusable also lets it take key and back
     * events.
     */
    public void setPopAttribute(PopupWindow pop) {
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
        pop.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Creates one of three popups, chosen by layout id. Any other id inflates a view and discards
     * it.
     */
    public void initPopView(int layoutId) {
        View v = LayoutInflater.from(this).inflate(layoutId, null);
        switch (layoutId) {
            case R.layout.lesson_habit_pop_timing_repeat:
                // The last constructor argument makes the popup focusable from creation.
                mTimingRepeatPop = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, true);
                setPopAttribute(mTimingRepeatPop);
                setRepeatPopListener(v);
                mTimingRepeatPop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                // LessonUtil attaches its outside-tap close behaviour to the popup's content view.
                LessonUtil.setOutsideCloseListener(mTimingRepeatPop, v);
                TextView customTv = (TextView) v.findViewById(R.id.lesson_habit_poprepeat_custom);
                customTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The custom item swaps this popup for the custom-repeat popup, which
                        // dismisses it.
                        showCustomRepeatPop();
                    }
                });
                break;
            case R.layout.lesson_habit_pop_timing_custom_repeat:
                // This prebuilt popup gets close handling only; its day rows and buttons have no
                // listeners set here.
                mCustomRepeatPop = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, true);
                mCustomRepeatPop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                setPopAttribute(mCustomRepeatPop);
                LessonUtil.setOutsideCloseListener(mCustomRepeatPop, v);
                break;
            case R.layout.lesson_habit_pop_timing_category:
                mCategoryPop = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, true);
                setPopAttribute(mCategoryPop);
                setCategoryPopListener(v);
                LessonUtil.setOutsideCloseListener(mCategoryPop, v);
                break;
            default:
                break;
        }
    }

    /**
     * The three preset labels in the repeat popup each set the hint text and the weeks value from
     * their own text.
     */
    public void setRepeatPopListener(View v) {
        int[] items = {R.id.lesson_habit_poprepeat_every, R.id.lesson_habit_poprepeat_1to5,
                R.id.lesson_habit_poprepeat_onlyone};
        for (int i = 0; i < items.length; i++) {
            final TextView repeatInfo = (TextView) v.findViewById(items[i]);
            repeatInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentRepeatInfo = (String) repeatInfo.getText();
                    mTimingRepeatPop.dismiss();
                    // The hint shows the tapped label as it is, while the dialog path regenerates
                    // it from the weeks value.
                    mRepeatHint.setText(currentRepeatInfo);
                    // The weeks value is parsed back from the label text, so that text must match
                    // what LessonUtil.getWeeksFromRepeatInfo expects.
                    currentWeeks = LessonUtil.getWeeksFromRepeatInfo(currentRepeatInfo);
                    isCustomMode = false;
                }
            });

        }
    }

    /**
     * Four category items: the one labelled as custom opens the name editor, and the others set
     * the category directly.
     */
    public void setCategoryPopListener(View v) {
        int[] items = {R.id.lesson_habit_popcat_getup, R.id.lesson_habit_popcat_gotobed, R.id.lesson_habit_popcat_noontime, R.id.lesson_habit_popcat_custom};
        for (int i = 0; i < items.length; i++) {
            final TextView repeatInfo = (TextView) v.findViewById(items[i]);
            repeatInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The custom item is found by its visible text, not by its id.
                    if (repeatInfo.getText().toString().trim().equals("自定义")) {
                        showCategoeyItem(mCategoryHint.getText().toString().trim());
                    } else {
                        currentCategory = (String) repeatInfo.getText();
                        mCategoryPop.dismiss();
                        mCategoryHint.setText(currentCategory);
                    }
                }
            });
        }
    }

    /**
     * At most one of the three prebuilt popups shows at a time: each show method returns if its
     * own popup is already open and otherwise closes the other two first.
     */
    public void showTimingRepeatPop() {
        if (mTimingRepeatPop.isShowing()) {
            return;
        }
        mCategoryPop.dismiss();
        mCustomRepeatPop.dismiss();
        View v = new View(this);
        mTimingRepeatPop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Anchored to the root layout and shown at the bottom.
     */
    public void showCustomRepeatPop() {
        if (mCustomRepeatPop.isShowing()) {
            return;
        }
        mCategoryPop.dismiss();
        mTimingRepeatPop.dismiss();
        View v = new View(this);
        mCustomRepeatPop.showAtLocation((View) findViewById(R.id.lesson_newhabit), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Same exclusivity rule as the other two show methods.
     */
    public void showCategoryPop() {
        if (mCategoryPop.isShowing()) {
            return;
        }
        mCustomRepeatPop.dismiss();
        mTimingRepeatPop.dismiss();
        mCategoryPop.showAtLocation((View) findViewById(R.id.lesson_newhabit), Gravity.BOTTOM, 0, 0);
    }

    /**
     * The TCP service sends the new entity; it has no taskId from this screen.
     */
    public void createHabitTask(HabitEntity h) {
        DLog.e("CREATE Habit Task");
        MyApp.getTcpService().createHabitTask(h);
    }

    /**
     * The edited entity keeps the taskId it arrived with, which the log line shows.
     */
    public void modifyHabitTask(HabitEntity h) {
        DLog.e("MODIFY Habit Task id : " + h.taskId);
        MyApp.getTcpService().modifyHabitTask(h);
    }

}
