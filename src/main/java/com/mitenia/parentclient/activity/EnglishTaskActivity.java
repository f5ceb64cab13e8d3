/*
 * Shows a child's current English textbook with short lists of running and finished tasks, and
 * lets the parent assign tasks, open the full lists or switch textbook. Server replies arrive as
 * EventBus events on the main thread, each carrying JSON in mDesc. On startup, onCreate asks for
 * the current course. That reply sets mCid and calls initData, which requests the unit list. The
 * unit reply fills mCourseUnitMap and requests both task lists, and each task-list reply is routed
 * by its tag. Child screens return task counts that decide whether to refetch, and finish reports
 * both counts back to the caller.
 */
package com.mitenia.parentclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.adapter.EnglishFinishAdapter;
import com.mitenia.parentclient.adapter.EnglishNoFinishAdapter;
import com.mitenia.parentclient.adapter.base.XBaseAdapter;
import com.mitenia.parentclient.adapter.base.XViewHolder;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.base.SubscriberActivity;
import com.mitenia.parentclient.entry.CurrentCourseModel;
import com.mitenia.parentclient.entry.EnglishTaskModel;
import com.mitenia.parentclient.entry.TaskListUnitCourseModel;
import com.mitenia.parentclient.util.CToast;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.util.StatusBarUtil;
import com.mitenia.parentclient.widget.OnStepDataRequestedListener;
import com.mitenia.parentclient.widget.OnStepPickListener;
import com.mitenia.parentclient.widget.TwoStepPickerDialog;
import com.mitenia.tcp.ParentGetCurrentCourseEvent;
import com.mitenia.tcp.ParentGetEnglishTaskListEvent;
import com.mitenia.tcp.ParentGetListCourseEvent;
import com.mitenia.tcp.ParentGetListCourseUnitEvent;
import com.mitenia.tcp.TcpServiceBridge;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class EnglishTaskActivity extends SubscriberActivity implements View.OnClickListener {

    public static final String TAG = "EnglishTask";
    private RecyclerView finishRecycle, noFinishRecycle;
    private ImageView finishMore, noFinishMore, headIv;
    private TextView task_type_one, task_type_two, task_type_three;
    private EnglishFinishAdapter finishAdapter;
    private EnglishNoFinishAdapter noFinishAdapter;
    private LinearLayoutManager finishlayoutManager, noFinishlayoutManager;
    private TextView finishTitle, noFinishTitle, lastRecord;
    private List<EnglishTaskModel> dataListFinish, dataListNoFinish;
    /**
     * -1 means no course is known yet; onClick adds the cid extra only when it is not -1, but the
     * task-list and unit requests send whatever value is held.
     */
    private int mCid = -1;
    /**
     * Sizes of the whole running and finished lists from the latest replies, not the at most three
     * rows shown; onActivityResult compares them with counts returned by child screens.
     */
    private int mRunningTaskNum, mFinishTaskNum;
    /**
     * Maps unit id to unit so tasks can show a unit name; empty means units must be fetched, and
     * the picker clears it when a different course is chosen.
     */
    private Map<Integer, TaskListUnitCourseModel> mCourseUnitMap = new HashMap<>();
    private boolean loadFirst;
    private TextView currToyname;
    /**
     * Request codes for startActivityForResult; onActivityResult uses them to tell which child
     * screen returned.
     */
    public static final int CourseResult = 1, WordResult = 2, KpResult = 3, RunningMore = 4, FinishMore = 5;

    /**
     * Values of the "type" extra sent to TaskAssignmentActivity, one per task-type button.
     */
    public static final String CourseType = "text", WordsType = "word", KpType = "kp";
    /**
     * Used both as the status argument and as the tag of getTaskList; the tag comes back in
     * event.mTag and picks the finished or running branch of the reply handler.
     */
    public static final String RUNNING = "running", FINISH = "finished";
    private ImageView noTaskIv, noFinishTaskIv;
    private ImageView ivSwitchBook;
    /**
     * Built once, on the first course-list reply; while it is null, the switch-book button
     * requests the list instead of showing it.
     */
    private TwoStepPickerDialog mPickerDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_english_task);
        StatusBarUtil.darkMode(this, false, getResources().getColor(R.color.tran_white), 0);
        // Views must be bound before the request below, since its reply handler writes to
        // lastRecord, headIv and currToyname.
        initView();
        // The reply is handled by onEventMainThread(ParentGetCurrentCourseEvent); the last
        // argument is this screen's tag.
        MyApp.getTcpService().getCurrentCourse(new String[]{"英语"}, Pref.getCurrentToyidWithPid(MyApp.s_pid), TAG);
    }

    private void initData() {
        // Units are fetched only when the map is empty; after a picker change to a new course the
        // map was cleared, so this refetches for the new mCid.
        if (mCourseUnitMap.size() <= 0) {
            MyApp.getTcpService().getListCourseUnit(mCid, TAG);
        }
        // The default head icon depends on the child's sex, with 1 choosing friend_nan and any
        // other value friend_nv; it is used only when the parent icon URL lacks "http".
        int defaultIcon = R.drawable.friend_nv;
        if (MyApp.curToyinfo().sex == 1) {
            defaultIcon = R.drawable.friend_nan;
        }
        if (MyApp.currentParentIconurl.contains("http")) {
            Glide.with(this).load(MyApp.currentParentIconurl)
                    .into(headIv);
        } else {
            headIv.setImageResource(defaultIcon);
        }
        currToyname.setText(MyApp.curToyinfo().name);
    }

    private void initView() {
        noFinishRecycle = (RecyclerView) findViewById(R.id.no_finishrecyclerView);
        finishRecycle = (RecyclerView) findViewById(R.id.finishrecyclerView);
        dataListFinish = new ArrayList<>();
        dataListNoFinish = new ArrayList<>();
        finishMore = (ImageView) findViewById(R.id.finish_more);
        noFinishMore = (ImageView) findViewById(R.id.no_finish_more);
        finishTitle = (TextView) findViewById(R.id.finish_title);
        noFinishTitle = (TextView) findViewById(R.id.no_finish_title);
        noTaskIv = (ImageView) findViewById(R.id.no_task_iv);
        noFinishTaskIv = (ImageView) findViewById(R.id.no_finish_task_iv);

        task_type_one = (TextView) findViewById(R.id.task_type_one);
        task_type_two = (TextView) findViewById(R.id.task_type_two);
        task_type_three = (TextView) findViewById(R.id.task_type_three);
        lastRecord = (TextView) findViewById(R.id.tv_learn_record);
        headIv = (ImageView) findViewById(R.id.head_iv);
        currToyname = (TextView) findViewById(R.id.username);
        ivSwitchBook = (ImageView) findViewById(R.id.switch_book_btn);
        ivSwitchBook.setOnClickListener(this);
        finishMore.setOnClickListener(this);
        noFinishMore.setOnClickListener(this);
        task_type_one.setOnClickListener(this);
        task_type_two.setOnClickListener(this);
        task_type_three.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Row-based heights for the running list, measured once by its layout manager: maxHeight is
     * five rows and minHeight three rows.
     */
    private int maxHeight, minHeight;
    private boolean heightInit;

    /**
     * EventBus dispatches by parameter type, so this receives the Integer row height posted from
     * the running list's layout manager. Once minHeight is set, it fixes the running list's height
     * to three rows.
     */
    public void onEventMainThread(Integer height) {
        Log.d("zx", "maxHeight = " + maxHeight);
        if (minHeight != 0)
            noFinishRecycle.getLayoutParams().height = minHeight;

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.finish_more:
                // Both "more" screens get the current cid; their returned "tasknum" is compared
                // with the stored count in onActivityResult.
                startActivityForResult(new Intent(EnglishTaskActivity.this, FinishTaskActivity.class).putExtra("cid", mCid), FinishMore);
                break;
            case R.id.no_finish_more:
                startActivityForResult(new Intent(EnglishTaskActivity.this, NoFinishTaskActivity.class).putExtra("cid", mCid), RunningMore);
                break;
            // The three task-type cases differ only in the type extra and the request code; each
            // passes the current running-task count as "runningtask".
            case R.id.task_type_one:
                i = new Intent(this, TaskAssignmentActivity.class);
                i.putExtra("type", CourseType);
                if (mCid != -1) {
                    i.putExtra("cid", mCid);
                }
                i.putExtra("runningtask", mRunningTaskNum);
                startActivityForResult(i, CourseResult);
                break;
            case R.id.task_type_two:
                i = new Intent(this, TaskAssignmentActivity.class);
                i.putExtra("type", WordsType);
                if (mCid != -1) {
                    i.putExtra("cid", mCid);
                }
                i.putExtra("runningtask", mRunningTaskNum);
                startActivityForResult(i, WordResult);
                break;
            case R.id.task_type_three:
                i = new Intent(this, TaskAssignmentActivity.class);
                i.putExtra("type", KpType);
                if (mCid != -1) {
                    i.putExtra("cid", mCid);
                }
                i.putExtra("runningtask", mRunningTaskNum);
                startActivityForResult(i, KpResult);
                break;
            case R.id.switch_book_btn:
                // The first press has no dialog, so the course list is requested and the dialog is
                // built when that reply arrives; later presses reopen the same dialog with its
                // original data.
                if (mPickerDialog == null) {
                    TcpServiceBridge.instance().getChapterList(Pref.getCurrentToyidWithPid(MyApp.s_pid)
                            , "英语", "", "", "", TAG);
                } else {
                    mPickerDialog.show();
                }
                break;
        }
    }

    /**
     * One Intent field shared by the three task-type cases; each case overwrites it before use.
     */
    Intent i;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is never checked; any return with an Intent is handled, and one without an
        // Intent is ignored.
        if (data != null) {
            // A missing extra reads as 0.
            int num = data.getIntExtra("tasknum", 0);
            switch (requestCode) {
                case CourseResult:
                case WordResult:
                case KpResult:
                    // After an assignment screen, only the running list is refreshed, and only for
                    // a nonzero count; 0 or a missing extra skips the request.
                    if (num != 0) {
                        MyApp.getTcpService().getTaskList(mCid, Pref.getCurrentToyidWithPid(MyApp.s_pid),
                                RUNNING, 1, 100, RUNNING);
                    }
                    break;
                case RunningMore:
                    // Refetches only when the count changed, e.g. stored 5 and returned 4 triggers
                    // a request, while returned 5 does nothing.
                    if (num != mRunningTaskNum) {
                        MyApp.getTcpService().getTaskList(mCid, Pref.getCurrentToyidWithPid(MyApp.s_pid),
                                RUNNING, 1, 100, RUNNING);
                    }
                    break;
                case FinishMore:
                    if (num != mFinishTaskNum) {
                        MyApp.getTcpService().getTaskList(mCid, Pref.getCurrentToyidWithPid(MyApp.s_pid),
                                FINISH, 1, 100, FINISH);
                    }
                    break;
            }
        }
    }

    public void onEventMainThread(ParentGetCurrentCourseEvent event) {
        Gson gson = new Gson();
        // Gson returns null for an empty body, which the check below treats like an empty list.
        List<CurrentCourseModel> modelList = gson.fromJson(event.mDesc,
                new TypeToken<List<CurrentCourseModel>>() {
                }.getType());
        // With no current course, the course list is requested instead so the parent can pick one
        // in the picker dialog.
        if (modelList == null || modelList.isEmpty()) {
            TcpServiceBridge.instance().getChapterList(Pref.getCurrentToyidWithPid(MyApp.s_pid)
                    , "英语", "", "", "", TAG);
            return;
        }
        // Only the first returned course is used; its cid drives all later unit and task requests.
        CurrentCourseModel course = modelList.get(0);
        mCid = course.getCid();
        setCurLearnBook(course);
        initData();
    }

    private void setCurLearnBook(CurrentCourseModel course) {
        // Builds the label from version, course, grade and term, joined by ">" after a fixed
        // prefix.
        StringBuilder describe = new StringBuilder();
        describe.append("当前教材：")
                .append(course.getVer()).append(">")
                .append(course.getCourse()).append(">")
                .append(course.getGrade()).append(">")
                .append(course.getTerm());
        lastRecord.setText(describe);
    }

    public void onEventMainThread(ParentGetListCourseEvent event) {
        Gson gson = new Gson();
        // courseList may be null from an empty body; it is replaced by an empty list so the
        // grouping loop and size check still run.
        List<CurrentCourseModel> courseList = gson.fromJson(event.mDesc,
                new TypeToken<List<CurrentCourseModel>>() {
                }.getType());
        if (courseList == null) {
            courseList = new ArrayList<>();
        }
        // LinkedHashMap keeps grades in first-seen order, which becomes the picker's left column
        // order; e.g. courses with grades A, B, A give A → [1st, 3rd], B → [2nd].
        Map<String, List<CurrentCourseModel>> gradeMap = new LinkedHashMap<>();
        for (CurrentCourseModel c : courseList) {
            if (gradeMap.containsKey(c.getGrade())) {
                gradeMap.get(c.getGrade()).add(c);
            } else {
                List<CurrentCourseModel> tempList = new ArrayList<>();
                tempList.add(c);
                gradeMap.put(c.getGrade(), tempList);
            }
        }
        // An empty result shows a toast and builds no dialog, so mPickerDialog stays null and the
        // next button press asks again.
        if (gradeMap.size() > 0) {
            showPickerDialog(gradeMap);
        } else {
            CToast.showCustomToast(this, "无教材");
        }
    }

    public void onEventMainThread(ParentGetListCourseUnitEvent event) {
        // Replies with an empty body, or tagged for another screen, are ignored.
        if (!TextUtils.isEmpty(event.mDesc) && event.mTag.equals(TAG)) {
            Gson gson = new Gson();
            List<TaskListUnitCourseModel> list = gson.fromJson(event.mDesc,
                    new TypeToken<List<TaskListUnitCourseModel>>() {
                    }.getType());
            // A duplicate uid overwrites the earlier unit with the later one.
            for (TaskListUnitCourseModel unit : list) {
                mCourseUnitMap.put(unit.getUid(), unit);
            }
            // Task lists are requested only after units are known, so each task can be labelled
            // with its unit name; the trailing tag picks the branch in the task-list handler.
            MyApp.getTcpService().getTaskList(mCid, Pref.getCurrentToyidWithPid(MyApp.s_pid),
                    FINISH, 1, 100, FINISH);
            MyApp.getTcpService().getTaskList(mCid, Pref.getCurrentToyidWithPid(MyApp.s_pid),
                    RUNNING, 1, 100, RUNNING);
        }
    }

    public void onEventMainThread(ParentGetEnglishTaskListEvent event) {
        if (!TextUtils.isEmpty(event.mDesc)) {

            Gson gson = new Gson();
            List<EnglishTaskModel> englishTaskList = gson.fromJson(event.mDesc,
                    new TypeToken<List<EnglishTaskModel>>() {
                    }.getType());
            // If units are not loaded yet, unit strings are left as parsed; a task whose uid has
            // no unit gets an empty string.
            if (mCourseUnitMap.size() > 0 && englishTaskList != null) {
                for (EnglishTaskModel taskModel : englishTaskList) {
                    TaskListUnitCourseModel tempModel = mCourseUnitMap.get(taskModel.getUid());
                    taskModel.setUnitStr(tempModel != null ? tempModel.getName() : "");
                }
            }
            if (event.mTag.equals(FINISH)) {
                if (dataListFinish != null) {
                    dataListFinish.clear();
                    // The title shows the full count while at most three rows are kept, e.g. 7
                    // tasks gives "(7)" and rows 0 to 2.
                    int dataSize = englishTaskList.size();
                    mFinishTaskNum = dataSize;
                    finishTitle.setText("已完成的任务(" + mFinishTaskNum + ")");
                    int maxFinish = dataSize >= 3 ? 3 : dataSize;
                    for (int i = 0; i < maxFinish; i++) {
                        dataListFinish.add(englishTaskList.get(i));
                    }
                }
                if (dataListFinish != null && dataListFinish.size() > 0) {
                    finishMore.setVisibility(View.VISIBLE);
                    finishRecycle.setVisibility(View.VISIBLE);
                    noFinishTaskIv.setVisibility(View.GONE);
                    // A new adapter and layout manager are created on every reply instead of
                    // updating the existing ones.
                    finishAdapter = new EnglishFinishAdapter(this, dataListFinish);
                    finishlayoutManager = new LinearLayoutManager(this);
                    finishRecycle.setLayoutManager(finishlayoutManager);
                    finishRecycle.setAdapter(finishAdapter);
                    finishAdapter.setItemClickListener(new XBaseAdapter.ItemClickListener() {
                        @Override
                        public void onItemClick(@NotNull View view, @NotNull XViewHolder holder) {

                        }
                    });
                } else {
                    finishMore.setVisibility(View.GONE);
                    finishRecycle.setVisibility(View.GONE);
                    noFinishTaskIv.setVisibility(View.VISIBLE);
                }
            }

            // A reply tagged with neither FINISH nor RUNNING changes nothing on screen.
            if (event.mTag.equals(RUNNING)) {
                if (dataListNoFinish != null) {
                    dataListNoFinish.clear();
                    int dataSize = englishTaskList.size();
                    mRunningTaskNum = dataSize;
                    noFinishTitle.setText("进行中的任务(" + mRunningTaskNum + ")");
                    int maxNoFinish = dataSize >= 3 ? 3 : dataSize;
                    for (int i = 0; i < maxNoFinish; i++) {
                        dataListNoFinish.add(englishTaskList.get(i));
                    }
                }
                if (dataListNoFinish!=null&&dataListNoFinish.size() > 0) {
                    noFinishRecycle.setVisibility(View.VISIBLE);
                    noTaskIv.setVisibility(View.GONE);
                    noFinishMore.setVisibility(View.VISIBLE);
                    noFinishAdapter = new EnglishNoFinishAdapter(this, dataListNoFinish);
                    noFinishlayoutManager = new LinearLayoutManager(this) {
                        @Override
                        public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
                            super.onMeasure(recycler, state, widthSpec, heightSpec);
                            // Measures only once, when more than three items are reported, taking
                            // row 0's height as the height of every row. Posting that height
                            // delivers it to onEventMainThread(Integer), which applies minHeight.
                            if (state.getItemCount() > 3 && !heightInit) {
                                heightInit = true;
                                View view = recycler.getViewForPosition(0);
                                //如果可以确定高度，则不用如此
                                measureChild(view, widthSpec, heightSpec);
                                maxHeight = view.getMeasuredHeight() * 5;
                                minHeight = view.getMeasuredHeight() * 3;
                                EventBus.getDefault().post(view.getMeasuredHeight());
                            }
                        }
                    };
                    noFinishRecycle.setLayoutManager(noFinishlayoutManager);
                    // The running list is shown without a footer row.
                    noFinishAdapter.setNeedFooter(false);
                    noFinishRecycle.setAdapter(noFinishAdapter);
                    noFinishAdapter.setItemClickListener(new XBaseAdapter.ItemClickListener() {
                        @Override
                        public void onItemClick(@NotNull View view, @NotNull XViewHolder holder) {

                        }
                    });
                } else {
                    noFinishMore.setVisibility(View.GONE);
                    noFinishRecycle.setVisibility(View.GONE);
                    noTaskIv.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    private void showPickerDialog(final Map<String, List<CurrentCourseModel>> gradeMap) {
        // The keys in a list give the picker's left-column indexes; both the list and gradeMap are
        // captured by the listeners below, so a dialog keeps the data it was built with.
        final List<String> gradeList = new ArrayList<>(gradeMap.keySet());
        if (mPickerDialog == null) {
            mPickerDialog = new TwoStepPickerDialog.Builder(this)
                    .withBaseData(gradeList)
                    .withOkButton("选择教材")
                    .withCancelButton("取消")
                    .withBaseOnLeft(true)
                    .withInitialBaseSelected(0)
                    .withInitialStepSelected(0)
                    .withOnStepDataRequested(new OnStepDataRequestedListener() {
                        @Override
                        public List<String> onStepDataRequest(int baseIndex) {
                            // Right-column labels for the chosen grade, each made by joining
                            // version, grade and term with no separator.
                            List<CurrentCourseModel> modelList = gradeMap.get(gradeList.get(baseIndex));
                            List<String> course = new ArrayList<>();
                            for (CurrentCourseModel model : modelList) {
                                course.add(model.getVer() + model.getGrade() + model.getTerm());
                            }
                            return course;
                        }
                    })
                    .withDialogListener(new OnStepPickListener() {
                        @Override
                        public void onStepPicked(int baseIndex, int stepIndex) {
                            // Both indexes are used to look up the course in the captured map;
                            // their order matches gradeList and each grade's list.
                            final CurrentCourseModel curCourse
                                    = gradeMap.get(gradeList.get(baseIndex)).get(stepIndex);
                            // A different course clears the unit map so initData fetches that
                            // course's units; choosing the same course keeps them.
                            if (mCid != curCourse.getCid()) {
                                mCourseUnitMap.clear();
                            }
                            mCid = curCourse.getCid();

                            // The listener's thread is not set here, so the view and request work
                            // is posted to the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The map is non-empty only when the same course was
                                    // reselected; then both task lists are refetched directly,
                                    // otherwise the unit reply triggers them.
                                    if (mCourseUnitMap.size() > 0) {
                                        MyApp.getTcpService().getTaskList(mCid, Pref.getCurrentToyidWithPid(MyApp.s_pid),
                                                RUNNING, 1, 100, RUNNING);
                                        MyApp.getTcpService().getTaskList(mCid, Pref.getCurrentToyidWithPid(MyApp.s_pid),
                                                FINISH, 1, 100, FINISH);
                                    } else {
                                        initData();
                                    }
                                    setCurLearnBook(curCourse);
                                }
                            });
                        }

                        @Override
                        public void onDismissed() {

                        }
                    }).build();
        }

        mPickerDialog.show();
    }

    @Override
    public void finish() {
        // Every close, including the default back press, which calls finish, returns both counts
        // with RESULT_OK and a "type" of "english".
        Intent mIntent = new Intent();
        mIntent.putExtra("finishnum", mFinishTaskNum);
        mIntent.putExtra("runningnum", mRunningTaskNum);
        mIntent.putExtra("type", "english");
        setResult(RESULT_OK, mIntent);
        super.finish();
    }
}
