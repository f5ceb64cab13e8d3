/*
 * Shows the parent's alarm and habit list, plus a collapsible footer listing the alarms stored on
 * the robot itself. onCreateView builds the list, with habitList shared by reference with
 * LessonTimingHabitAdapter, and starts a loading animation. onStart asks the TCP service for the
 * habit list, and the ParentGetHabitEvent reply rebuilds habitList with the two template slots
 * first. Long-pressing a row opens a popup to delete the habit or open NewHabitAct to edit it. The
 * footer sends a "view_alarm_clock" control command and fills its list from the matching feedback
 * event, while the other event handlers stop the loading state.
 */
package com.mitenia.parentclient.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.activity.NewHabitAct;
import com.mitenia.parentclient.adapter.ActivityRobotAlarmClockAdapter;
import com.mitenia.parentclient.adapter.LessonTimingHabitAdapter;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.base.SubscriberFragment;
import com.mitenia.parentclient.entry.AlarmInfo;
import com.mitenia.parentclient.entry.HabitEntity;
import com.mitenia.parentclient.fragments.presenter.FragAlarmAlarmClockPresenter;
import com.mitenia.parentclient.util.CToast;
import com.mitenia.parentclient.util.DLog;
import com.mitenia.parentclient.util.LessonUtil;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.util.Utils;
import com.mitenia.tcp.CommuNotLoginEvent;
import com.mitenia.tcp.CommuTimeoutEvent;
import com.mitenia.tcp.ConnectErrorEvent;
import com.mitenia.tcp.DisconnectEvent;
import com.mitenia.tcp.ParentGetHabitEvent;
import com.mitenia.tcp.ParentRecvControlcmdFeedbackEvent;
import com.mitenia.tcp.TcpServiceBridge;
import com.mitenia.tcp.ToyRecvHabitTaskEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 闹钟fragment(主功能)
 */

public class FragAlarmAlarmClock extends SubscriberFragment {

    private ListView mTimingListView;
    /**
     * Mutated in place and never replaced, because entityAdapter holds this same list; with no
     * header views, ListView positions equal indexes here and the footer sits at position
     * habitList.size().
     */
    List<HabitEntity> habitList;
    PopupWindow mTimingEditPop;

    private Map<Integer, Integer> settleddMap;

    /**
     * Set on long press and read later by the popup's delete and modify handlers, so it must still
     * point at the same row when they run.
     */
    int selectedPosition;
    private TextView editPopDelete;
    private TextView editPopModify;

    /**
     * Last entity the adapter reported through changeCallback; ToyRecvHabitTaskEvent writes the
     * robot-assigned task id into it and then clears it.
     */
    private HabitEntity entity;

    //footerlist的布局
    private View footerView;
    /**
     * Adapter of the robot alarm list inside the footer, filled from the "view_alarm_clock"
     * feedback JSON.
     */
    private ActivityRobotAlarmClockAdapter adapterFooterList;

    //添加按钮
    private ImageView addAlarm;

    /**
     * 编辑
     */
    public static final int EDIT_MODIFY = 1;
    /**
     * 增加
     */
    public static final int EDIT_ADD = 0;


    /**
     * Titles of the built-in templates; their order must match templateItemTime and the two index
     * constants below, which are also the fixed slots in habitList.
     */
    public final static String TEMPLATE_ITEM_TITLE[] = {"起床", "睡觉"};


    /**
     * Slot of the get-up template both in TEMPLATE_ITEM_TITLE and in habitList after
     * initTemplateTaskList.
     */
    public static int TEMPLATE_HABIT_GETUP_INDEX = 0;
    public static int TEMPLATE_HABIT_GOTOBED_INDEX = 1;


    /**
     * Default times parallel to TEMPLATE_ITEM_TITLE; initTemplateTaskList indexes this array by
     * the title array's length, so both need the same length.
     */
    public final static String templateItemTime[] = {"08:00:00", "20:00:00"};

    /**
     * Habit list adapter; it reports the entity it changes through changeCallback.
     */
    private LessonTimingHabitAdapter entityAdapter;
    /**
     * Full-page loading overlay, shown from onCreateView until the habit list or a connection
     * event arrives.
     */
    private LinearLayout loading;
    private AnimationDrawable animationDrawable;

    /**
     * Shown instead of the list only on ConnectErrorEvent or DisconnectEvent.
     */
    private LinearLayout noNet;

    /**
     * Loading row inside the footer, shown while the robot alarm query is pending.
     */
    private LinearLayout lineFooterLoading;
    private ImageView imgFooterLoadingBg;
    private AnimationDrawable footerLoadingAnim;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root layout params are not applied against
        // the container.
        View root = inflater.inflate(R.layout.alarm_clock_frag, null);

