/*
 * Runs the multi-step screen where a parent picks a unit, then chapter items and learning modes,
 * and sends the resulting task over the TCP service. The host activity, cast to
 * OnKnowledgeFragmentCallback in onAttach, supplies the learn type ("text", "word", "kp" or
 * "mathgq"), the unit list and navigation. Clicking a unit sends a typed list request through
 * tcpRequest. The onEventMainThread replies fill cacheList or hashSet, which then fill the
 * step-three grid. Grid toggles and mode tiles update the shared selectTask and selectLearnMode
 * lists. The confirm buttons build JSON in getCourseJson or getMathTaskJson, and the create reply
 * ends the activity with a result.
 */
package com.mitenia.parentclient.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.adapter.TaskLessonAdapter;
import com.mitenia.parentclient.adapter.TaskResultAdapter;
import com.mitenia.parentclient.adapter.TaskUnitAdapter;
import com.mitenia.parentclient.adapter.base.XBaseAdapter;
import com.mitenia.parentclient.adapter.base.XViewHolder;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.base.OnKnowledgeFragmentCallback;
import com.mitenia.parentclient.base.SubscriberFragment;
import com.mitenia.parentclient.entry.DetailModel;
import com.mitenia.parentclient.entry.TaskListUnitCourseModel;
import com.mitenia.parentclient.entry.TaskListUnitKp;
import com.mitenia.parentclient.entry.TaskListUnitPart;
import com.mitenia.parentclient.entry.TaskListUnitWord;
import com.mitenia.parentclient.util.CToast;
import com.mitenia.parentclient.util.DLog;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.util.Utils;
import com.mitenia.parentclient.widget.TaskStepShowView;
import com.mitenia.tcp.ParentCreateCourseTaskEvent;
import com.mitenia.tcp.ParentGetListMathkpEvent;
import com.mitenia.tcp.ParentGetListMathkpgqEvent;
import com.mitenia.tcp.ParentGetListUnitKpEvent;
import com.mitenia.tcp.ParentGetListUnitPartEvent;
import com.mitenia.tcp.ParentGetListUnitWordEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务布置页
 */
public class TaskLessonFragment extends SubscriberFragment implements View.OnClickListener {
    /**
     * Bundle key under which newInstance stores its int argument; onCreate reads it back under the
     * same key.
     */
    private static final String ARG_PARAM1 = "param1";
    /**
     * Holds the value given to newInstance, restored from the arguments in onCreate.
     */
    private int cid;
    /**
     * The host activity, set in onAttach and cleared in onDetach. Most methods here call it
     * without a null check, so they rely on running between those two callbacks.
     */
    private OnKnowledgeFragmentCallback mListener;
    /**
     * Serves both as the log tag and as the request tag passed to every TCP call. The list-reply
     * handlers only parse a reply whose mTag equals this value.
     */
    private static final String TAG = "fragmentTwo";
    private TaskStepShowView stepOneTitleLayout;
    private TaskStepShowView stepTwoTitleLayout;

    /**
     * Step-one list of units, backed by dataList and refilled by setList.
     */
    private TaskUnitAdapter adapter;
    /**
     * The unit currently checked in step one, null until the first click. Its uid goes into every
     * request and task JSON, and its names build the task-result captions.
     */
    private TaskListUnitCourseModel preModel;
    private RelativeLayout rlMode;
    private TextView tvMultiSelect;
    private RecyclerView recyclerView;
    private List<TaskListUnitCourseModel> dataList;
    /**
     * Vertical distance used as the hidden translationY of rlLayout4. Zero means
     * calculationThirdLayoutHeight has not measured it yet.
     */
    private int offsetHeight;
    private NestedScrollView taskLessonDataNestedScrollView;
    private RecyclerView taskLessonDataRecyclerView;
    private TextView hasSelectNum;
    private FrameLayout flSelectedTask;
    private TextView confirm;

    /**
     * Gathers math level details across the several mathkpgq replies sent for one chapter. It is
     * cleared in setList and before each new request, so replies from a previous chapter are
     * dropped.
     */
    private HashSet<DetailModel> hashSet = new HashSet<>();
    private TaskLessonAdapter lessonAdapter;
    private TaskStepShowView taskDetail2;
    private TextView tvTip;
    private TextView tvEmptyTip;
    /**
     * Set to 1 while the chapter header asks for a chapter and to 2 once one is chosen; clicks on
     * the step-two header branch on it.
     */
    private int step;

    private List<DetailModel> selectTask = new ArrayList<>(); //选中的任务
    private List<String> selectLearnMode = new ArrayList<>(); //选中的学习方式
    /**
     * Filled only by getTaskResultList when the summary panel opens. finishActivity reports its
     * size and falls back to selectTask's size when it is empty.
     */
    private List<DetailModel> selectTaskResult = new ArrayList<>(); //选中的任务结果
    private TextView tvMulContent3;
    private ImageView iv4Icon;
    private TextView tvTaskResultNum4;
    private RecyclerView taskResultRecyclerView;
    private TaskStepShowView taskDetail3;
    private LinearLayout llLayout4;
    private TextView tvConfirm4;
    private TextView selectedCancel;
    private RelativeLayout rlLayout4;
    private TaskResultAdapter taskResultAdapter;
    private boolean reset;
    /**
     * Labels of the mode tiles for the "text" type. Index i pairs with detailsImgRes[i], flIds[i]
     * and ivIds[i]. The label text is what goes into selectLearnMode and is matched against each
     * item's otp list, so it has to equal the strings the server sends.
     */
    private String[] details = {"精听", "跟读", "朗读", "对话"};
    private int[] detailsImgRes = {R.drawable.jingting_icon, R.drawable.gendu_icon, R.drawable.langdu_icon, R.drawable.duihua_icon};
    private String[] detailsWord = {"学习", "练习", "改错"};
    private int[] detailsWordImgRes = {R.drawable.learn_icon, R.drawable.practice_icon, R.drawable.update_error};
    private String[] detailsKp = {"练习", "改错"};
    private int[] detailsKpImgRes = {R.drawable.practice_icon, R.drawable.update_error};

