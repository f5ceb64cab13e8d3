/*
 * Runs a one-off countdown alarm. The user picks minutes and seconds (0–59 each) and a category,
 * and the fragment sends a create request to the TCP service. While Pref holds a pending task, the
 * page shows a live countdown in place of the picker. showImmediatePage switches between the two
 * states and is called on start, when the page becomes visible, when the timer ends and after a
 * cancel. The bottom button's tag, set by setBottomBtnSatate, decides whether a click creates or
 * cancels a task. onEventMainThread rebuilds the Pref record from a received habit list.
 */
package com.mitenia.parentclient.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torriro.wheel.CustomTimePicker;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.base.SubscriberFragment;
import com.mitenia.parentclient.entry.HabitEntity;
import com.mitenia.parentclient.util.DLog;
import com.mitenia.parentclient.util.LessonUtil;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.util.Utils;
import com.mitenia.tcp.ParentGetHabitEvent;

import java.util.Calendar;
import java.util.List;

public class FragAlarmCountDown extends SubscriberFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent the root's layout_ attributes from XML are not applied; the view is
        // sized by whatever container it is added to.
        View view = inflater.inflate(R.layout.alarm_count_down_frag, null);
        initView(view);
        return view;
    }

    /**
     * Must run before onStart, because showImmediatePage reads every view found here.
     */
    private void initView(View view) {
        mCountDownView = (TextView) view.findViewById(R.id.lesson_habit_countdown_countdown_timer);
        mImmeTimePicker = (CustomTimePicker) view.findViewById(R.id.lesson_habit_immediate_timepicker);
        // Both wheels run 0–59, so the longest countdown that can be set is 59 minutes 59 seconds.
        mImmeTimePicker.setLeftRange(0, 59);
        mImmeTimePicker.setLeftUnit("分");
        mImmeTimePicker.setRightRange(0, 59);
        mImmeTimePicker.setRightUnit("秒");

        mBottomBtn = (Button) view.findViewById(R.id.lesson_habit_bottom_btn);
        // The listener reads the button's tag, so a tag must be set (by showImmediatePage via
        // setBottomBtnSatate) before the first click, or the Integer cast fails.
        mBottomBtn.setOnClickListener(onBottomBtnClick);

        mCategotyView = view.findViewById(R.id.lesson_habit_categoryview);
        mCategotyView.setOnClickListener(onCategoryClick);
        mCategoryHint = (TextView) mCategotyView.findViewById(R.id.lesson_habit_cathint);

        categoryArrow = (ImageView) view.findViewById(R.id.lesson_habit_countdown_repeatarrow);

    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e(TAG, "onStart");
        showImmediatePage();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can be called before onCreateView, when no views exist yet; the getView check
        // avoids touching null fields.
        if (isVisibleToUser && getView() != null) {
            showImmediatePage();
        }
    }

    public void modifyHabitTask(HabitEntity entity) {
        DLog.e("MODIFY Habit Task id : " + entity.taskId);
        MyApp.getTcpService().modifyHabitTask(entity);
    }

    public void deleteHabitTask(int taskId) {
        DLog.e("DELETE Habit Task id : " + taskId);
        MyApp.getTcpService().deleteHabitTask(taskId);
    }

    /**
     * The countdown branch is chosen only by the presence of a stored category; the picker branch
     * resets the wheels to 0:00.
     */
    public void showImmediatePage() {
        if (hasUncompletedImmediate()) {
            // Remaining time is the stored trigger time minus now; a task already past its trigger
            // is dropped from Pref and the page switches back to the picker.
            long remainingTriggerTime = Pref.getImmediateTaskTriggerTime(getActivity()) - System.currentTimeMillis();
            // Example: a trigger 90,000 ms ahead gives a 90-second countdown; a trigger 500 ms in
            // the past gives -500, so the task is removed.
            if (remainingTriggerTime < 0) {
                Pref.removeImmediateTask(getActivity());
                // After the removal the stored category is expected to be gone, so this call takes
                // the picker branch.
                showImmediatePage();
                return;
            }
            mImmeTimePicker.setVisibility(View.GONE);
            mCountDownView.setVisibility(View.VISIBLE);
            mCategotyView.setEnabled(false);
            categoryArrow.setVisibility(View.GONE);

            // 2 is BOTTOM_TAG_CANCEL, so the button shows "取消" and a click cancels the running
            // task.
            setBottomBtnSatate(2);
            mCategoryHint.setText(Pref.getImmediateTaskCategory(getActivity()));

            // An earlier timer is cancelled first; otherwise two timers would tick into the same
            // view and each would fire onFinish.
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
                mCountDownTimer = null;
            }

            // Ticks every 1000 ms; the first tick arrives immediately with the full remaining
            // time.
            mCountDownTimer = new CountDownTimer(remainingTriggerTime, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    mCountDownView.setText(LessonUtil.stringForTime(millisUntilFinished));
                }

                @Override
                public void onFinish() {
                    // Uses the application context, so nothing here needs the fragment to be
                    // attached when the timer ends.
                    Pref.removeImmediateTask(MyApp.context);
                    mCountDownView.setText("00:00");
                    // The stored task was just removed, so this call shows the picker again.
                    showImmediatePage();
                    Utils.showToast(MyApp.context, "设置倒计时成功");
                }
            };
            mCountDownTimer.start();
        } else {
            mCategotyView.setEnabled(true);
            setBottomBtnSatate(BOTTOM_TAG_START);
            mCountDownView.setVisibility(View.GONE);
            mImmeTimePicker.setVisibility(View.VISIBLE);
            // Wheels are reset to 0 and their change listeners added on each call of this branch.
            mImmeTimePicker.initScroll();
            mImmeTimePicker.setLeftCurrentItem(0);
            mImmeTimePicker.setRightCurrentItem(0);
            mImmeTimePicker.mLeftPicker.addChangingListener(mImmeTimePicker.wheelListener);
            mImmeTimePicker.mRightPicker.addChangingListener(mImmeTimePicker.wheelListener);
            categoryArrow.setVisibility(View.VISIBLE);
        }
        mCategotyView.setVisibility(View.VISIBLE);
    }

    /**
     * Only the stored category is checked here; whether its trigger time has passed is handled in
     * showImmediatePage.
     */
    private boolean hasUncompletedImmediate() {
        String currentTask = Pref.getImmediateTaskCategory(MyApp.context);
        if (currentTask != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The tag stored here is what onBottomBtnClick switches on. BOTTOM_TAG_ADD or any other value
     * stores the tag but leaves the text unchanged.
     */
    public void setBottomBtnSatate(int tag) {
        mBottomBtn.setTag(tag);
        switch (tag) {
            case BOTTOM_TAG_START:
                mBottomBtn.setText("开始");
                break;
            case BOTTOM_TAG_CANCEL:
                mBottomBtn.setText("取消");
                break;
            default:
                break;
        }
    }

    /**
     * The stored immediate task is cleared first, so afterwards Pref reflects only this list.
     */
    public void onEventMainThread(ParentGetHabitEvent event) {
        List<HabitEntity> list = HabitEntity.parseJSONArray(event.mDesc);
        Pref.removeImmediateTask(getActivity());
        HabitEntity topicModel = null;
        for (int i = 0; i < list.size(); i++) {
            HabitEntity model = list.get(i);
            int uid = model.taskId;
            model.setTimingSetted(true);
            String title = model.getTitle();
            boolean isTemplate = model.isTemplate();
            // weeks == 0 marks a non-repeating task; an expired one is only disabled in the local
            // model.
            if (model.getWeeks() == 0) {
                if (LessonUtil.checkImmeHabitTimePassed(model)) {
                    model.setEnable(false);
                }
            }
            if (!isTemplate) {
                // Type 1 matches the entities built by setupImmediateHabiteEntity, i.e. one-off
                // countdown tasks.
                if (model.getType() == 1) {
                    if (LessonUtil.checkImmeHabitTimePassed(model)) {
                        // Expired countdown tasks are deleted on the server. Pending ones
                        // overwrite topicModel, so the last pending task in the list is the one
                        // kept.
                        deleteHabitTask(model.getTaskId());
                    } else {
                        topicModel = model;
                    }
                }
            }
        }
        // If no task is pending, Pref stays cleared but the page is not refreshed here.
        if (topicModel != null) {
            Pref.saveImmediateTask(getActivity(), topicModel.getTitle(),
                    LessonUtil.getLongTime(topicModel.getTaskDate(), topicModel.getTaskTime()), topicModel.taskId);
            showImmediatePage();
        }
    }

    /**
     * Requests the habit list. In the code shown, the countdown only starts once a list is handled
     * in onEventMainThread.
     */
    private void sendRefreshListEvent() {
        MyApp.getTcpService().getHabitList();
    }

    public void createHabitTask(HabitEntity entity) {
        DLog.e("CREATE Habit Task");
        MyApp.getTcpService().createHabitTask(entity);
    }

    /**
     * Rebuilds an existing task from the values stored in Pref. Date and time come from the
     * trigger timestamp, and the task is disabled; this is used only to cancel.
     */
    private HabitEntity setupImmediateHabiteEntity(String category, int taskId, long triggerTime) {
        HabitEntity model = new HabitEntity();
        model.setTitle(category);
        model.setWeeks(0);
        model.setType(1);
        model.setTaskId(taskId);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(triggerTime);
        model.setTaskDate(LessonUtil.getTaskDateByCalendar(calendar));
        model.setTaskTime(LessonUtil.getImmediateTaskTimeByCalendar(calendar));
        model.setEnable(false);
        model.setRing("abe.wav");
        model.setOtherParam("");
        model.setPs("");
        model.setShouldShake(false);
        return model;
    }

    /**
     * Builds a new, enabled task with no task id; date and time come from the calendar LessonUtil
     * builds from min and sec.
     */
    private HabitEntity setupImmediateHabiteEntity(String category, int min, int sec) {
        HabitEntity model = new HabitEntity();
        model.setTitle(category);
        model.setWeeks(0);
        model.setType(1);
        Calendar calendar = LessonUtil.getIncrementMinuAndSecCal(min, sec);
        model.setTaskDate(LessonUtil.getTaskDateByCalendar(calendar));
        model.setTaskTime(LessonUtil.getImmediateTaskTimeByCalendar(calendar));
        model.setEnable(true);
        model.setRing("abe.wav");
        model.setOtherParam("");
        model.setPs("");
        model.setShouldShake(false);
        return model;
    }

    private void showCategoryDialog() {
        // b records whether the current hint is one of the preset categories; the adapter uses it
        // to tick the custom row for any other text.
        String cate = mCategoryHint.getText().toString().trim();
        String[] cateStr = HabitEntity.cateStr;
        boolean b = false;
        for (String str : cateStr) {
            if (str.equals(cate)) {
                b = true;
            }
        }
        final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        View profile_view = LayoutInflater.from(getActivity()).inflate(R.layout.alarm_dialog, null);
        ((TextView) profile_view.findViewById(R.id.alarm_head)).setText("分类");
        ListView listview = (ListView) profile_view.findViewById(R.id.cate_listview);
        DialogBaseAdapter mAdapter = new DialogBaseAdapter(HabitEntity.cateStr, cate, b);
        listview.setAdapter(mAdapter);
        dialog.setContentView(profile_view);
        dialog.show();
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Row 3 opens the free-text editor prefilled from the hint; other rows copy their
                // own text into the hint.
                if (position == 3) {
                    showCategoeyItem(mCategoryHint.getText().toString().trim());
                } else {
                    TextView textView_cate = (TextView) view.findViewById(R.id.alarm_cate);
                    currentCategoryInfo = textView_cate.getText().toString().trim();
                    mCategoryHint.setText(currentCategoryInfo);
                }
                dialog.dismiss();
            }
        });
    }

    private void showCategoeyItem(String cate) {
        final EditText editText = new EditText(getActivity());
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        // contains tests substrings of the joined presets. "睡觉" matches, but so do "床睡" and the
        // empty string, so any of those start with an empty field.
        boolean b = "起床睡觉午睡".contains(cate);
        if (b) {
            editText.setText("");
        } else {
            editText.setText(cate);
            editText.setSelection(cate.length());
        }
        new AlertDialog.Builder(getActivity()).setTitle("请填写分类名称")
                .setView(editText).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = editText.getText().toString();
                // AlertDialog buttons dismiss the dialog on click, so after a rejected name the
                // user must reopen the editor.
                if (name.equals("")) {
                    Utils.showToast(getActivity(), "内容不能为空");
                    return;
                }
                boolean result = Utils.getStringFilter(name, 1);
                if (!result) {
                    Utils.showToast(getActivity(), "输入的内容中不能含有符号");
                    return;
                }
                currentCategoryInfo = name;
                mCategoryHint.setText(currentCategoryInfo);
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel clears currentCategoryInfo but leaves the hint unchanged. The START click
                // reads the hint again, so the shown category is still used.
                currentCategoryInfo = "";
            }
        }).show();
    }

    /**
     * Lists the category names and ticks the row matching the current selection.
     */
    public class DialogBaseAdapter extends BaseAdapter {
        private String selected;
        private String[] items;
        private boolean b;

        public DialogBaseAdapter(String[] cateStr, String cate, boolean b) {
            this.items = cateStr;
            this.selected = cate;
            this.b = b;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            // No item objects are kept; the click listener reads the row's TextView instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call; convertView is never reused.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.alarm_dialog_listview_item, null);
            TextView textView = (TextView) view.findViewById(R.id.alarm_cate);
            ImageView imageView_rb = (ImageView) view.findViewById(R.id.alarm_rb);
            textView.setText(items[position]);
            if (position == items.length - 1) {
                view.setBackgroundResource(R.drawable.circle_bottom);
            }
            // With an empty selection, row 0 is ticked by default.
            if (selected.isEmpty() && position == 0) {
                imageView_rb.setBackgroundResource(R.drawable.alarm_dialog_item_check);
            }
            if (items[position].equals(selected)) {
                imageView_rb.setBackgroundResource(R.drawable.alarm_dialog_item_check);
            }
            // When the selection is non-empty but not a preset, the custom row (3) is ticked
            // instead.
            if (!b && position == 3 && !selected.isEmpty()) {
                imageView_rb.setBackgroundResource(R.drawable.alarm_dialog_item_check);
            }
            return view;
        }
    }

    private String TAG = "FragAlarmCountDown";
    private TextView mCountDownView;
    private CustomTimePicker mImmeTimePicker;
    CountDownTimer mCountDownTimer;
    private Button mBottomBtn;
    /**
     * Tag values for the bottom button; showImmediatePage sets only START and CANCEL (the latter
     * as the literal 2).
     */
    public static final int BOTTOM_TAG_ADD = 0, BOTTOM_TAG_START = 1, BOTTOM_TAG_CANCEL = 2;
    private TextView mCategoryHint;
    private View mCategotyView;
    private ImageView categoryArrow;
    private String currentCategoryInfo;
    int immediateMinute, immediateSecond;

    // 底部按钮点击事件
    View.OnClickListener onBottomBtnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch ((Integer) v.getTag()) {
                case BOTTOM_TAG_START:
                    immediateMinute = mImmeTimePicker.getLeftCurrentItem();
                    immediateSecond = mImmeTimePicker.getRightCurrentItem();
                    // The category is taken from the hint text, not from currentCategoryInfo's
                    // earlier value.
                    currentCategoryInfo = (String) mCategoryHint.getText();
                    if (!LessonUtil.checkCatValid(currentCategoryInfo)) {
                        Utils.showToast(getActivity(), "请选择分类");
                        return;
                    }
                    // 0 min 0 s is rejected; for example 1 min 30 s passes and schedules a task 90
                    // seconds out.
                    if (immediateMinute == 0 && immediateSecond == 0) {
                        Utils.showToast(getActivity(), "请选择有效时间");
                        return;
                    }
                    HabitEntity entity = setupImmediateHabiteEntity(
                            currentCategoryInfo, immediateMinute, immediateSecond);
                    // The create request is followed by a list request; the countdown starts only
                    // once a list arrives through onEventMainThread.
                    createHabitTask(entity);
                    sendRefreshListEvent();
                    break;
                case BOTTOM_TAG_CANCEL:
                    if (mCountDownTimer != null) {
                        mCountDownTimer.cancel();
                    }
                    // Rebuilds the running task from Pref, so Pref must still hold it here; it is
                    // cleared only after both requests are sent.
                    HabitEntity entity1 = setupImmediateHabiteEntity(Pref.getImmediateTaskCategory(getActivity()),
                            Pref.getImmediateTaskTaskId(getActivity()),
                            Pref.getImmediateTaskTriggerTime(getActivity()));
                    entity1.setEnable(false);
                    // The task is disabled on the server and then deleted, both by the stored task
                    // id.
                    modifyHabitTask(entity1);
                    deleteHabitTask(Pref.getImmediateTaskTaskId(getActivity()));
                    Pref.removeImmediateTask(getActivity());
                    // Pref is now cleared, so this shows the picker with a START button again.
                    showImmediatePage();
                    break;
                default:
                    break;
            }
        }
    };

    View.OnClickListener onCategoryClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showCategoryDialog();
        }
    };
}