        mTimingListView = (ListView) root.findViewById(R.id.lesson_habit_timging_listview);
        // The footer is added before setAdapter, which older Android versions require for footers
        // to be shown.
        mTimingListView.addFooterView(footerView());
        mTimingListView.setOnItemLongClickListener(onHabitItemLongClick);
        loading = (LinearLayout) root.findViewById(R.id.loading);
        ImageView loadingBgView = (ImageView) root.findViewById(R.id.loading_bg);
        // Stays visible until ParentGetHabitEvent or one of the connection events hides it.
        loading.setVisibility(View.VISIBLE);

        noNet = (LinearLayout) root.findViewById(R.id.no_net_bg);

        habitList = new ArrayList<>();

        // Passing habitList itself lets later clear/add/set calls show up after
        // notifyDataSetChanged.
        entityAdapter = new LessonTimingHabitAdapter(getActivity().getApplicationContext(), habitList, changeCallback);

        mTimingListView.setAdapter(entityAdapter);

        addAlarm = (ImageView) root.findViewById(R.id.add_alarm);
        addAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null entity with EDIT_ADD opens an empty edit page.
                switchToEditPage(null, EDIT_ADD);
            }
        });

        // The loading view's background must be an AnimationDrawable, or this cast fails.
        animationDrawable = (AnimationDrawable) loadingBgView.getBackground();
        animationDrawable.start();

        return root;
    }


    /**
     * Builds the footer and keeps a reference in footerView so the feedback handler can reach its
     * views later.
     */
    private View footerView() {
        footerView = ((LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_footer_alarm_clock, null);
        final ListView lvRobotAlarmClock = (ListView) footerView.findViewById(R.id.lv_robot_alarm_clock);
        final ImageView imgBgRobotRest = (ImageView) footerView.findViewById(R.id.img_bg_robot_rest_time);
        lineFooterLoading = (LinearLayout) footerView.findViewById(R.id.line_loading);
        imgFooterLoadingBg = (ImageView) footerView.findViewById(R.id.img_loading_bg);
        adapterFooterList = new ActivityRobotAlarmClockAdapter(getActivity());
        lvRobotAlarmClock.setAdapter(adapterFooterList);

        final ImageView imgArrow = (ImageView) footerView.findViewById(R.id.img_robot_rest_expand_arrow);
        final RelativeLayout rel_robot_rest_time = (RelativeLayout) footerView.findViewById(R.id.rel_robot_rest_time);
        // The tag holds the expanded state as a Boolean; it starts collapsed and the click handler
        // flips it.
        rel_robot_rest_time.setTag(false);
        rel_robot_rest_time.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Neither expanding nor collapsing is allowed when the network or the robot is
                // offline.
                if (!FragAlarmAlarmClock.this.check()) {
                    return;
                }
                // When already expanded, the click collapses the footer, stops its loading and
                // scrolls the outer list back to the top.
                if ((boolean) rel_robot_rest_time.getTag()) {
                    stopFooterLoadingView();
                    imgBgRobotRest.setVisibility(View.GONE);
                    lvRobotAlarmClock.setVisibility(View.GONE);
                    imgArrow.setImageResource(R.drawable.recreation_rank_top_down);
                    rel_robot_rest_time.setTag(false);
                    mTimingListView.setSelection(0);
                } else {
                    // When collapsed, the click hides both the list and the rest image and shows
                    // loading until the feedback event picks one of them.
                    startFooterLoadingView();
                    imgBgRobotRest.setVisibility(View.GONE);
                    lvRobotAlarmClock.setVisibility(View.GONE);
                    imgArrow.setImageResource(R.drawable.recreation_rank_top_up);
                    rel_robot_rest_time.setTag(true);
                    sendCmd("view_alarm_clock", "", "view_alarm_clock");
                }
            }
        });
        return footerView;
    }


    /**
     * Null checks cover calls that come before footerView() has inflated these views.
     */
    private void startFooterLoadingView() {
        if (lineFooterLoading != null && imgFooterLoadingBg != null) {
            lineFooterLoading.setVisibility(View.VISIBLE);
            footerLoadingAnim = (AnimationDrawable) imgFooterLoadingBg.getBackground();
            if (footerLoadingAnim != null) {
                footerLoadingAnim.start();
            }
        }
    }

    /**
     * Hides the footer loading row and stops its animation.
     */
    private void stopFooterLoadingView() {
        if (lineFooterLoading != null) {
            lineFooterLoading.setVisibility(View.GONE);
        }
        if (footerLoadingAnim != null) {
            footerLoadingAnim.stop();
        }
    }


    /**
     * Sends the control command for the current toy of MyApp.s_pid; the reply comes back as
     * ParentRecvControlcmdFeedbackEvent with the same cmd.
     */
    private void sendCmd(String cmd, String cmdpm, String logno) {
        TcpServiceBridge.instance().sendControlCmd(MyApp.s_pid,
                Pref.getCurrentToyidWithPid(getActivity(), MyApp.s_pid),
                cmd, cmdpm, logno);
    }


    /**
     * Returns false with a toast when the network is down or the current toy is reported offline,
     * so that no command is sent.
     */
    private boolean check() {

        if (!Utils.isNetworkAvaible(getActivity())) {
            Utils.showToast(getContext(), getString(R.string.http_network_disconnect));
            return false;
        }

        if (!MyApp.s_isCurrentToyOnline) {
            Utils.showToast(getActivity(), "机器人不在线");
            return false;
        }
        return true;
    }

    //机器人闹钟列表的反馈
    public void onEventMainThread(ParentRecvControlcmdFeedbackEvent event) {
        // Only feedback for "view_alarm_clock" is handled; mEid 0 with a non-empty JSON array
        // shows the list, while an empty message or mEid 1 shows the rest image, and any other
        // mEid only stops the loading.
        if (event.mCmd.equals("view_alarm_clock")) {
            stopFooterLoadingView();
            if (event.mEid == 0) {
                if (!TextUtils.isEmpty(event.mEmsg)) {
                    List<AlarmInfo> list = new Gson().fromJson(event.mEmsg, new TypeToken<List<AlarmInfo>>() {
                    }.getType());
                    adapterFooterList.setData(list);
                    // The inner ListView sits inside another ListView's footer, so its height is
                    // set from its children to show every row.
                    FragAlarmAlarmClockPresenter.setListViewHeightBasedOnChildren((ListView) footerView.findViewById(R.id.lv_robot_alarm_clock));
                    footerView.findViewById(R.id.lv_robot_alarm_clock).setVisibility(View.VISIBLE);
                    footerView.findViewById(R.id.img_bg_robot_rest_time).setVisibility(View.GONE);
                } else {
                    footerView.findViewById(R.id.lv_robot_alarm_clock).setVisibility(View.GONE);
                    footerView.findViewById(R.id.img_bg_robot_rest_time).setVisibility(View.VISIBLE);
                }
            } else if (event.mEid == 1) {
                footerView.findViewById(R.id.lv_robot_alarm_clock).setVisibility(View.GONE);
                footerView.findViewById(R.id.img_bg_robot_rest_time).setVisibility(View.VISIBLE);
            }
            // Selects a position past the habit rows so the expanded footer scrolls into view.
            mTimingListView.setSelection(entityAdapter.getCount() + 1);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Requests the list on every start; the reply rebuilds habitList in
        // onEventMainThread(ParentGetHabitEvent).
        MyApp.getTcpService().getHabitList();
    }

    public void settleHabit(int taskId, int settleState) {
        DLog.e("SETTLE Habit Task id : " + taskId);
        MyApp.getTcpService().settleHabit(taskId, settleState);
    }

    /**
     * Opens the edit popup for habit rows only and records the pressed position.
     */
    AdapterView.OnItemLongClickListener onHabitItemLongClick = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Position habitList.size() is the footer, so it gets no popup and the long click is
            // not consumed.
            if (position >= habitList.size()) {
                return false;
            }
            selectedPosition = position;
            initEditPopWindow();
            return true;
        }
    };

    /**
     * Builds a new full-screen popup on each long press, with delete and modify actions for
     * habitList[selectedPosition].
     */
    private void initEditPopWindow() {

        View timingEditPopView = LayoutInflater.from(getActivity().getApplicationContext()).inflate(
                R.layout.lesson_habit_pop_timing_edit, null);

        mTimingEditPop = new PopupWindow(timingEditPopView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        mTimingEditPop.setOutsideTouchable(true);
        mTimingEditPop.setFocusable(true);
        mTimingEditPop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // A background drawable is set so that touches outside the popup can dismiss it on older
        // Android versions.
        mTimingEditPop.setBackgroundDrawable(new BitmapDrawable());

        LessonUtil.setOutsideCloseListener(mTimingEditPop, timingEditPopView);

        editPopDelete = (TextView) timingEditPopView.findViewById(R.id.lesson_habit_popedit_delete);
        editPopDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Template rows only get a toast; other rows need a confirmation dialog before
                // they are deleted.
                if (habitList.get(selectedPosition).isTemplate()) {
                    CToast.showCustomToast(getActivity(), "模板类型不可删除");
                } else {
                    final Dialog dialog = new Dialog(getActivity(), R.style.dialog);//"自定义Dialog样式"
                    View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.common_dialog_view, null);//获取自定义视图
                    TextView tv_message = (TextView) dialogView.findViewById(R.id.textview);
                    tv_message.setText("您是否将该闹钟删除？");

                    dialogView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    dialogView.findViewById(R.id.commit).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The entity is disabled and sent as a modification before the delete
                            // is sent, then the row is removed locally at selectedPosition.
                            HabitEntity entity = habitList.get(selectedPosition);
                            //删除先修改定时任务，再删除立即任务
                            entity.setEnable(false);
                            modifyHabitTask(entity);
                            deleteHabitTask(entity.getTaskId());
                            deleteHabitListItem(selectedPosition);
                            dialog.dismiss();
                        }
                    });
                    dialog.setContentView(dialogView);
                    dialog.show();
                }
                // The popup closes in both branches, while the confirmation dialog stays open on
                // its own.
                mTimingEditPop.dismiss();
            }
        });

        editPopModify = (TextView) timingEditPopView.findViewById(R.id.lesson_habit_popedit_modify);
        editPopModify.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mTimingEditPop.dismiss();

                switchToEditPage(habitList.get(selectedPosition), EDIT_MODIFY);
            }
        });

        mTimingEditPop.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

    }

    /**
     * EDIT_MODIFY passes the entity as a Parcelable under "habitentity"; for any other type value
     * the bundle has no edit_type, but the activity still starts.
     */
    protected void switchToEditPage(HabitEntity entity, int type) {

        Intent intent = new Intent(getActivity(), NewHabitAct.class);
        Bundle bundle = new Bundle();

        if (type == EDIT_MODIFY) {
            bundle.putInt("edit_type", EDIT_MODIFY);
            bundle.putParcelable("habitentity", entity);
        } else if (type == EDIT_ADD) {
            bundle.putInt("edit_type", EDIT_ADD);
        }
        intent.putExtras(bundle);
        startActivity(intent);
    }


    /**
     * Records the entity the adapter changed so the robot's returned task id can be written back
     * to it.
     */
    private ChangeCallback changeCallback = new ChangeCallback() {
        @Override
        public void callEntity(HabitEntity entity) {
            FragAlarmAlarmClock.this.entity = entity;
        }
    };

    public interface ChangeCallback {
        void callEntity(HabitEntity entity);
    }


    public void sendRefreshCheckBoxsEvent(int taskId) {
        MyApp.getTcpService().sendRefreshHabitSettledInfoEvent(taskId);
    }

    /**
     * The entity is changed in place before this call, so notifying the adapter redraws the row
     * without rebuilding the list.
     */
    public void modifyHabitTask(HabitEntity entity) {
        DLog.e("MODIFY Habit Task id : " + entity.taskId);
        MyApp.getTcpService().modifyHabitTask(entity);

        entityAdapter.notifyDataSetChanged();
    }

    public void deleteHabitTask(int taskId) {
        DLog.e("DELETE Habit Task id : " + taskId);
        MyApp.getTcpService().deleteHabitTask(taskId);
    }

    /**
     * Returns on an empty list; otherwise removes the row at the given position and refreshes the
     * adapter.
     */
    public void deleteHabitListItem(int position) {
        if (habitList.size() <= 0) {
            return;
        }
        habitList.remove(position);
        entityAdapter.notifyDataSetChanged();
    }


    /**
     * Rebuilds habitList from the server reply: the two template placeholders first, then the
     * server entries merged in or appended.
     */
    public void onEventMainThread(ParentGetHabitEvent event) {

        habitList.clear();
        initTemplateTaskList();

        // Parses the server JSON carried in mDesc into entities.
        List<HabitEntity> entityList = HabitEntity.parseJSONArray(event.mDesc);

        // 清除保存的立即任务
        Pref.removeImmediateTask(getActivity());
        // Only the last pending immediate task in the loop is kept here, because each one found
        // overwrites the previous one.
        HabitEntity entityImm = null;

        for (int i = 0; i < entityList.size(); i++) {
            HabitEntity hentity = entityList.get(i);
            int taskId = hentity.taskId;
            // Each server entity is marked as set, so a template slot holding a server entity is
            // not replaced again.
            hentity.setTimingSetted(true);
            String title = hentity.getTitle();
            boolean isTemplate = hentity.isTemplate();

            //立即任务且已到点，设置不可用
            if (hentity.getWeeks() == 0 && LessonUtil.checkImmeHabitTimePassed(hentity)) {
                hentity.setEnable(false);
            }

            // The first server template with a given title replaces its placeholder slot; a second
            // one, for example another "起床", finds the slot already set and is appended as a
            // normal habit; a template with any other title is not added.
            if (isTemplate) {
                if (title.equals(TEMPLATE_ITEM_TITLE[TEMPLATE_HABIT_GETUP_INDEX])) {
                    if (!habitList.get(TEMPLATE_HABIT_GETUP_INDEX).isTimingSetted()) {
                        habitList.set(TEMPLATE_HABIT_GETUP_INDEX, hentity);
                    } else {
                        hentity.setTemplate(false);
                        //设置为非默认模板
                        habitList.add(hentity);
                    }
                } else if (title.equals(TEMPLATE_ITEM_TITLE[TEMPLATE_HABIT_GOTOBED_INDEX])) {
                    if (!habitList.get(TEMPLATE_HABIT_GOTOBED_INDEX).isTimingSetted()) {
                        habitList.set(TEMPLATE_HABIT_GOTOBED_INDEX, hentity);
                    } else {
                        hentity.setTemplate(false);
                        habitList.add(hentity);
                    }
                }
            } else {
                // Type 0 habits are appended; type 1 immediate tasks are kept if their time is
                // still ahead and are deleted on the server if it has passed; other types are not
                // added.
                int type = hentity.getType();
                if (type == 0) {
                    habitList.add(hentity);
                } else if (type == 1) {
                    //当前点没到，保存起来，否则随即删除
                    if (!LessonUtil.checkImmeHabitTimePassed(hentity)) {
                        //点没到的留到最后处理
                        entityImm = hentity;
                    } else {
                        int taskId1 = hentity.getTaskId();
                        deleteHabitTask(taskId1);
                    }
                }
            }
        }

        // Saves the pending immediate task as title, epoch time from its date and time, and task
        // id, replacing what was removed before the loop.
        if (entityImm != null) {
            Pref.saveImmediateTask(getActivity(), entityImm.getTitle(),
                    LessonUtil.getLongTime(entityImm.getTaskDate(), entityImm.getTaskTime()), entityImm.taskId);
        }
        // A reply arrived, so the loading and no-network views give way to the list.
        loading.setVisibility(View.GONE);
        noNet.setVisibility(View.GONE);
        mTimingListView.setVisibility(View.VISIBLE);
        animationDrawable.stop();

        entityAdapter.notifyDataSetChanged();
    }


    //初始化模板定时任务列表
    private void initTemplateTaskList() {

        for (int i = 0; i < TEMPLATE_ITEM_TITLE.length; i++) {
            HabitEntity entity = new HabitEntity();
            entity.setTitle(TEMPLATE_ITEM_TITLE[i]);
            entity.setTaskTime(templateItemTime[i]);
            //模板只有title、时间、类型、当前设定状态
            entity.setTemplate(true);
            entity.setTimingSetted(false);
            entity.setWeeks(31); //默认周一到周五
            entity.setEnable(false);
            habitList.add(entity);
        }
        entityAdapter.notifyDataSetChanged();

    }

    @Override
    public void onEventMainThread(ConnectErrorEvent event) {
        super.onEventMainThread(event);
        loading.setVisibility(View.GONE);
        noNet.setVisibility(View.VISIBLE);
        mTimingListView.setVisibility(View.GONE);
        animationDrawable.stop();
    }

    @Override
    public void onEventMainThread(CommuTimeoutEvent event) {
        super.onEventMainThread(event);
        loading.setVisibility(View.GONE);
        animationDrawable.stop();
    }

    @Override
    public void onEventMainThread(CommuNotLoginEvent event) {
        super.onEventMainThread(event);
        loading.setVisibility(View.GONE);
        animationDrawable.stop();
    }

    @Override
    public void onEventMainThread(DisconnectEvent event) {
        super.onEventMainThread(event);
        loading.setVisibility(View.GONE);
        noNet.setVisibility(View.VISIBLE);
        mTimingListView.setVisibility(View.GONE);
        animationDrawable.stop();
    }

    //机器人收到任务后回传的任务id
    public void onEventMainThread(ToyRecvHabitTaskEvent event) {
        if (entity != null) {
            try {
                // A missing "rwid" field yields 0, which is still stored as the task id.
                int rwid = new JSONObject(event.mDesc).optInt("rwid", 0);
                entity.taskId = rwid;
                entity = null;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
