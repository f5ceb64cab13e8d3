/*
 * An Android activity that lets a parent manage habit alarms for a bound robot through the TCP
 * service from MyApp, on two tabs: a list of timed habits and a single immediate countdown task.
 * Each ParentGetHabitEvent rebuilds the list from scratch: two local template rows are created
 * first, then server rows replace them or are appended, and a type-1 entry that has not yet passed
 * becomes the immediate task saved in Pref. The immediate tab reads its running state only from
 * Pref, so a newly started countdown appears once the list reply has stored it. Weekday choices
 * made on expanded rows are sent at once on collapse or queued in settleddMap and flushed in
 * onStop.
 */
package com.mitenia.parentclient.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.torriro.wheel.CustomTimePicker;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.adapter.LessonTimingHabitAdapter;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.base.SubscriberActivity;
import com.mitenia.parentclient.entry.HabitEntity;
import com.mitenia.parentclient.util.DLog;
import com.mitenia.parentclient.util.LessonUtil;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.widget.MultipleCheckBox;
import com.mitenia.tcp.ParentGetHabitEvent;
import com.mitenia.tcp.ParentGetHabitSettledInfoEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests go out through MyApp.getTcpService(), and replies come back through the two
 * onEventMainThread handlers that SubscriberActivity delivers on the main thread.
 */
public class HabitPage extends SubscriberActivity {

    private static final String Tag = "HabitPage";

    public static final int RADIOBTN_LEFT_TAG = 0;
    public static final int RADIOBTN_RIGHT_TAG = 1;

    /**
     * Stored as the bottom button's tag by setBottomBtnSatate and read back in onBottomBtnClick to
     * pick the action, so the label and the action stay in step.
     */
    public static final int BOTTOM_TAG_ADD = 0;
    public static final int BOTTOM_TAG_START = 1;
    public static final int BOTTOM_TAG_CANCEL = 2;

    /**
     * Sent to NewHabitAct as the "edit_type" extra; EDIT_MODIFY also sends the row's entity.
     */
    public static final int EDIT_ADD = 0;
    public static final int EDIT_MODIFY = 1;

    /**
     * Parallel to templateItemTime. initTemplateTaskList places these rows at list positions 0 and
     * 1, and the list handler relies on those positions when it merges server templates.
     */
    public static final String[] TEMPLATE_ITEM_TITLE = new String[]{"起床", "睡觉"};
    public static final String[] templateItemTime = new String[]{"08:00:00", "20:00:00"};
    /**
     * These are mutable statics, but they must keep matching both the array order and the list
     * positions set by initTemplateTaskList.
     */
    public static int TEMPLATE_HABIT_GETUP_INDEX = 0;
    public static int TEMPLATE_HABIT_GOTOBED_INDEX = 1;

    LinearLayout mLeftTimingBtn;
    LinearLayout mRightImmeBtn;
    LessonTimingHabitAdapter entityAdapter;
    ImageView categoryArrow;
    /**
     * Backing list shared with entityAdapter; every change is followed by notifyDataSetChanged so
     * the ListView stays consistent.
     */
    List<HabitEntity> habitList;

    Button mBottomBtn;

    ListView mTimingListView;
    View mCategotyView;

    TextView mCategoryHint;
    /**
     * Category for the immediate task. The start button overwrites it from mCategoryHint, so the
     * hint text is what is actually used.
     */
    String currentCategoryInfo;

    /**
     * Holds at most one running countdown; it is cancelled before being replaced, when the cancel
     * button is tapped, and in onDestroy.
     */
    CountDownTimer mCountDownTimer;

    private TextView mLeftTimingTV;
    private TextView mRightImmeBTV;
    private ImageView addAlarm;
    private LinearLayout mHabitTime;
    private FrameLayout mHabitRemindfrag;


