/*
 * Lesson list tab for one lesson category, which is passed in through newInstance and read back as
 * lessonCate in onStart. Each start shows a loading animation until the list has items, requests
 * that category's lessons over the TCP service and registers a receiver for switch_toy, which
 * onStop unregisters. The lesson reply builds the adapter and triggers a task-list request. The
 * task reply merges status, task id, stars and progress into the same LessonEntry objects the
 * adapter holds. Add, cancel and reward replies carry a comma-separated tag whose first field is
 * the category and whose second is the list position, so each tab handles only its own replies and
 * updates one row.
 */
package com.mitenia.parentclient.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.adapter.LearnAdapater;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.base.SubscriberFragment;
import com.mitenia.parentclient.entry.LessonEntry;
import com.mitenia.parentclient.util.L;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.util.Utils;
import com.mitenia.parentclient.widget.RecycleViewDivider;
import com.mitenia.tcp.ParentAddTaskNewEvent;
import com.mitenia.tcp.ParentCancelTaskNewEvent;
import com.mitenia.tcp.ParentGetLessonListNewEvent;
import com.mitenia.tcp.ParentGetTaskListNewEvent;
import com.mitenia.tcp.ParentRewardedNewEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MathInfoFragment extends SubscriberFragment {

    private RecyclerView recyclerView;
    private List<String> list;
    private LearnAdapater learnAdapater;
    private List<LessonEntry> lessonList;
    private String lessonCate;
    /**
     * Set once the view exists, so setUserVisibleHint, which can run before onCreateView, sends no
     * request earlier.
     */
    private boolean isPrepared;
    private LinearLayout loadingLayout;
    private AnimationDrawable loadAnimation;
    /**
     * Set by the switch_toy receiver and cleared when the tab becomes visible.
     */
    private boolean mIsRobotChanged;

    /**
     * The category is kept in the arguments Bundle, which the framework restores when it recreates
     * the fragment.
     */
    public static MathInfoFragment newInstance(String lessoncate) {
        MathInfoFragment mathInfoFragment = new MathInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("lessoncate", lessoncate);
        mathInfoFragment.setArguments(bundle);
        return mathInfoFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_math_info, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        loadingLayout = (LinearLayout) view.findViewById(R.id.loading);
        ImageView loadingBg = (ImageView) view.findViewById(R.id.loading_bg);
        // The cast requires the loading_bg background to be an AnimationDrawable; showLoading and
        // hideLoading start and stop it.
        loadAnimation = (AnimationDrawable) loadingBg.getBackground();
        isPrepared = true;
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        list = new ArrayList<>();
        lessonCate = getArguments().getString("lessoncate");
        // Loading is shown on first start and whenever an earlier adapter holds no rows; an
        // adapter with rows stays on screen while the new request runs.
        if (learnAdapater == null) {
            showLoading();
        } else {
            int count = learnAdapater.getItemCount();
            if (count == 0) {
                showLoading();
            }
        }
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            RecycleViewDivider recycleViewDivider = new RecycleViewDivider(getContext());
            recycleViewDivider.setDefaultleft(100);
            recycleViewDivider.setColor(Utils.getColor(getContext(), R.color.head_line_bg));
            // The layout manager and divider are set up once per view, so later starts add no
            // further dividers.
            recyclerView.addItemDecoration(recycleViewDivider);
        }
        // The receiver registered here is matched by the unregister in onStop. The two must stay
        // paired, because unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        requestLessonList(lessonCate);
        registerReceiver();
    }

    private void requestLessonList(String lessonCate) {
        String toyId = Pref.getCurrentToyidWithPid(getActivity(), MyApp.s_pid);
        // Only a null toy id stops the request, with a toast saying no robot is bound.
        if (toyId == null) {
            Utils.showToast(getActivity(), "尚未绑定机器人 ,请添加至少一个机器人");
            return;
        }
        // Replies are later matched to this tab by comparing their mTag with lessonCate.
        MyApp.getTcpService().getLessonListNew(toyId, lessonCate, 0, lessonCate);
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("switch_toy");
        getActivity().registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the tab becomes visible with a view, task statuses are fetched again for the
        // current toy, so the rows reflect changes made elsewhere.
        if (isVisibleToUser && isPrepared) {
            String toyId = Pref.getCurrentToyidWithPid(getActivity(), MyApp.s_pid);
            if (toyId == null) {
                Utils.showToast(getActivity(), "尚未绑定机器人 ,请添加至少一个机器人");
            } else {
                MyApp.getTcpService().getTaskListNew(toyId, lessonCate);
            }
            mIsRobotChanged = false;
        }
    }

    public void onEventMainThread(ParentGetLessonListNewEvent event) {
        // Replies for other categories are ignored, since every tab receives the same events.
        if (lessonCate.equals(event.mTag)) {
            hideLoading();
            String toyId = Pref.getCurrentToyidWithPid(getActivity(), MyApp.s_pid);
            List<LessonEntry> lessonEntries = new Gson().fromJson(event.mDesc, new TypeToken<List<LessonEntry>>() {
            }.getType());
            // A new adapter replaces any earlier one, and lessonList points at the adapter's own
            // list, so edits to its entries show up after a notify without copying.
            learnAdapater = new LearnAdapater(this.getContext(), lessonEntries);
            recyclerView.setAdapter(learnAdapater);
            learnAdapater.setNeedFooter(false);
            lessonList = learnAdapater.getmData();
            // Task states are requested only after the lessons exist, because the task reply is
            // merged into lessonList by lid.
            MyApp.getTcpService().getTaskListNew(toyId, lessonCate);
        }
    }

    /**
     * Runs on a background thread; the reply is parsed there, while the list is changed and the
     * adapter is notified on the UI thread. A task whose lid matches no lesson is skipped.
     */
    public void onEventBackgroundThread(ParentGetTaskListNewEvent event) {
        // 处理课程状态信息
        try {
            if (!lessonCate.equals(event.mTag)) return;
            final JSONArray taskList = new JSONArray(event.mDesc);
            final int tasknum = taskList.length();
            // lessonList and the adapter are touched only inside this Runnable on the UI thread,
            // where the main-thread handlers also change them.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
            for (int i = 0; i < tasknum; i++) {
                JSONObject taskjson = taskList.getJSONObject(i);
                // optInt gives 0 for a missing key and optDouble gives NaN. Example:
                // {"lid":12,"taskid":40,"status":0,"star":2,"percent":0.5} sets lesson 12's
                // percent to 0.5, while the same task with status 2 leaves the old percent in
                // place.
                int lid = taskjson.optInt("lid");
                int taskid = taskjson.optInt("taskid");
                int tstatus = taskjson.optInt("status");
                int star = taskjson.optInt("star");
                double percent = taskjson.optDouble("percent");
                if (lessonList != null) {
                    for (LessonEntry lessonitem : lessonList) {
                        if (lessonitem.lid == lid) {
                            lessonitem.status = tstatus;
                            lessonitem.taskid = taskid;
                            lessonitem.star = star;
                            // 只有状态0时更新进度
                            if (tstatus == 0) {
                                lessonitem.percent = percent;
                            }
                            // Only the first lesson with a matching lid is updated.
                            break;
                        }
                    }
                } else {
                    L.d("mathlist is null");
                }
            }
                    // The loading view is hidden after the merge even when no lesson matched.
                    hideLoading();
                    if (learnAdapater != null)
                        learnAdapater.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onEventMainThread(ParentAddTaskNewEvent pEvent) {
        // 不响应其他tab
        String[] tagStrings = pEvent.mTag.split(",");
        // The tag's first field is the category, and its second is the row position that
        // refreshTaskState uses.
        if (!lessonCate.equals(tagStrings[0])) return;
        if (pEvent.mEid == 1) { // 作业被其他家长占用
            String toyid = Pref.getCurrentToyidWithPid(getActivity(), MyApp.s_pid);
            // Reloads the task list so the row shows the state set by the other parent.
            MyApp.getTcpService().getTaskListNew(toyid, lessonCate);
            Utils.showToast(getActivity(), "该课程已被其他家长布置");
        } else {
            if (pEvent.mEid == 0) Utils.showToast(getActivity(), "布置成功");
            // Success and any error code other than 1 go to refreshTaskState, which shows a
            // failure toast and redraws all rows for a non-zero code.
            refreshTaskState(pEvent.mDesc, pEvent.mEid, pEvent.mTag);
        }
    }

    public void onEventMainThread(ParentCancelTaskNewEvent pEvent) {
        // 不睬其他tab
        String[] tagStrings = pEvent.mTag.split(",");
        if (!lessonCate.equals(tagStrings[0])) return;
        if (pEvent.mEid == 1) { // 作业被其他家长占用
            String toyid = Pref.getCurrentToyidWithPid(getActivity(), MyApp.s_pid);
            MyApp.getTcpService().getTaskListNew(toyid, lessonCate);
            Utils.showToast(getActivity(), "该课程已被其他家长取消");
        } else {
            if (pEvent.mEid == 0) Utils.showToast(getActivity(), "您已取消该作业");
            if (pEvent.mEid == 0 && lessonCate.equals(tagStrings[0])) {
                // For a tag whose second field is 3, the lesson at position 3 has its progress
                // reset to 0.0 before refreshTaskState copies in the new task id and status.
                int pos = Integer.parseInt(tagStrings[1]);
                LessonEntry lessonEntry = lessonList.get(pos);
                lessonEntry.percent = 0.0;
            }
            refreshTaskState(pEvent.mDesc, pEvent.mEid, pEvent.mTag);
        }
    }

    public void onEventMainThread(ParentRewardedNewEvent pEvent) {
        // On success the tag needs a third field. The value "reward" adds a success toast, and in
        // every successful case the row at the second field's position is set to status 3 and
        // redrawn.
        if (!lessonCate.equals(pEvent.mTag.split(",")[0])) return;
        if (pEvent.mEid == 0) {
            // 奖励返回成功的处理。
            String[] tagarray = pEvent.mTag.split(",");
            if ("reward".equals(tagarray[2])) {
                Utils.showToast(getActivity(), "奖励发送成功");
            }
            int pos = Integer.parseInt(tagarray[1]);
            LessonEntry lessonItem = lessonList.get(pos);
            lessonItem.status = 3;
            learnAdapater.notifyItemChanged(pos);
        } else {
            String toyid = Pref.getCurrentToyidWithPid(getActivity(), MyApp.s_pid);
            MyApp.getTcpService().getTaskListNew(toyid, lessonCate);
            // On failure the server message mEmsg is shown and the task list is reloaded.
            Utils.showToast(getActivity(), pEvent.mEmsg);
        }

    }

    /*
    刷新任务状态
     */
    public void refreshTaskState(String desc, int errcode, String tag) {
        // On code 0, desc must be a JSON object whose taskid and status replace those of the row
        // at the tag's position. Example: a tag with position 2 and desc {"taskid":40,"status":1}
        // gives row 2 taskid 40 and status 1, and only that row is redrawn. A desc that fails to
        // parse leaves the row unchanged, but it is still redrawn.
        if (errcode == 0) {

            String[] tagStrings = tag.split(",");
            if (!lessonCate.equals(tagStrings[0])) return;
            int pos = Integer.parseInt(tagStrings[1]);
            List<LessonEntry> curlist = lessonList;
            if (curlist != null) {
                try {
                    JSONObject jobj = new JSONObject(desc);
                    LessonEntry curlessonitem = curlist.get(pos);
                    curlessonitem.taskid = jobj.optInt("taskid");
                    curlessonitem.status = jobj.optInt("status");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (learnAdapater != null) {
                learnAdapater.notifyItemChanged(pos);
            }
        } else {
            // Any non-zero code redraws every row from the unchanged data.
            Utils.showToast(getActivity(), "操作失败");
            learnAdapater.notifyDataSetChanged();
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Sets a flag, which setUserVisibleHint clears, and reloads this tab's lessons for the
            // newly selected robot.
            if (intent.getAction().equals("switch_toy")) { mIsRobotChanged = true; requestLessonList(lessonCate); }
        }
    };

    /**
     * Shows the loading panel and runs its frame animation; hideLoading reverses both, stopping
     * the animation before hiding.
     */
    public void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadAnimation.start();
    }

    public void hideLoading() {
        loadAnimation.stop();
        loadingLayout.setVisibility(View.GONE);
    }
}