    /**
     * View ids given to the generated tiles and their texts. onClick switches on the frame ids to
     * choose icons. The word and kp sets reuse flLianXi and flGaiCuo, so one onClick branch serves
     * the same mode in both types.
     */
    private int[] flIds = {R.id.flJinTing, R.id.flGengDu, R.id.flLangDu, R.id.flDuiHua};
    private int[] ivIds = {R.id.ivJinTing, R.id.ivGengDu, R.id.ivLangDu, R.id.ivDuiHua};
    private int[] flWordIds = {R.id.flXueXi, R.id.flLianXi, R.id.flGaiCuo};
    private int[] ivWordIds = {R.id.ivXueXi, R.id.ivLianXi, R.id.ivGaiCuo};
    private int[] flKpIds = {R.id.flLianXi, R.id.flGaiCuo};
    private int[] ivKpIds = {R.id.ivLianXi, R.id.ivGaiCuo};
    /**
     * Tiles in the order createView built them. resultLearnUi walks this list with a running index
     * into the icon array for the current type, so that order has to match.
     */
    private List<FrameLayout> frameLayoutsList = new ArrayList<>();
    /**
     * Details from the latest text, word or kp reply, or null when that reply had no details;
     * showOthreTask renders from it.
     */
    private List<DetailModel> cacheList;