    /**
     * Opens the list dialog from showCategoryDialog, not the mCategoryPop popup.
     */
    View.OnClickListener onCategoryClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            showCategoryDialog();
        }
    };

    /**
     * Row index of the last click or long click. The edit popup and the delete dialog read it
     * later, so it has to still point at the same row when they act.
     */
    int selectedPosition;

    TextView editPopModify, editPopDelete;

    PopupWindow mCategoryPop, mTimingEditPop;

    CustomTimePicker mImmeTimePicker;
    /**
     * Wheel positions, each from 0 to 59 as set in onCreate.
     */
    int immediateMinute, immediateSecond;

    View.OnClickListener onBottomBtnClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // onCreate sets an Integer tag through setBottomBtnSatate before any click can arrive.
            int tag = (Integer) view.getTag();
            switch (tag) {
                case BOTTOM_TAG_ADD:
                    switchToEditPage(null, EDIT_ADD);
                    break;
                case BOTTOM_TAG_START:
                    // The left wheel holds minutes and the right wheel holds seconds.
                    immediateMinute = mImmeTimePicker.getLeftCurrentItem();
                    immediateSecond = mImmeTimePicker.getRightCurrentItem();

                    currentCategoryInfo = (String) mCategoryHint.getText();

                    if (LessonUtil.checkCatValid(currentCategoryInfo)) {

                        // A zero duration is refused; for example, 0 minutes and 0 seconds shows a
                        // toast and sends nothing.
                        if ((immediateMinute == 0 && immediateSecond == 0)) {
                            Toast.makeText(HabitPage.this, "不能设置为0", Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        }
                        // The entity's trigger time is now plus the picked offset. After it is
                        // created, the list is refetched, and the reply saves the task in Pref;
                        // that is what switches this page to its countdown state.
                        HabitEntity immediateHabitEntity = setupImmediateHabiteEntity(currentCategoryInfo, immediateMinute,
                                immediateSecond);
                        createHabitTask(immediateHabitEntity);
                        sendRefreshListEvent();
                    } else {
                        Toast.makeText(HabitPage.this, "请选择分类", Toast.LENGTH_SHORT).show();
                    }
                    break;

                // Cancelling first sends the stored task back disabled, then deletes it, then
                // clears Pref so hasUncompletedImmediate turns false before the page is redrawn in
                // its start state.
                case BOTTOM_TAG_CANCEL:
                    if (mCountDownTimer != null) {
                        mCountDownTimer.cancel();
                    }

                    // An int task id and a long trigger time select the second overload, which
                    // copies the stored id and uses an absolute time instead of an offset from
                    // now.
                    HabitEntity immediateHabitEntity = setupImmediateHabiteEntity(Pref.getImmediateTaskCategory(HabitPage.this),
                            Pref.getImmediateTaskTaskId(HabitPage.this),
                            Pref.getImmediateTaskTriggerTime(HabitPage.this));
                    immediateHabitEntity.setEnable(false);
                    modifyHabitTask(immediateHabitEntity);
                    deleteHabitTask(Pref.getImmediateTaskTaskId(HabitPage.this));

                    Pref.removeImmediateTask(HabitPage.this);
                    showImmediatePage();
                    break;
            }
        }
    };

    /**
     * A tap toggles a row. Collapsing an expanded row submits its weekdays, and expanding an
     * enabled row asks the server for this week's completion info.
     */
    AdapterView.OnItemClickListener onHabitItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView parent, View view, final int position, long id) {
            selectedPosition = position;
            // The row is expanded, so its weekday checkbox is in the view and can be read.
            if (habitList.get(position).isExpanding()) {
                // checkbox存在
                MultipleCheckBox multipleCheckBox = (MultipleCheckBox) view.findViewById(R.id.lesson_habit_timing_multicheckbox);
                // Any later change to this row's weekdays is stored in settleddMap by task id, and
                // settleUnsubmitTaskId sends it on onStop.
                multipleCheckBox.setOnWeeksChangeListener(new MultipleCheckBox.OnWeeksChangeListener() {
                    @Override
                    public void OnWeeksChange(int selectWeeks) {
                        int taskID = habitList.get(position).getTaskId();
                        settleddMap.put(taskID, selectWeeks);

                    }
                });
                // The weekdays shown now are sent right away, and then the row is collapsed.
                int selectedWeeks = multipleCheckBox.getWeeks();
                settleHabit(habitList.get(selectedPosition).getTaskId(), selectedWeeks);// 交给服务器处理
                habitList.get(position).setExpanding(false);
                entityAdapter.notifyDataSetChanged();

            } else {
                // Disabled rows do not expand. selectedPosition equals position here, since it was
                // just assigned.
                if (habitList.get(selectedPosition).isEnable()) {
                    int taskId = habitList.get(selectedPosition).getTaskId();
                    // The reply is matched by settledInfoTaskId and fills this row's settled-week
                    // value.
                    sendRefreshCheckBoxsEvent(taskId);// 获取remote Entity
                    habitList.get(position).setExpanding(true);
                    entityAdapter.notifyDataSetChanged();
                    // Drops any queued choice for this task, so onStop does not send a value that
                    // is older than what the row now shows.
                    settleddMap.remove(habitList.get(position).getTaskId());
                    mTimingListView.setSelection(selectedPosition);
                }
            }

        }

    };
    private boolean isRight;

    /**
     * Returning true consumes the long press, so the item click listener does not also toggle the
     * row.
     */
    AdapterView.OnItemLongClickListener onHabitItemLongClick = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            selectedPosition = position;
            showEditPop();
            return true;
        }
    };

    TextView mCountDownView;

    /**
     * Wires both tabs and both popups. settleddMap is created here, before any row click or onStop
     * can use it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lesson_habit);
        setTitle("生活习惯");

        mTimingListView = (ListView) findViewById(R.id.lesson_habit_timging_listview);
        mTimingListView.setOnItemLongClickListener(onHabitItemLongClick);
        mTimingListView.setOnItemClickListener(onHabitItemClick);
        habitList = new ArrayList<>();
        entityAdapter = new LessonTimingHabitAdapter(this, habitList, null);
        mTimingListView.setAdapter(entityAdapter);

        mLeftTimingBtn = (LinearLayout) findViewById(R.id.lesson_habit_title_left_timing_radio);
        mRightImmeBtn = (LinearLayout) findViewById(R.id.lesson_habit_title_right_immediate_radio);
        mLeftTimingTV = (TextView) findViewById(R.id.lesson_habit_title_left_timing_tv);
        mRightImmeBTV = (TextView) findViewById(R.id.lesson_habit_title_right_immediate_tv);
        categoryArrow = (ImageView) findViewById(R.id.lesson_habit_countdown_repeatarrow);
        addAlarm = (ImageView) findViewById(R.id.add_alarm);

        mCategotyView = findViewById(R.id.lesson_habit_categoryview);
        mCategotyView.setOnClickListener(onCategoryClick);

        mCategoryHint = (TextView) mCategotyView.findViewById(R.id.lesson_habit_cathint);

        mCountDownView = (TextView) findViewById(R.id.lesson_habit_countdown_countdown_timer);

        // Both wheels run from 0 to 59, with the minute unit on the left and the second unit on
        // the right.
        mImmeTimePicker = (CustomTimePicker) findViewById(R.id.lesson_habit_immediate_timepicker);
        mImmeTimePicker.setLeftRange(0, 59);
        mImmeTimePicker.setLeftUnit("分");
        mImmeTimePicker.setRightRange(0, 59);
        mImmeTimePicker.setRightUnit("秒");

        mBottomBtn = (Button) findViewById(R.id.lesson_habit_bottom_btn);
        mBottomBtn.setOnClickListener(onBottomBtnClick);

        mHabitRemindfrag = (FrameLayout) findViewById(R.id.lesson_habit_remind);
        mHabitTime = (LinearLayout) findViewById(R.id.lesson_habit_time);
        // The page opens on the timing tab, with the left label highlighted.
        setBottomBtnSatate(BOTTOM_TAG_ADD);
        // 设置radiobutton默认选中
        mLeftTimingTV.setTextColor(Color.parseColor("#0081f0"));
        mRightImmeBTV.setTextColor(Color.parseColor("#333333"));
        mRightImmeBTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mLeftTimingTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mRightImmeBTV.setBackgroundDrawable(null);
        showTimingPage();

        // init window
        initEditPopWindow();
        initCategoryPop();

        settleddMap = new HashMap<>();

        // The add icon on the timing tab opens NewHabitAct in add mode, the same as the ADD tag on
        // the bottom button.
        addAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchToEditPage(null, EDIT_ADD);
            }
        });
        // Switches to the timing tab. The bottom button is hidden here, and the add icon takes its
        // place.
        mLeftTimingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isRight = false;
                mLeftTimingTV.setTextColor(Color.parseColor("#0081f0"));
                mRightImmeBTV.setTextColor(Color.parseColor("#333333"));
                mHabitRemindfrag.setVisibility(View.GONE);
                mRightImmeBTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                mLeftTimingTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                mRightImmeBTV.setBackgroundDrawable(null);
                mLeftTimingTV.setBackgroundResource(R.drawable.bottom_biankuang);
                addAlarm.setVisibility(View.VISIBLE);
                mBottomBtn.setVisibility(View.GONE);
                mHabitTime.setVisibility(View.GONE);
                showTimingPage();
            }
        });

        // Switches to the immediate tab. isRight tells the list handler whether to redraw the
        // countdown when a reply arrives.
        mRightImmeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isRight = true;

                mRightImmeBTV.setTextColor(Color.parseColor("#0081f0"));
                mRightImmeBTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                mLeftTimingTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                mLeftTimingTV.setTextColor(Color.parseColor("#333333"));
                mLeftTimingTV.setBackgroundDrawable(null);
                mRightImmeBTV.setBackgroundResource(R.drawable.bottom_biankuang);
                mHabitRemindfrag.setVisibility(View.GONE);
                addAlarm.setVisibility(View.GONE);
                mBottomBtn.setVisibility(View.VISIBLE);
                mHabitTime.setVisibility(View.VISIBLE);
                showImmediatePage();
            }
        });


    }


    /**
     * Each resume refetches the list, so changes made in NewHabitAct show up on return. With no
     * robot bound to MyApp.s_pid, it shows a toast and keeps the current list.
     */
    @Override
    public void onResume() {
        super.onResume();
        DLog.e("HabitPage onResume");
        if (Pref.getCurrentToyidWithPid(this, MyApp.s_pid) == null) {
            Toast.makeText(this, "尚未绑定机器人 ,请添加至少一个机器人", Toast.LENGTH_SHORT).show();
            return;
        }
        sendRefreshListEvent();
    }

    @Override
    protected void onPause() {

        DLog.e("HabitPage onPause");

        super.onPause();
    }

    /**
     * Sends weekday choices that were queued while rows were expanded.
     */
    @Override
    public void onStop() {
        super.onStop();

        DLog.e("HabitPage onStop");

        settleUnsubmitTaskId();
    }

    /**
     * Cancels the countdown so its tick and finish callbacks no longer touch this activity's
     * views.
     */
    @Override
    public void onDestroy() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Sets the tag and the label together. A value outside the three tags still sets the tag but
     * leaves the label unchanged.
     */
    public void setBottomBtnSatate(int state) {
        mBottomBtn.setTag(state);
        switch (state) {
            case BOTTOM_TAG_ADD:
                mBottomBtn.setText("添加闹钟");
                break;
            case BOTTOM_TAG_START:
                mBottomBtn.setText("开始");
                break;
            case BOTTOM_TAG_CANCEL:
                mBottomBtn.setText("取消");
                break;
        }
    }

    /**
     * Builds the full-screen, focusable popup that offers modify and delete for the row at
     * selectedPosition.
     */
    private void initEditPopWindow() {
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.lesson_habit_pop_timing_edit, null);
        mTimingEditPop = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        mTimingEditPop.setOutsideTouchable(true);
        mTimingEditPop.setFocusable(true);
        mTimingEditPop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mTimingEditPop.setBackgroundDrawable(new BitmapDrawable());
        LessonUtil.setOutsideCloseListener(mTimingEditPop, view);

        editPopDelete = (TextView) view.findViewById(R.id.lesson_habit_popedit_delete);
        editPopDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Template rows cannot be deleted. Other rows get a confirmation dialog, and the
                // popup is dismissed in both cases, while the dialog stays open on its own.
                if (habitList.get(selectedPosition).isTemplate()) {
                    Toast.makeText(HabitPage.this, "模板类型不可删除", Toast.LENGTH_SHORT).show();
                } else {
                    TextView textView = new TextView(HabitPage.this);
                    textView.setText("您是否将该闹钟删除？");
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextSize(18);
                    textView.setPadding(15, 30, 15, 0);
                    AlertDialog.Builder builder = new AlertDialog.Builder(HabitPage.this);
                    builder.setView(textView).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Disables the task, deletes it on the server, then removes the row
                            // locally without waiting for a server reply.
                            HabitEntity habitEntity = habitList.get(selectedPosition);
                            habitEntity.setEnable(false);
                            modifyHabitTask(habitEntity);
                            deleteHabitTask(habitEntity.getTaskId());// delete item id
                            deleteHabitListItem(selectedPosition);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    }).create().show();
                }
                mTimingEditPop.dismiss();
            }
        });

        editPopModify = (TextView) view.findViewById(R.id.lesson_habit_popedit_modify);
        editPopModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row's entity is passed to NewHabitAct as a Parcelable with EDIT_MODIFY.
                mTimingEditPop.dismiss();
                switchToEditPage(habitList.get(selectedPosition), EDIT_MODIFY);
            }
        });

    }

    /**
     * Builds the category popup with the same window settings as the edit popup.
     */
    public void initCategoryPop() {
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.lesson_habit_pop_timing_category, null);
        mCategoryPop = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mCategoryPop.setOutsideTouchable(true);
        mCategoryPop.setFocusable(true);
        mCategoryPop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mCategoryPop.setBackgroundDrawable(new BitmapDrawable());
        setCategoryPopListener(view);
        LessonUtil.setOutsideCloseListener(mCategoryPop, view);
    }

    /**
     * Four options. The one labelled "自定义" asks for a name, and the others use their own label as
     * the category.
     */
    public void setCategoryPopListener(View view) {
        int[] rId = new int[]{
                R.id.lesson_habit_popcat_getup, R.id.lesson_habit_popcat_gotobed,
                R.id.lesson_habit_popcat_noontime, R.id.lesson_habit_popcat_custom};

        for (int i = 0; i < rId.length; i++) {
            final TextView repeatInfo = (TextView) view.findViewById(rId[i]);
            repeatInfo.setTextColor(Color.BLACK);
            repeatInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (repeatInfo.getText().toString().trim().equals("自定义")) {
                        final EditText et = new EditText(HabitPage.this);
                        et.setText("");
                        new AlertDialog.Builder(HabitPage.this)
                                .setTitle("请填写习惯名称").setView(et)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface s, int i) {
                                        String text = et.getText().toString();
                                        // An empty name only shows a toast; the category and hint
                                        // stay unchanged.
                                        if (text.equals("")) {
                                            Toast.makeText(HabitPage.this,
                                                    "内容不能为空", Toast.LENGTH_SHORT).show();

                                            return;
                                        } else {
                                            currentCategoryInfo = text;
                                            mCategoryPop.dismiss();
                                            mCategoryHint.setText(currentCategoryInfo);
                                        }
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Cancelling clears currentCategoryInfo but leaves the hint text,
                                // which the start button reads.
                                currentCategoryInfo = "";
                            }
                        }).show();
                    } else {
                        currentCategoryInfo = (String) repeatInfo.getText();
                        mCategoryPop.dismiss();
                        mCategoryHint.setText(currentCategoryInfo);
                    }
                }
            });
        }
    }

    /**
     * Shows the list and hides the category view, time picker and countdown.
     */
    public void showTimingPage() {
        mCategotyView.setVisibility(View.GONE);
        mTimingListView.setVisibility(View.VISIBLE);
        setBottomBtnSatate(BOTTOM_TAG_ADD);
        mImmeTimePicker.setVisibility(View.GONE);
        mCountDownView.setVisibility(View.GONE);

    }

    /**
     * 自习页面
     */
    public void showImmediatePage() {
        if (hasUncompletedImmediate()) {
            // 存在自习倒计时
            long immediateTrig = Pref.getImmediateTaskTriggerTime(this);
            // Remaining time in milliseconds; for example, a trigger at 10:05:00 checked at
            // 10:03:30 gives 90000.
            long timeremaining = immediateTrig - System.currentTimeMillis();
            // A stored trigger time that is already past is discarded, and the page is redrawn
            // in its start state.
            if (timeremaining < 0) {
                // 倒计时时间异常，
                Pref.removeImmediateTask(this);
                // After the task is removed, hasUncompletedImmediate is false, so this call takes
                // the start-state branch and the recursion stops after one level.
                showImmediatePage();
                return;
            }
            mImmeTimePicker.setVisibility(View.GONE);
            mCountDownView.setVisibility(View.VISIBLE);
            // The category is locked while a countdown runs, and the arrow is hidden to match.
            mCategotyView.setEnabled(false);
            categoryArrow.setVisibility(View.GONE);

            setBottomBtnSatate(BOTTOM_TAG_CANCEL);

            mCategoryHint.setText(Pref.getImmediateTaskCategory(this));// 显示category

            // Cancels any earlier timer so two timers never write to mCountDownView at once.
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
                mCountDownTimer = null;
            }
            // Ticks every 1000 ms, and LessonUtil.stringForTime formats the milliseconds left.
            mCountDownTimer = new CountDownTimer(timeremaining, 1000) {
                @Override
                public void onTick(long l) {
                    mCountDownView.setText(LessonUtil.stringForTime(l));
                }

                @Override
                public void onFinish() {
                    // Clears Pref first, so the redraw that follows shows the start state.
                    Pref.removeImmediateTask(HabitPage.this);
                    mCountDownView.setText("00:00");
                    showImmediatePage();
                }
            };
            mCountDownTimer.start();
        } else {
            mCategotyView.setEnabled(true);

            setBottomBtnSatate(BOTTOM_TAG_START);
            mCountDownView.setVisibility(View.GONE);
            mImmeTimePicker.setVisibility(View.VISIBLE);
            // 恢复time picker
            mImmeTimePicker.initScroll();
            mImmeTimePicker.setLeftCurrentItem(0);
            mImmeTimePicker.setRightCurrentItem(0);
            mImmeTimePicker.mLeftPicker.addChangingListener(mImmeTimePicker.wheelListener);
            mImmeTimePicker.mRightPicker.addChangingListener(mImmeTimePicker.wheelListener);
            categoryArrow.setVisibility(View.VISIBLE);
        }
        mCategotyView.setVisibility(View.VISIBLE);
        mTimingListView.setVisibility(View.GONE);
    }


    /**
     * A stored category is what marks an immediate task as running; removeImmediateTask clears it.
     */
    private boolean hasUncompletedImmediate() {
        return Pref.getImmediateTaskCategory(HabitPage.this) != null;
    }

    /**
     * At most one of the two popups shows at a time; opening one dismisses the other.
     */
    private void showEditPop() {
        if (mTimingEditPop.isShowing()) {
            return;
        }
        mCategoryPop.dismiss();
        mTimingEditPop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private void showCategoryPop() {
        if (mCategoryPop.isShowing()) {
            return;
        }
        mTimingEditPop.dismiss();
        mCategoryPop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * In add mode no entity is put in the bundle, so NewHabitAct gets only the edit type.
     */
    protected void switchToEditPage(HabitEntity habitentity, int type) {
        Intent intent = new Intent(this, NewHabitAct.class);
        Bundle bundle = new Bundle();
        if (type == EDIT_MODIFY) {
            bundle.putInt("edit_type", EDIT_MODIFY);
            bundle.putParcelable("habitentity", habitentity);

        } else if (type == EDIT_ADD) {
            bundle.putInt("edit_type", EDIT_ADD);
        }
        intent.putExtras(bundle);
        startActivity(intent);
    }


    /**
     * Guards only against an empty list; position must still be a valid index.
     */
    public void deleteHabitListItem(int position) {
        if (habitList.size() <= 0) return;
        habitList.remove(position);
        entityAdapter.notifyDataSetChanged();
    }

    /**
     * Sends a create only for an entity not yet set on the server; a set entity is only logged.
     */
    public void updateRemoteHabitState(HabitEntity habitEntity) {
        if (habitEntity.isTimingSetted()) {
            DLog.e("setted modify");
        } else {
            DLog.e("not setted create");
            createHabitTask(habitEntity);
        }
    }

    /**
     * Adds the two template rows as unset and disabled with weeks 31. The list handler replaces
     * them when the server reports a matching template.
     */
    private void initTemplateTaskList() {
        for (int i = 0; i < TEMPLATE_ITEM_TITLE.length; i++) {
            HabitEntity habitEntity = new HabitEntity();
            habitEntity.setTitle(TEMPLATE_ITEM_TITLE[i]);
            habitEntity.setTaskTime(templateItemTime[i]);// 默认值
            habitEntity.setTemplate(true);
            habitEntity.setTimingSetted(false);
            habitEntity.setWeeks(31);
            habitEntity.setEnable(false);
            habitList.add(habitEntity);
        }
        entityAdapter.notifyDataSetChanged();
    }

    /**
     * Sends the create request; the new task reaches habitList only with the next list reply.
     */
    public void createHabitTask(HabitEntity habitEntity) {
        DLog.e("CREATE Habit Task");

        MyApp.getTcpService().createHabitTask(habitEntity);

        entityAdapter.notifyDataSetChanged();
    }

    public void modifyHabitTask(HabitEntity habitEntity) {
        DLog.e("MODIFY Habit Task id : " + habitEntity.taskId);
        MyApp.getTcpService().modifyHabitTask(habitEntity);

        entityAdapter.notifyDataSetChanged();
    }

    /**
     * Only the server request is sent here; callers remove the local row themselves.
     */
    public void deleteHabitTask(int taskId) {
        DLog.e("DELETE Habit Task id : " + taskId);
        MyApp.getTcpService().deleteHabitTask(taskId);
    }

    public void settleHabit(int taskId, int weeks) {
        DLog.e("SETTLE Habit Task id : " + taskId);
        MyApp.getTcpService().settleHabit(taskId, weeks);
    }


    /**
     * The reply arrives as ParentGetHabitEvent and rebuilds habitList.
     */
    private void sendRefreshListEvent() {
        MyApp.getTcpService().getHabitList();
    }

    /**
     * Task id of the last settled-info request. Its reply is matched to a row by this value, so
     * when requests overlap, only the latest id is matched.
     */
    private int settledInfoTaskId;

    public void sendRefreshCheckBoxsEvent(int taskId) {
        settledInfoTaskId = taskId;
        MyApp.getTcpService().sendRefreshHabitSettledInfoEvent(taskId);
    }


    /**
     * Sets the trigger as an offset from now: taskInterv minutes and second seconds. For example,
     * 5 and 30 give now plus 5:30, split into date and time strings. Type 1 with weeks 0 is how
     * the list handler recognises an immediate task.
     */
    private HabitEntity setupImmediateHabiteEntity(String category, int taskInterv, int second) {
        HabitEntity entity = new HabitEntity();
        entity.setTitle(category);
        entity.setWeeks(0);
        entity.setType(1);
        Calendar timerCalendar = LessonUtil.getIncrementMinuAndSecCal(taskInterv, second);
        entity.setTaskDate(LessonUtil.getTaskDateByCalendar(timerCalendar));
        entity.setTaskTime(LessonUtil.getImmediateTaskTimeByCalendar(timerCalendar));
        entity.setEnable(true);
        entity.setRing("abe.wav");
        entity.setOtherParam("");
        entity.setPs("");
        entity.setShouldShake(false);
        return entity;
    }

    /**
     * Rebuilds a stored immediate task at its absolute trigger time with its task id, disabled,
     * for the cancel path.
     */
    private HabitEntity setupImmediateHabiteEntity(String category, int taskId, long triggerTimeInMillis) {
        HabitEntity entity = new HabitEntity();
        entity.setTitle(category);
        entity.setWeeks(0);
        entity.setType(1);
        entity.setTaskId(taskId);
        Calendar timerCalendar = Calendar.getInstance();
        timerCalendar.setTimeInMillis(triggerTimeInMillis);
        entity.setTaskDate(LessonUtil.getTaskDateByCalendar(timerCalendar));
        entity.setTaskTime(LessonUtil.getImmediateTaskTimeByCalendar(timerCalendar));
        entity.setEnable(false);
        entity.setRing("abe.wav");
        entity.setOtherParam("");
        entity.setPs("");
        entity.setShouldShake(false);
        return entity;
    }


    /**
     * Maps task id to the weekdays value chosen on an expanded row and still waiting to be sent.
     */
    private Map<Integer, Integer> settleddMap;


    /**
     * Sends every pending weekday choice. The map is cleared afterwards, so the same entries
     * are not sent again on a later onStop.
     */
    public void settleUnsubmitTaskId() {
        for (Map.Entry<Integer, Integer> entry : settleddMap.entrySet()) {
            Integer key = entry.getKey();
            Integer value = entry.getValue();
            System.out.println("settleUnsubmitTaskId key:" + key + "value: " + value);
            settleHabit(key, value);
        }
        settleddMap.clear();
    }


    /**
     * Rebuilds habitList and the Pref immediate task from the server's list; the immediate task
     * survives only if the server still reports it.
     */
    public void onEventMainThread(ParentGetHabitEvent event) {

        DLog.p(Tag, "ParentGetHabitEvent");
        // clear old data
        habitList.clear();
        initTemplateTaskList();
        // add data to common lesson Task ListView
        List<HabitEntity> temList = HabitEntity.parseJSONArray(event.mDesc);

        // remove immediate task info in local preference
        Pref.removeImmediateTask(this);
        HabitEntity pControllerImmediateEntity = null;

        for (int i = 0; i < temList.size(); i++) {
            HabitEntity item = temList.get(i);
            int itemID = item.taskId;
            // Every server row is marked as set; the template merge below uses this flag to tell a
            // server row from a local placeholder.
            item.setTimingSetted(true);// 状态重置
            String title = item.getTitle();
            boolean isTemplate = item.isTemplate();

            //整数点习惯 弹窗避免
            if (item.getWeeks() == 0 && LessonUtil.checkImmeHabitTimePassed(item)) {
                item.setEnable(false);
            }
            // The first server template with a given title replaces the local placeholder; later
            // ones are appended as ordinary rows. For example, with two "起床" items, the first
            // fills position 0 and the second is appended with template set to false. Templates
            // with any other title are not shown.
            if (isTemplate) {
                if (title.equals(TEMPLATE_ITEM_TITLE[TEMPLATE_HABIT_GETUP_INDEX])) {
                    if (habitList.get(TEMPLATE_HABIT_GETUP_INDEX).isTimingSetted()) {// 已设定
                        item.setTemplate(false);
                        habitList.add(item);
                    } else {
                        habitList.set(TEMPLATE_HABIT_GETUP_INDEX, item);// remote habitentity
                    }
                } else if (title.equals(TEMPLATE_ITEM_TITLE[TEMPLATE_HABIT_GOTOBED_INDEX])) {
                    if (habitList.get(TEMPLATE_HABIT_GOTOBED_INDEX).isTimingSetted()) {// 已设定
                        item.setTemplate(false);
                        habitList.add(item);
                    } else {
                        habitList.set(TEMPLATE_HABIT_GOTOBED_INDEX, item);
                    }
                }
            } else {
                // Type 0 rows are appended. A type 1 row whose time has passed is deleted on the
                // server and not shown, and any other type 1 row becomes the immediate task; if
                // several exist, the last one wins. Other types are dropped.
                int type = item.getType();
                if (type == 0) {
                    // 自定义习惯
                    habitList.add(item);
                } else if (type == 1) {
                    if (LessonUtil.checkImmeHabitTimePassed(item)) {
                        // 倒计时时间过期
                        deleteHabitTask(item.getTaskId());
                    } else {
                        // 自习任务
                        pControllerImmediateEntity = item;
                    }
                }
            }
        }

        // The trigger is saved as milliseconds built from the task's date and time strings; the
        // countdown is redrawn only when the immediate tab is showing.
        if (pControllerImmediateEntity != null) {
            Pref.saveImmediateTask(
                    this,
                    pControllerImmediateEntity.getTitle(),
                    LessonUtil.getLongTime(pControllerImmediateEntity.getTaskDate(),
                            pControllerImmediateEntity.getTaskTime()),
                    pControllerImmediateEntity.taskId);
            if (isRight) {
                showImmediatePage();
            }
        }
        entityAdapter.notifyDataSetChanged();
    }


    /**
     * Builds a seven-day flag array from the server's records for the current week, where jsbj 1
     * means that day was completed. It folds the flags into one value on the row last requested. The
     * reply is matched by the task id last requested; if no row holds that id, it is dropped.
     * A parse error leaves the flags that were already set
     * and still stores the result.
     */
    public void onEventMainThread(ParentGetHabitSettledInfoEvent event) {

        DLog.p(Tag, "ParentGetHabitSettledInfoEvent");

        int dayOfWeek = LessonUtil.getDayOfWeek();
        JSONArray jsonArray;
        boolean[] isWeekSetted = new boolean[7];
        try {
            jsonArray = new JSONArray(event.mDesc);
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                int yday = jsonObject.optInt("yday");
                if (LessonUtil.checkTheSameWeek(yday)) {
                    // jsbj = 1代表完成
                    int jsbj = jsonObject.optInt("jsbj");
                    if (jsbj == 1) {
                        // getDayOfWeekByDate must return an index from 0 to 6 to fit this
                        // seven-slot array.
                        isWeekSetted[LessonUtil.getDayOfWeekByDate(yday)] = true;
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        int storageInfo = LessonUtil.getWeeksFromBools(isWeekSetted);

        // Only the first row with the matching id is updated.
        for (HabitEntity habitEntity : habitList) {
            if (habitEntity.getTaskId() == settledInfoTaskId) {
                habitEntity.setSettledInfoWeek(storageInfo);
                break;
            }
        }
        entityAdapter.notifyDataSetChanged();

    }

    /**
     * Opens the category list and marks the current choice; a row tap sets the category, and the
     * fourth row asks for a typed name instead.
     */
    private void showCategoryDialog() {
        String categroy = mCategoryHint.getText().toString().trim();
        String[] st = HabitEntity.cateStr;
        // True when the current hint equals one of the fixed names in HabitEntity.cateStr; the
        // adapter uses this to decide whether to mark the custom row.
        boolean isStr = false;
        for (String s : st) {
            if (s.equals(categroy)) {
                isStr = true;
            }
        }
        final Dialog category_dialog = new Dialog(this, R.style.dialog);
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.alarm_dialog, null);

        TextView textView = (TextView) dialogView.findViewById(R.id.alarm_head);
        textView.setText("分类");

        ListView categoeyListView = (ListView) dialogView.findViewById(R.id.cate_listview);
        categoeyListView.setAdapter(new DialogBaseAdapter(HabitEntity.cateStr, categroy, isStr));
        category_dialog.setContentView(dialogView);
        category_dialog.show();

        /**
         * 设置条目监听
         */
        categoeyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // The fourth row asks for a typed name instead of using its label.
                if (position == 3) {
                    showCategoeyItem();
                } else {
                    TextView txt = (TextView) view.findViewById(R.id.alarm_cate);
                    currentCategoryInfo = txt.getText().toString().trim();
                    mCategoryHint.setText(currentCategoryInfo);
                }
                // The list dialog closes in both cases; the name input is a separate dialog.
                category_dialog.dismiss();
            }
        });
    }

    /**
     * Same name input as the popup's custom option: an empty name is refused, and cancelling
     * clears currentCategoryInfo but keeps the hint.
     */
    private void showCategoeyItem() {
        final EditText editText = new EditText(HabitPage.this);
        editText.setText("");
        new AlertDialog.Builder(HabitPage.this)
                .setTitle("请填写习惯名称").setView(editText)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface s, int i) {
                        String text = editText.getText().toString();
                        if (text.equals("")) {
                            Toast.makeText(HabitPage.this,
                                    "内容不能为空", Toast.LENGTH_SHORT).show();

                            return;
                        }
                        currentCategoryInfo = text;
                        // Dismisses the category popup too, even though this path starts from the
                        // dialog.
                        mCategoryPop.dismiss();
                        mCategoryHint.setText(currentCategoryInfo);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                currentCategoryInfo = "";
            }
        }).show();
    }

    /**
     * 填充弹窗数据的adapter
     */
    public class DialogBaseAdapter extends BaseAdapter {
        private boolean isStr;
        private String[] str;
        private String mRepeat;

        public DialogBaseAdapter(String[] str, String repeat, boolean str2) {
            this.str = str;
            mRepeat = repeat;
            isStr = str2;
        }

        @Override
        public int getCount() {
            return str.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(HabitPage.this).inflate(R.layout.alarm_dialog_listview_item, null);
            TextView cate = (TextView) view.findViewById(R.id.alarm_cate);
            ImageView rb = (ImageView) view.findViewById(R.id.alarm_rb);
            cate.setText(str[position]);
            // For example, an empty hint marks position 0, and a typed name that is not in the
            // list marks position 3.
            if (mRepeat.isEmpty() && position == 0) {
                rb.setBackgroundResource(R.drawable.alarm_dialog_item_check);
            }
            if (str[position].equals(mRepeat)) {
                rb.setBackgroundResource(R.drawable.alarm_dialog_item_check);
            }
            if (!isStr && position == 3) {
                if (!mRepeat.isEmpty())
                    rb.setBackgroundResource(R.drawable.alarm_dialog_item_check);
            }

            return view;
        }
    }
}