    /**
     * Stores the value in the arguments Bundle so it survives the fragment being recreated.
     */
    public static TaskLessonFragment newInstance(int cid) {
        TaskLessonFragment fragment = new TaskLessonFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, cid);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            cid = getArguments().getInt(ARG_PARAM1);
        }
    }

    /**
     * Fails fast when the host lacks the callback interface, because the rest of the fragment
     * dereferences mListener freely.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnKnowledgeFragmentCallback) {
            mListener = (OnKnowledgeFragmentCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Inflates the layout and wires every view in initView before onViewCreated attaches adapters
     * to them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_task_assignment_fragment_two, parent, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        taskLessonDataNestedScrollView = (NestedScrollView) view.findViewById(R.id.taskLessonDataNestedScrollView);
        rlMode = (RelativeLayout) view.findViewById(R.id.rlMode);
        tvMultiSelect = (TextView) view.findViewById(R.id.tvMultiSelect);


        stepOneTitleLayout = (TaskStepShowView) view.findViewById(R.id.step_one_title_layout);
        stepTwoTitleLayout = (TaskStepShowView) view.findViewById(R.id.step_two_title_layout);


        //第一个界面
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        //第二个界面
        taskDetail2 = (TaskStepShowView) view.findViewById(R.id.taskDetail2);
        tvTip = (TextView) view.findViewById(R.id.tvTip);
        tvEmptyTip = (TextView) view.findViewById(R.id.tvEmptyTip);


        //第三个界面
        taskDetail3 = (TaskStepShowView) view.findViewById(R.id.taskDetail3);
        // Hides the head icon of the step-three header, which keeps the header as plain text.
        taskDetail3.setSelectHeadViewHide();
        taskLessonDataRecyclerView = (RecyclerView) view.findViewById(R.id.taskLessonDataRecyclerView);
        hasSelectNum = (TextView) view.findViewById(R.id.has_select_num);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        flSelectedTask = (FrameLayout) view.findViewById(R.id.flSelectedTask);
        confirm = (TextView) view.findViewById(R.id.confirm);
        tvMulContent3 = (TextView) view.findViewById(R.id.tvMulContent3);

        //第四个界面
        iv4Icon = (ImageView) view.findViewById(R.id.iv4Icon);
        tvTaskResultNum4 = (TextView) view.findViewById(R.id.tvTaskResultNum4);
        taskResultRecyclerView = (RecyclerView) view.findViewById(R.id.taskResultRecyclerView);
        llLayout4 = (LinearLayout) view.findViewById(R.id.llLayout4);
        tvConfirm4 = (TextView) view.findViewById(R.id.tvConfirm4);
        selectedCancel = (TextView) view.findViewById(R.id.selected_cancel);
        rlLayout4 = (RelativeLayout) view.findViewById(R.id.rlLayout4);

        //设置监听
        selectedCancel.setOnClickListener(this);
        flSelectedTask.setOnClickListener(this);
        confirm.setOnClickListener(this);
        tvConfirm4.setOnClickListener(this);

        // Starting state: the unit list is shown while steps two and three stay hidden. For these
        // helpers true hides and false shows.
        firstLayout(false);
        secondLayout(true);
        thirdLayout(true);
        // The result adapter gets the learn type at construction, so it matches the type fixed for
        // this view.
        taskResultAdapter = new TaskResultAdapter(getContext(), mListener.getLearnType());
        taskResultRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        taskResultRecyclerView.setAdapter(taskResultAdapter);
        // 没有课程习题配置表的类型不显示模块
        if (!mListener.hasModule()) stepOneTitleLayout.setVisibility(View.GONE);
        // Builds the mode tiles once per view creation, or hides the mode area for types without
        // modes.
        createLearnMode(mListener.getLearnType());
    }

    /**
     * Hides the unit list on true and shows it on false, always clearing the empty tip first.
     */
    private void firstLayout(boolean isShow) {
        tvEmptyTip.setVisibility(View.GONE);
        if (isShow) {  // 第一个界面
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On false, shows the step-two header, tip and empty tip together; this is the empty state for
     * a chapter without details. On true, all three are hidden.
     */
    private void secondLayout(boolean isShow) {
        if (isShow) {
            taskDetail2.setVisibility(View.GONE);
            tvTip.setVisibility(View.GONE);
            tvEmptyTip.setVisibility(View.GONE);
        } else {
            taskDetail2.setVisibility(View.VISIBLE);
            tvTip.setVisibility(View.VISIBLE);
            tvEmptyTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides or shows the whole step-three block: header, grid, its scroll view, the summary bar,
     * confirm and caption.
     */
    private void thirdLayout(boolean isShow) {
        tvEmptyTip.setVisibility(View.GONE);
        if (isShow) {
            taskDetail3.setVisibility(View.GONE);
            taskLessonDataRecyclerView.setVisibility(View.GONE);
            taskLessonDataNestedScrollView.setVisibility(View.GONE);
            flSelectedTask.setVisibility(View.GONE);
            confirm.setVisibility(View.GONE);
            tvMulContent3.setVisibility(View.GONE);
        } else {
            taskDetail3.setVisibility(View.VISIBLE);
            taskLessonDataRecyclerView.setVisibility(View.VISIBLE);
            taskLessonDataNestedScrollView.setVisibility(View.VISIBLE);
            flSelectedTask.setVisibility(View.VISIBLE);
            confirm.setVisibility(View.VISIBLE);
            tvMulContent3.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Measures first so offsetHeight is ready. Hiding slides rlLayout4 down over 300 ms and sets
     * it GONE only when the animation ends, so the slide stays visible. Showing makes it visible
     * and then slides it up from offsetHeight to 0.
     */
    private void fourthLayout(boolean isShow) {
        tvEmptyTip.setVisibility(View.GONE);
        calculationThirdLayoutHeight();
        if (isShow) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(rlLayout4, "translationY", 0, offsetHeight);
            animator.setDuration(300);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    rlLayout4.setVisibility(View.GONE);
                }
            });
            animator.start();
        } else {
            rlLayout4.setVisibility(View.VISIBLE);
            ObjectAnimator animator = ObjectAnimator.ofFloat(rlLayout4, "translationY", offsetHeight, 0);
            animator.setDuration(300);
            animator.start();
        }
    }


    /**
     * Measures once, only while taskDetail3 is visible: offset = screen height − top of
     * taskDetail3 − its height. Example: screen 1920, top 600, height 120 gives 1200. A 0 ms
     * animation then parks the panel at that offset. While the header is hidden, offsetHeight
     * stays 0 and both slides run from 0 to 0.
     */
    private void calculationThirdLayoutHeight() {
        if (taskDetail3.getVisibility() == View.VISIBLE && offsetHeight == 0) {
            int[] location = new int[2];
            taskDetail3.getLocationOnScreen(location);
            offsetHeight = Utils.getScreenSize(getContext())[1] - location[1] - taskDetail3.getHeight();
            ObjectAnimator animator = ObjectAnimator.ofFloat(rlLayout4, "translationY", 0, offsetHeight);
            animator.setDuration(0);
            animator.start();
        }
    }


    /**
     * Builds the unit adapter with its click handling and the three-column grid adapter for step
     * three.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        dataList = new ArrayList<>();
        adapter = new TaskUnitAdapter(getContext(), dataList);

        adapter.setItemClickListener(new XBaseAdapter.ItemClickListener() {
            @Override
            public void onItemClick(@NotNull View convertView, @NotNull XViewHolder holder) {
                int position = holder.getLayoutPosition();
                TaskListUnitCourseModel model = adapter.getData(position);

                // A click on the unit that is already checked re-shows the cached details without
                // a new request. Other learn types fall through to the plain return.
                if (preModel != null && preModel == model) {
                    preModel = model;
                    preModel.setCheck(true);
                    adapter.notifyDataSetChanged();
                    setTwoUi(preModel);
                    switch (mListener.getLearnType()) {
                        case "text":
                        case "word":
                        case "kp":
                            showOthreTask();
                            return;
                        case "mathgq":
                            showMathTaskItem();
                            return;
                    }
                    return;
                } else if (preModel == null) {
                    preModel = model;
                    model.setCheck(true);
                } else {
                    preModel.setCheck(false);
                    model.setCheck(true);
                    preModel = model;
                }

                adapter.notifyDataSetChanged();
                // Requests the details for the chosen unit. tcpRequest also clears every selection
                // made for the previous unit.
                tcpRequest(mListener.getLearnType(), preModel.getUid());
                setTwoUi(preModel);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        stepOneTitleLayout.setOnClickListener(this);

        // Fills the unit list from the host right away instead of waiting for onHiddenChanged.
        setList();
        //第三个界面
        lessonAdapter = new TaskLessonAdapter(getContext());
        taskLessonDataRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        taskLessonDataRecyclerView.setAdapter(lessonAdapter);
        lessonAdapter.setType(mListener.getLearnType());
        // The clicked cell's tag holds its adapter position. The click toggles the item's selected
        // flag and keeps selectTask in step with it.
        lessonAdapter.setOnItemClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                DetailModel model = lessonAdapter.getData(position);
                model.setSelected(!model.isSelected());
                if (model.isSelected()) {
                    selectTask.add(model);
                } else {
                    selectTask.remove(model);
                }

                // For text, word and kp the count is items × modes, so 3 items and 2 modes show 6;
                // it shows 0 when either list is empty. Math counts items only. The summary click
                // compares this text to the zero string, so the format matters.
                switch (mListener.getLearnType()) {
                    case "text":
                    case "word":
                    case "kp":
                        if (selectTask.size() > 0 && selectLearnMode.size() > 0) {
                            hasSelectNum.setText("已选择任务：" + (selectTask.size() * selectLearnMode.size()));
                        } else {
                            hasSelectNum.setText("已选择任务：0");
                        }
                        break;
                    case "mathgq":
                        hasSelectNum.setText("已选择任务：" + selectTask.size());
                        break;
                }
                // Redraws only the toggled cell.
                lessonAdapter.notifyItemChanged(position);
            }
        });
    }


    /**
     * Reloads the unit list whenever the fragment is shown again, so it reflects what the host
     * returns at that moment.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) setList();
    }

    /**
     * A null list leaves the screen unchanged. Otherwise it returns to step one, detaches the
     * step-two header listener until a chapter is picked, and refills the units. The header shows
     * the module name of the first unit with semicolons turned into spaces, so "A;B" becomes "A
     * B".
     */
    private void setList() {
        // 获取第一个界面数据
        List<TaskListUnitCourseModel> list = mListener.getSelectUnitList();
        if (list != null) {
            hashSet.clear();
            step = 1;
            stepTwoTitleLayout.setOnClickListener(null);
            resetTwoUi();
            adapter.clear();
            adapter.addData(list);
            stepOneTitleLayout.setSelectHeadViewResource(R.drawable.selected_title_correct_icon);
            String mname = adapter.getData(0).getMname().replace(";", " ");
            stepOneTitleLayout.setSelectText("已选择 " + mname);
            stepOneTitleLayout.setSelectMoreResource(R.drawable.task_arrow_down);
            stepTwoTitleLayout.setSelectText("请选择章节");
            stepTwoTitleLayout.setSelectMoreResource(R.drawable.task_arrow_up);
        }
    }


    /**
     * Resets the grid selections and mode tiles, empties hashSet, then sends the list request
     * matching type with the current toy id from Pref. An unknown type sends nothing.
     */
    public void tcpRequest(String type, int uid) {
        resultLearnUi(mListener.getLearnType());
        hashSet.clear();
        switch (type) { //1 请求课程章节配置接口
            case "text": //课程部件
                MyApp.getTcpService().getListUnitPart(uid, Pref.getCurrentToyidWithPid(MyApp.s_pid), TAG);
                break;
            case "word": //课程单词
                MyApp.getTcpService().getListUnitWord(uid, Pref.getCurrentToyidWithPid(MyApp.s_pid), TAG);
                break;
            case "kp":  //课程知识点
                MyApp.getTcpService().getListUnitKp(uid, Pref.getCurrentToyidWithPid(MyApp.s_pid), TAG);
                break;
            case "mathgq":  //数学关卡
                MyApp.getTcpService().getListMathkp(uid, Pref.getCurrentToyidWithPid(MyApp.s_pid), TAG);
                break;
        }
    }


    /**
     * First stage of the math flow: the reply lists the kpids for a uid, and each kpid gets its
     * own mathkpgq request whose reply arrives separately. An empty kpids array sends nothing, and
     * malformed JSON is only printed.
     */
    public void onEventMainThread(ParentGetListMathkpEvent event) {
        Log.d(TAG, event.mDesc);
        if (!TextUtils.isEmpty(event.mDesc)) {
            if (event.mTag.equals(TAG)) {
                try {
                    JSONObject json = new JSONObject(event.mDesc);
                    JSONArray kpids = json.getJSONArray("kpids");
                    int uid = json.getInt("uid");
                    for (int i = 0; i < kpids.length(); i++) {
                        String kpid = kpids.getString(i);
                        MyApp.getTcpService().getListMathkpgq(uid, kpid, TAG);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Adds each reply's details to hashSet and re-renders after every reply, so the grid grows as
     * replies arrive. The render runs for any non-empty reply, whatever its tag.
     */
    public void onEventMainThread(ParentGetListMathkpgqEvent event) {
        Log.d(TAG, event.mDesc);
        if (!TextUtils.isEmpty(event.mDesc)) {
            if (event.mTag.equals(TAG)) {
                try {
                    TaskListUnitPart taskListUnitPart = new Gson().fromJson(event.mDesc, TaskListUnitPart.class);
                    if (taskListUnitPart != null && taskListUnitPart.getDetails() != null) {
                        hashSet.addAll(taskListUnitPart.getDetails());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            showMathTaskItem();
        }
    }

    /**
     * An empty set shows the step-two empty state. Otherwise the grid receives a fresh list copied
     * from the set, whose order follows HashSet iteration, and step three is shown.
     */
    private void showMathTaskItem() {
        if (hashSet.size() == 0) {
            firstLayout(true);
            secondLayout(false);
        } else {
            lessonAdapter.setList(new ArrayList<>(hashSet));
            firstLayout(true);
            secondLayout(true);
            thirdLayout(false);
        }
    }

    /**
     * Reads the "text" unit parts into cacheList and renders them.
     */
    public void onEventMainThread(ParentGetListUnitPartEvent event) {
        Log.d(TAG, event.mDesc);
        if (!TextUtils.isEmpty(event.mDesc)) {
            if (event.mTag.equals(TAG)) {
                TaskListUnitPart part = new Gson().fromJson(event.mDesc, TaskListUnitPart.class);
                if (part.getDetails() != null && part.getDetails().size() > 0) {
                    // cacheList is replaced by a non-empty details list; an empty or missing
                    // list clears cacheList.
                    cacheList = part.getDetails();
                } else {
                    cacheList = null;
                }
                showOthreTask();
            }
        }
    }

    /**
     * Null or empty cacheList shows the empty state; otherwise the cached details fill the grid
     * and step three opens.
     */
    private void showOthreTask() {
        if (cacheList != null) {
            if (cacheList.size() == 0) {
                firstLayout(true);
                secondLayout(false);
            } else {
                lessonAdapter.setList(cacheList);
                firstLayout(true);
                secondLayout(true);
                thirdLayout(false);
            }
        } else {
            firstLayout(true);
            secondLayout(false);
        }
    }

    /**
     * Same flow as the part reply, for the unit's words.
     */
    public void onEventMainThread(ParentGetListUnitWordEvent event) {
        Log.d(TAG, event.mDesc);
        if (!TextUtils.isEmpty(event.mDesc)) {
            if (event.mTag.equals(TAG)) {
                TaskListUnitWord unitWord = new Gson().fromJson(event.mDesc, TaskListUnitWord.class);
                if (unitWord.getDetails() != null && unitWord.getDetails().size() > 0) {
                    cacheList = unitWord.getDetails();
                } else {
                    cacheList = null;
                }
                showOthreTask();
            }
        }
    }

    /**
     * Same flow as the part reply, for the unit's knowledge points.
     */
    public void onEventMainThread(ParentGetListUnitKpEvent event) {
        Log.d(TAG, event.mDesc);
        if (!TextUtils.isEmpty(event.mDesc)) {
            if (event.mTag.equals(TAG)) {
                TaskListUnitKp unitKp = new Gson().fromJson(event.mDesc, TaskListUnitKp.class);
                if (unitKp.getDetails() != null && unitKp.getDetails().size() > 0) {
                    cacheList = unitKp.getDetails();
                } else {
                    cacheList = null;
                }
                showOthreTask();
            }
        }

    }

    /**
     * Single dispatch point for the step headers, mode tiles, summary bar and both confirm
     * buttons.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel slides the summary panel away and restores the step-three caption.
            case R.id.selected_cancel:
                taskDetail3.setSelectText("任务详情");
                fourthLayout(true);
                break;
            case R.id.step_one_title_layout:  //打开第一个界面
                // Step one is only reachable when the host reports a module; the host handles the
                // change.
                if (mListener != null && mListener.hasModule()) {
                    mListener.changeActivityFragment(null, 0);
                }
                break;
            case R.id.step_two_title_layout:  //打开第二个界面
                // Acts as a toggle. In step 2 it collapses back to the unit list. Otherwise it
                // re-selects preModel and redisplays cached details with no new request. The
                // header is clickable only after setTwoUi, by which point preModel is set.
                if (step == 2) {
                    resetTwoUi();
                } else {
                    setTwoUi(preModel);
                    switch (mListener.getLearnType()) {
                        case "text":
                        case "word":
                        case "kp":
                            showOthreTask();
                            return;
                        case "mathgq":
                            showMathTaskItem();
                            return;
                    }
                }
                break;
            // Each tile passes its normal icon and its selected icon to selectLearnMode.
            case R.id.flJinTing:
                selectLearnMode(v, R.drawable.jingting_icon, R.drawable.jingting_select);
                break;
            case R.id.flGengDu:
                selectLearnMode(v, R.drawable.gendu_icon, R.drawable.gendu_selected);
                break;
            case R.id.flLangDu:
                selectLearnMode(v, R.drawable.langdu_icon, R.drawable.langdu_icon);
                break;
            case R.id.flDuiHua:
                selectLearnMode(v, R.drawable.duihua_icon, R.drawable.duihau_icon_select);
                break;
            case R.id.flLianXi:
                selectLearnMode(v, R.drawable.practice_icon, R.drawable.practice_select);
                break;
            case R.id.flGaiCuo:
                selectLearnMode(v, R.drawable.update_error, R.drawable.update_error_select);
                break;
            case R.id.flXueXi:
                selectLearnMode(v, R.drawable.learn_icon, R.drawable.learn_icon_icon);
                break;
            case R.id.flSelectedTask:
                // Relies on the exact text of hasSelectNum to block opening the panel when nothing
                // is counted.
                if ("已选择任务：0".equals(hasSelectNum.getText().toString())) {
                    CToast.showCustomToast(getContext(), "请选择任务");
                } else {
                    // With modes chosen, the panel lists one row per supported item-mode pair.
                    // Without modes, as in math, it lists the selected items themselves.
                    if (selectLearnMode.size() > 0) {
                        getTaskResultList();
                        taskDetail3.setSelectText(stepTwoTitleLayout.getSelectText());
                        tvTaskResultNum4.setText("已选择任务数：" + selectTaskResult.size());
                        taskResultAdapter.setList(selectTaskResult);
                        fourthLayout(false);
                    } else {
                        taskDetail3.setSelectText(stepTwoTitleLayout.getSelectText());
                        tvTaskResultNum4.setText("已选择任务数：" + selectTask.size());
                        taskResultAdapter.setList(selectTask);
                        fourthLayout(false);
                    }
                }
                break;
            case R.id.tvConfirm4:
            case R.id.confirm:
                // The limit counts selected items, not item-mode pairs: 5 items with 3 modes gives
                // 15 rows and still passes.
                if (selectTask.size() > 10) {  //最多只能一次性布置上限
                    CToast.showCustomToast(getContext(), "任务过多，请让小主人完成当前任务后在布置");
                } else if (selectTask.size() == 0) {  //没有选择
                    CToast.showCustomToast(getContext(), "请选择学习任务");
                } else {
                    createTaskToRobot();
                }
                break;
        }
    }


    //获取单词的类型
    private String getWordType(String wtype) {
        String value = "";
        if ("ext".equals(wtype)) {
            value = "扩展单词";
        } else if ("main".equals(wtype)) {
            value = "重点单词";
        } else if ("sup".equals(wtype)) {
            value = "补充单词";
        }
        return value;
    }


    /**
     * Rebuilds selectTaskResult with one row for each selected item and each chosen mode listed in
     * that item's otp. Items with a null otp add nothing. The counter i starts at 1 and rises once
     * per pair checked, whether or not it matched. With 2 items and 2 matching modes, the kp rows
     * are numbered 1, 2, 3 and 4.
     */
    private void getTaskResultList() {
        selectTaskResult.clear();
        int i = 1;
        for (DetailModel detailModel : selectTask) {
            if (detailModel.getOtp() == null) continue;
            for (String learn : selectLearnMode) {
                if (detailModel.getOtp().contains(learn)) {
                    DetailModel obj = new DetailModel();
                    obj.setLearnMode(learn);
                    if (preModel != null) {
                        obj.setMname(preModel.getMname());
                    }
                    if (preModel.getMname().equals("NONAME")) { //无模块
                        switch (mListener.getLearnType()) {
                            case "text":
                                obj.setContent(preModel.getName().split(";")[0] + " > " + detailModel.getPart());
                                break;
                            case "word":
                                obj.setContent(preModel.getName().split(";")[0] + " > " + getWordType(detailModel.getWtype()));
                                break;
                            case "kp":
                                obj.setContent(preModel.getName().split(";")[0] + " > 知识点" + i);
                                break;
                            case "mathgq":
                                obj.setContent(preModel.getName());
                                break;
                        }
                        selectTaskResult.add(obj);
                    } else {  //有模块
                        // With a module, content is built only when the module name has a ';';
                        // otherwise the row is added without content. Example: module "M;x",
                        // chapter "Unit 1;y" and part "P" give "M > Unit 1 > P".
                        if (preModel.getMname().contains(";")) {
                            String mName = preModel.getMname().split(";")[0];
                            if (preModel.getName().contains(";")) {
                                obj.setContent(mName + " > " + preModel.getName().split(";")[0] + " > " + detailModel.getPart());
                            } else {
                                obj.setContent(mName + " > " + preModel.getName() + " > " + detailModel.getPart());
                            }
                        }
                        selectTaskResult.add(obj);
                    }
                }
                i++;
            }
        }
    }



    /**
     * The tile's tag holds its state, and any value other than "unselect" counts as selected. Each
     * click swaps the background, text colour and icon, and adds or removes the label in
     * selectLearnMode. The displayed count is then recomputed the same way as in the grid click.
     */
    private void selectLearnMode(View v, int redResId, int greenResId) {
        FrameLayout flJingTingSelect = (FrameLayout) v;
        String type = (String) v.getTag();
        Drawable drawable;
        TextView tvMode = (TextView) flJingTingSelect.getChildAt(0);
        if ("unselect".equals(type)) {
            flJingTingSelect.setTag("select");
            flJingTingSelect.setBackgroundResource(R.drawable.task_detail_select_bg);
            drawable = getResources().getDrawable(greenResId);
            tvMode.setTextColor(Color.parseColor("#ffffff"));
            selectLearnMode.add(tvMode.getText().toString());
        } else {
            drawable = getResources().getDrawable(redResId);
            flJingTingSelect.setTag("unselect");
            tvMode.setTextColor(Color.parseColor("#9FA5B8"));
            flJingTingSelect.setBackgroundResource(R.drawable.task_detail_bg);
            selectLearnMode.remove(tvMode.getText().toString());
        }
        // setCompoundDrawables draws with the drawable's current bounds, so the bounds must be set
        // first or the icon would not show.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvMode.setCompoundDrawables(null, drawable, null, null);

        if (selectTask.size() > 0 && selectLearnMode.size() > 0) {
            hasSelectNum.setText("已选择任务：" + (selectTask.size() * selectLearnMode.size()));
        } else {
            hasSelectNum.setText("已选择任务：0");
        }
    }


    /**
     * Sends the task JSON for the learn type; the reply arrives in the ParentCreateCourseTaskEvent
     * handler. An unknown type sends nothing.
     */
    private void createTaskToRobot() {
        switch (mListener.getLearnType()) {
            case "text":
            case "word":
            case "kp":
                String textJson = getCourseJson(mListener.getLearnType());
                DLog.e(textJson);
                MyApp.getTcpService().createCourseTask(textJson, TAG);
                break;
            case "mathgq":
                String mathJson = getMathTaskJson();
                DLog.e(mathJson);
                MyApp.getTcpService().createCourseTask(mathJson, TAG);
                break;
        }
    }

    /**
     * Builds {tid, ttp, uid, details:[{part|wtype|kp, otp:[modes]}]}. Each item's otp lists only
     * the chosen modes that the item supports. An item with a null otp is still listed, with an
     * empty otp. The details array is attached before being filled, and org.json keeps the
     * reference, so later puts still appear. Any exception yields the empty string.
     */
    private String getCourseJson(String type) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("tid", Pref.getCurrentToyidWithPid(MyApp.s_pid));
            obj.put("ttp", mListener.getLearnType());
            obj.put("uid", preModel.getUid());
            JSONObject details;

            JSONArray array = new JSONArray();
            obj.put("details", array);
            for (DetailModel detailModel : selectTask) {
                details = new JSONObject();
                JSONArray learnMode = new JSONArray();
                if ("text".equals(type)) {
                    details.put("part", detailModel.getPart());
                } else if ("word".equals(type)) {
                    details.put("wtype", detailModel.getWtype());
                } else if ("kp".equals(type)) {
                    details.put("kp", detailModel.getKp());
                }
                details.put("otp", learnMode);
                for (String model : selectLearnMode) {
                    if (detailModel.getOtp() != null) {
                        if (detailModel.getOtp().contains(model)) {
                            learnMode.put(model);
                        }
                    }
                }
                array.put(details);
            }
            return obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Builds {tid, ttp:"mathgq", uid, details:[{gid, otp:["闯关"]}]}, with one fixed mode per level.
     * The details key is left out when no item was selected, since details then stays null.
     */
    private String getMathTaskJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("tid", Pref.getCurrentToyidWithPid(MyApp.s_pid));
            obj.put("ttp", "mathgq");
            obj.put("uid", preModel.getUid());

            JSONObject details = null;
            JSONArray detailsList = new JSONArray();
            for (DetailModel detailModel : selectTask) {
                details = new JSONObject();
                details.put("gid", detailModel.getGid());
                JSONArray otps = new JSONArray();
                otps.put("闯关");
                details.put("otp", otps);
                detailsList.put(details);
            }
            if (details != null) {
                obj.put("details", detailsList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * A reply carrying "eid" shows its "emsg" as a failure. Any other reply, including one that is
     * not valid JSON, is treated as success. No tag is checked here.
     */
    public void onEventMainThread(ParentCreateCourseTaskEvent event) {
        Log.d(TAG, event.mDesc);
        if (!TextUtils.isEmpty(event.mDesc)) {
            try {
                JSONObject json = new JSONObject(event.mDesc);
                if (json.has("eid")) {
                    CToast.showCustomToast(getContext(), "布置失败 " + json.optString("emsg"));
                } else {
                    finishActivity();
                }
            } catch (JSONException e) {
                finishActivity();
            }
        }
    }

    /**
     * Sets a result code per type: text 1, word 2, kp and mathgq 3. The "tasknum" extra is the
     * panel's row count, or the selected item count when no rows were built. The result is set
     * before finish so the caller receives it.
     */
    private void finishActivity() {
        CToast.showCustomToast(getContext(), "布置成功");
        if (getActivity() != null) {
            switch (mListener.getLearnType()) {
                case "text": {
                    getActivity().setResult(1, new Intent().putExtra("tasknum",
                            (selectTaskResult.size() == 0 ? selectTask.size() : selectTaskResult.size())));
                    break;
                }
                case "mathgq":
                case "kp":
                    getActivity().setResult(3, new Intent().putExtra("tasknum",
                            (selectTaskResult.size() == 0 ? selectTask.size() : selectTaskResult.size())));
                    break;
                case "word":
                    getActivity().setResult(2, new Intent().putExtra("tasknum",
                            (selectTaskResult.size() == 0 ? selectTask.size() : selectTaskResult.size())));
                    break;

            }
            getActivity().finish();
        }
    }

    /**
     * Enters step 2: shows the chapter name with a check icon and makes the header clickable so it
     * can collapse back.
     */
    private void setTwoUi(TaskListUnitCourseModel model) {
        step = 2;
        stepTwoTitleLayout.setSelectText("已选择" + model.getName());
        stepTwoTitleLayout.setSelectMoreResource(R.drawable.task_arrow_down);
        stepTwoTitleLayout.setSelectHeadViewResource(R.drawable.selected_title_correct_icon);
        stepTwoTitleLayout.setOnClickListener(this);
    }

    /**
     * Returns to step 1. The summary panel is hidden at once without animation, the unit list is
     * shown and steps two and three are hidden.
     */
    private void resetTwoUi() {
        step = 1;
        taskDetail3.setSelectText("任务详情");
        rlLayout4.setVisibility(View.GONE);
        reset = true;
        recyclerView.setVisibility(View.VISIBLE);
        secondLayout(true);
        thirdLayout(true);

        stepTwoTitleLayout.setSelectText("请选择章节");
        stepTwoTitleLayout.setSelectHeadViewHide();
        stepTwoTitleLayout.setSelectMoreResource(R.drawable.task_arrow_up);
    }


    /**
     * Only text, word and kp get mode tiles; any other type hides the mode area and its caption.
     */
    private void createLearnMode(String type) {
        if ("text".equals(type)) { //课程
            createView(details, detailsImgRes, flIds, ivIds);
        } else if ("word".equals(type)) {
            createView(detailsWord, detailsWordImgRes, flWordIds, ivWordIds);
        } else if ("kp".equals(type)) {
            createView(detailsKp, detailsKpImgRes, flKpIds, ivKpIds);
        } else {
            rlMode.setVisibility(View.GONE);
            tvMultiSelect.setVisibility(View.GONE);
        }
    }

    /**
     * Lays out tiles three per row. For screen width w, lineSpace = (w/3)*0.1 and width = (w −
     * 6·lineSpace)/3, so three tiles with side margins fill a row. At w=1080, lineSpace is 36,
     * width is 288 and height is 236. Tiles 1 and 2 sit right of the previous tile. Index 3 and
     * beyond go below the first tile with a 20 px top margin.
     */
    private void createView(String[] detailsString, int[] detailsImg, int[] flIds, int[] ivIds) {
        rlMode.setVisibility(View.VISIBLE);
        tvMultiSelect.setVisibility(View.VISIBLE);
        int space = Utils.getScreenSize(getContext())[0] / 3;
        int lineSpace = (int) (space * 0.1);
        int width = (Utils.getScreenSize(getContext())[0] - lineSpace * 6) / 3;
        FrameLayout.LayoutParams tvParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvParams.gravity = Gravity.CENTER;
        for (int i = 0; i < detailsString.length; i++) {
            TextView tvMode = new TextView(getContext());
            // The text view takes the matching ivIds id and the frame takes the flIds id, which
            // onClick switches on.
            tvMode.setId(ivIds[i]);
            tvMode.setText(detailsString[i]);
            tvMode.setGravity(Gravity.CENTER);
            Drawable drawable = getResources().getDrawable(detailsImg[i]);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvMode.setCompoundDrawables(null, drawable, null, null);

            FrameLayout flMode = new FrameLayout(getContext());
            flMode.setId(flIds[i]);
            flMode.setOnClickListener(this);
            flMode.setTag("unselect");

            tvParams.gravity = Gravity.CENTER;
            flMode.addView(tvMode, tvParams);
            flMode.setBackgroundResource(R.drawable.task_detail_bg);
            RelativeLayout.LayoutParams flParams = new RelativeLayout.LayoutParams(width, (int) (width * 0.82));
            flParams.leftMargin = lineSpace;
            flParams.rightMargin = lineSpace;
            if (i > 0 && i < 3) { // 第一行第二个 第一行第三个
                flParams.addRule(RelativeLayout.RIGHT_OF, flIds[i - 1]);
            } else if (i >= 3) {  //second line 第二行
                flParams.topMargin = 20;
                flParams.addRule(RelativeLayout.BELOW, flIds[0]);
            }
            // Recorded in creation order for resultLearnUi.
            frameLayoutsList.add(flMode);
            rlMode.addView(flMode, flParams);
        }


    }


    //恢复初始化完全选
    private void resultLearnUi(String type) {
        if (selectTask.size() != 0) {
            for (DetailModel detailModel : selectTask) {
                detailModel.setSelected(false);
            }
        }
        selectTask.clear();
        selectLearnMode.clear();
        if ("text".equals(type)) { //课程
            int position = 0;
            for (FrameLayout flMode : frameLayoutsList) {
                flMode.setTag("unselect");
                flMode.setBackgroundResource(R.drawable.task_detail_bg);
                TextView tvMode = (TextView) flMode.getChildAt(0);
                tvMode.setTextColor(Color.parseColor("#9FA5B8"));
                Drawable drawable = getResources().getDrawable(detailsImgRes[position]);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tvMode.setCompoundDrawables(null, drawable, null, null);
                position++;
            }
        } else if ("word".equals(type)) { //单词
            int position = 0;
            for (FrameLayout flMode : frameLayoutsList) {
                flMode.setTag("unselect");
                flMode.setBackgroundResource(R.drawable.task_detail_bg);
                TextView tvMode = (TextView) flMode.getChildAt(0);
                tvMode.setTextColor(Color.parseColor("#9FA5B8"));
                Drawable drawable = getResources().getDrawable(detailsWordImgRes[position]);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tvMode.setCompoundDrawables(null, drawable, null, null);
                position++;
            }
        } else if ("kp".equals(type)) { //知识点
            int position = 0;
            for (FrameLayout flMode : frameLayoutsList) {
                flMode.setTag("unselect");
                flMode.setBackgroundResource(R.drawable.task_detail_bg);
                TextView tvMode = (TextView) flMode.getChildAt(0);
                tvMode.setTextColor(Color.parseColor("#9FA5B8"));
                Drawable drawable = getResources().getDrawable(detailsKpImgRes[position]);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tvMode.setCompoundDrawables(null, drawable, null, null);
                position++;
            }
        }
        hasSelectNum.setText("已选择任务：0");
    }
}
