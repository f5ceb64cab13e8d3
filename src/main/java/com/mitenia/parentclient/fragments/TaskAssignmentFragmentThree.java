/*
 * Runs the final step of assigning a task to a toy: after refreshUi names a unit, it requests that
 * unit's items over the TCP service, shows them in a three-column grid and lets the parent check
 * items and practice options. The type argument picks the mode: "text", "word" and "kp" pair
 * checked items with checked option cells, while "mathgq" collects level gids in a MathTaskBean.
 * Selection lives in the adapters' model objects, currentOtp and selectedTask. Replies arrive in
 * onEventMainThread handlers filtered by the "fragmenThree" tag, and confirming sends the task as
 * Gson JSON; its reply sets a result and finishes the activity.
 */
package com.mitenia.parentclient.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.adapter.TaskDetailAdapter;
import com.mitenia.parentclient.adapter.TaskKpAdapter;
import com.mitenia.parentclient.adapter.TaskPartAdapter;
import com.mitenia.parentclient.adapter.TaskPassthroughAdapter;
import com.mitenia.parentclient.adapter.TaskSelectedAdapter;
import com.mitenia.parentclient.adapter.TaskWordAdapter;
import com.mitenia.parentclient.adapter.base.XBaseAdapter;
import com.mitenia.parentclient.adapter.base.XViewHolder;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.base.SubscriberFragment;
import com.mitenia.parentclient.entry.DetailModel;
import com.mitenia.parentclient.entry.MathTaskBean;
import com.mitenia.parentclient.entry.PartDetailModel;
import com.mitenia.parentclient.entry.TaskListUnitCourseModel;
import com.mitenia.parentclient.entry.TaskListUnitKp;
import com.mitenia.parentclient.entry.TaskListUnitPart;
import com.mitenia.parentclient.entry.TaskListUnitWord;
import com.mitenia.parentclient.entry.UnitPartDetailSelectedModel;
import com.mitenia.parentclient.util.CToast;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.widget.TaskStepShowView;
import com.mitenia.tcp.ParentCreateCourseTaskEvent;
import com.mitenia.tcp.ParentGetListMathkpEvent;
import com.mitenia.tcp.ParentGetListMathkpgqEvent;
import com.mitenia.tcp.ParentGetListUnitKpEvent;
import com.mitenia.tcp.ParentGetListUnitPartEvent;
import com.mitenia.tcp.ParentGetListUnitWordEvent;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so one onClick method serves the step headers, the bottom
 * bar, the panel's cancel button and both confirm buttons.
 */
public class TaskAssignmentFragmentThree extends SubscriberFragment implements View.OnClickListener{
    /**
     * TAG is passed to createCourseTask, and its value equals the "fragmenThree" literal used for
     * the list requests and for the tag checks in the event handlers.
     */
    private static final String TAG = "fragmenThree";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";
    /**
     * cid comes from the arguments and is used only to build the MathTaskBean for "mathgq".
     */
    private int cid;
    /**
     * Every switch in this class branches on type. A value other than "text", "word", "kp" or
     * "mathgq" matches no case, so no item adapter is built for it.
     */
    private String type;
    /**
     * When false, onViewCreated hides the step-one header.
     */
    private boolean hasModel = true;

    private TaskStepShowView stepOne;
    private TaskStepShowView stepTwo;
    private TaskStepShowView stepThree;

    private TextView title;
    private LinearLayout detail_layout;
    private RecyclerView partRecycleView;
    private RecyclerView detailRecycleView;

    private LinearLayoutManager selectLayoutManager;
    /**
     * Two grid managers are needed because a RecyclerView LayoutManager can be attached to only
     * one RecyclerView. layoutManager serves the item grid and gridLayoutManager serves the option
     * grid.
     */
    private GridLayoutManager layoutManager;
    private GridLayoutManager gridLayoutManager;
    private RecyclerView selectedTaskRec;
    private TextView hasSelectedNum;//已选任务
    private LinearLayout taskBottomLayout;//选中任务显示布局

    private ConstraintLayout selectedTaskLayout;
    private TextView selectTitleTv;//已选任务
    private TextView cancel;//取消
    private TextView selectedConfirm;//确定
    private TextView confirm;
    private OnClickModelItemListener listener;
    /**
     * Each label array runs parallel to the drawable array after it: entry i of details pairs with
     * entry i of detailsImgRes, so the two must keep the same length and order. The labels are
     * also matched literally by the option click listener, by resetDetailAdapter and against the
     * items' otp lists.
     */
    private String[] details = {"精听","跟读","朗读","对话"};
    private int[] detailsImgRes = {R.drawable.jingting_icon,R.drawable.gendu_icon,R.drawable.langdu_icon,R.drawable.duihua_icon};
    private String[] detailsWord = {"学习","练习","改错"};
    private int[] detailsWordImgRes = {R.drawable.learn_icon,R.drawable.practice_icon,R.drawable.update_error};
    private String[] detailsKp = {"学习","练习","改错"};
    private int[] detailsKpImgRes = {R.drawable.learn_icon,R.drawable.practice_icon,R.drawable.update_error};

    /**
     * onViewCreated creates only the list that matches type, so the lists for the other modes stay
     * null.
     */
    private List<PartDetailModel> dataDetail;
    private List<DetailModel> dataPart;
    private List<DetailModel> dataWord;
    private List<DetailModel> dataKp;
    private List<DetailModel> dataMath;

    /**
     * Backs selectAdapter, which lists the item–option pairs in the selected-task panel.
     */
    private List<UnitPartDetailSelectedModel> dataSelect;
    private TaskDetailAdapter detailAdapter;
    private TaskPartAdapter partAdapter;
    private TaskWordAdapter wordAdapter;
    private TaskKpAdapter kpAdapter;
    private TaskSelectedAdapter selectAdapter;

    private int uid;
    /**
     * Holds the option labels enabled since the last refreshUi. getNeedEnableOtp only appends to
     * it and refreshUi clears it.
     */
    private List<String> currentOtp = new ArrayList<>();
    /**
     * Set by refreshUi. createTask and the panel read its uid, mname and name, so those paths need
     * refreshUi to have run first.
     */
    private TaskListUnitCourseModel currentModel;
    private TaskPassthroughAdapter taskPassthroughAdapter;
    /**
     * A count passed in by the caller. Confirm is refused while it is above 10.
     */
    private int runningNum = 0;
    /**
     * The math task under construction. Passthrough clicks add or remove gids on it, and
     * createTask sends it as JSON.
     */
    private MathTaskBean selectedTask;
    public TaskAssignmentFragmentThree() {
        // Required empty public constructor
    }

    /**
     * Packs the four values into the argument bundle under param1 to param4, so onCreate can read
     * them back, also after the system recreates the fragment.
     */
    public static TaskAssignmentFragmentThree newInstance(int cid, String type,boolean hasModel,int runningNum) {
        TaskAssignmentFragmentThree fragment = new TaskAssignmentFragmentThree();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, cid);
        args.putString(ARG_PARAM2, type);
        args.putBoolean(ARG_PARAM3,hasModel);
        args.putInt(ARG_PARAM4,runningNum);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Without arguments the fields keep their defaults: cid and runningNum are 0, type is null and
     * hasModel is true.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            cid = getArguments().getInt(ARG_PARAM1);
            runningNum = getArguments().getInt(ARG_PARAM4);
            type = getArguments().getString(ARG_PARAM2);
            hasModel = getArguments().getBoolean(ARG_PARAM3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_task_assignment_fragment_three, container, false);
        initView(view);
        return view;
    }
    /**
     * Binds the views and registers this fragment as their click listener. stepThree gets no
     * listener, so its header changes only through the setSelect calls made elsewhere in this
     * class.
     */
    private void initView(View view) {
        title = (TextView) view.findViewById(R.id.chat_toy_name);
        detail_layout = (LinearLayout) view.findViewById(R.id.detail_layout);
        partRecycleView = (RecyclerView) view.findViewById(R.id.part_recycleView);
        detailRecycleView = (RecyclerView) view.findViewById(R.id.detail_recycleView);
        selectedTaskRec = (RecyclerView) view.findViewById(R.id.selected_task_recycleview);
        hasSelectedNum = (TextView) view.findViewById(R.id.has_select_num);
        taskBottomLayout = (LinearLayout) view.findViewById(R.id.bottom_task_layout);
        selectedTaskLayout = (ConstraintLayout) view.findViewById(R.id.selected_task_layout);
        selectTitleTv = (TextView) view.findViewById(R.id.selected_task_title_tv);
        cancel = (TextView) view.findViewById(R.id.selected_cancel);
        selectedConfirm = (TextView) view.findViewById(R.id.selected_confirm);
        confirm = (TextView) view.findViewById(R.id.confirm);

        stepOne = (TaskStepShowView) view.findViewById(R.id.step_one_title_layout);
        stepTwo = (TaskStepShowView) view.findViewById(R.id.step_two_title_layout);
        stepThree = (TaskStepShowView) view.findViewById(R.id.step_three_title_layout);

        taskBottomLayout.setOnClickListener(this);
        stepTwo.setOnClickListener(this);
        cancel.setOnClickListener(this);
        stepOne.setOnClickListener(this);
        selectedConfirm.setOnClickListener(this);
        confirm.setOnClickListener(this);
        // "已选择任务：" is six characters long, so a span starting at index 6 colors only the count.
        // With "已选择任务：0" the span covers index 6 to 7, the single digit.
        SpannableString spannableString = new SpannableString("已选择任务：" + 0);
        // Color.parseColor reads "#FFEE0C00" as ARGB with full alpha. That is the same color
        // updateTaskNum gives as "#EE0C00", because a six-digit value is taken as opaque.
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#FFEE0C00"));
        spannableString.setSpan(foregroundColorSpan,6,spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        hasSelectedNum.setText(spannableString);
        // The math-level task is created once per view with cid and the current toy id. Gids are
        // then added or removed as items are toggled. refreshUi creates it again when a new unit
        // is loaded.
        selectedTask = new MathTaskBean(cid,"闯关", Pref.getCurrentToyidWithPid(MyApp.s_pid));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // onViewCreated runs after onCreateView, so every view bound in initView is available
        // here.
        title.setText("布置课文任务");
        dataDetail = new ArrayList<>();
        dataSelect = new ArrayList<>();
        detailAdapter = new TaskDetailAdapter(getContext(), dataDetail);
        selectAdapter = new TaskSelectedAdapter(getContext(),dataSelect);
        layoutManager = new GridLayoutManager(getContext(),3);
        gridLayoutManager = new GridLayoutManager(getContext(),3);
        selectLayoutManager = new LinearLayoutManager(getContext());
        // Option models for the current mode are collected here and handed to detailAdapter after
        // the switch. "mathgq" adds none, so its option grid stays empty, and its layout is hidden
        // as well.
        List<PartDetailModel> detailModels = new ArrayList<>();
        partRecycleView.setLayoutManager(layoutManager);
        switch (type) {
            case "text":
                for (int i = 0; i < details.length; i++) {
                    PartDetailModel model = new PartDetailModel();
                    model.setDesc(details[i]);
                    model.setImgResource(detailsImgRes[i]);
                    detailModels.add(model);
                }
                dataPart = new ArrayList<>();
                partAdapter = new TaskPartAdapter(getContext(),dataPart);
                partRecycleView.setAdapter(partAdapter);
                if (partAdapter != null) {
                    // Tapping a part flips its check, widens currentOtp with that part's options,
                    // enables the matching option cells, recounts the pairs and redraws. The same
                    // steps run on uncheck, so options a part enabled remain enabled after it is
                    // unchecked, until refreshUi resets them.
                    partAdapter.setItemClickListener(new XBaseAdapter.ItemClickListener() {
                        @Override
                        public void onItemClick(@NotNull View v, @NotNull XViewHolder holder) {
                            // getLayoutPosition gives the row's position as currently laid out,
                            // which getData uses as an index into the adapter's data list.
                            int pos = holder.getLayoutPosition();
                            DetailModel data = partAdapter.getData(pos);
                            if (data.isCheck()){
                                data.setCheck(false);
                            }else {
                                data.setCheck(true);
                            }
                            // getNeedEnableOtp returns the currentOtp field itself after appending
                            // to it, so resetDetailItemEnable receives the whole accumulated set,
                            // not just this part's options.
                            resetDetailItemEnable(getNeedEnableOtp(data,currentOtp),detailAdapter);
                            updateTaskNum();
                            partAdapter.notifyDataSetChanged();
                        }
                    });

                }
                break;
            case "word":
                for (int i = 0; i < detailsWord.length; i++) {
                    PartDetailModel model = new PartDetailModel();
                    model.setDesc(detailsWord[i]);
                    model.setImgResource(detailsWordImgRes[i]);
                    detailModels.add(model);
                }
                dataWord = new ArrayList<>();
                wordAdapter = new TaskWordAdapter(getContext(),dataWord);
                partRecycleView.setAdapter(wordAdapter);
                if(wordAdapter != null){
                    // Uses the same toggle, enable and recount steps as the part grid, applied to
                    // word groups.
                    wordAdapter.setItemClickListener(new XBaseAdapter.ItemClickListener() {
                        @Override
                        public void onItemClick(@NotNull View v, @NotNull XViewHolder holder) {
                            int pos = holder.getLayoutPosition();
                            DetailModel data = wordAdapter.getData(pos);
                            if (data.isCheck()){
                                data.setCheck(false);
                            }else {
                                data.setCheck(true);
                            }
                            resetDetailItemEnable(getNeedEnableOtp(data,currentOtp),detailAdapter);
                            updateTaskNum();
                            wordAdapter.notifyDataSetChanged();
                        }
                    });
                }
                break;
            case "kp":
                for (int i = 0; i < detailsKp.length; i++) {
                    PartDetailModel model = new PartDetailModel();
                    model.setDesc(detailsKp[i]);
                    model.setImgResource(detailsKpImgRes[i]);
                    detailModels.add(model);
                }
                dataKp = new ArrayList<>();
                kpAdapter = new TaskKpAdapter(getContext(),dataKp);
                partRecycleView.setAdapter(kpAdapter);
                if (kpAdapter != null) {
                    // Uses the same toggle, enable and recount steps as the part grid, applied to
                    // knowledge points.
                    kpAdapter.setItemClickListener(new XBaseAdapter.ItemClickListener() {
                        @Override
                        public void onItemClick(@NotNull View v, @NotNull XViewHolder holder) {
                            int pos = holder.getLayoutPosition();
                            DetailModel data = kpAdapter.getData(pos);
                            if (data.isCheck()){
                                data.setCheck(false);
                            }else {
                                data.setCheck(true);
                            }
                            resetDetailItemEnable(getNeedEnableOtp(data,currentOtp),detailAdapter);
                            updateTaskNum();
                            kpAdapter.notifyDataSetChanged();
                        }
                    });
                }
                break;
            case "mathgq":
                // Levels need no option grid, so the whole detail layout is hidden.
                detail_layout.setVisibility(View.GONE);
                dataMath = new ArrayList<>();
                taskPassthroughAdapter = new TaskPassthroughAdapter(getContext(),dataMath);
                partRecycleView.setAdapter(taskPassthroughAdapter);
                if (taskPassthroughAdapter != null) {
                    // The passthrough adapter reports clicks through a plain OnClickListener, with
                    // the row position stored as the view's tag, instead of through the
                    // XBaseAdapter item callback.
                    taskPassthroughAdapter.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int pos = (int) v.getTag();
                            DetailModel data = taskPassthroughAdapter.getData(pos);
                            // After the flip, a selected level adds its gid and a deselected level
                            // removes it, which keeps selectedTask in step with what is shown.
                            // Tapping the same level twice first adds its gid and then removes it.
                            data.setSelected(!data.isSelected());
                            if (data.isSelected()) {
                                selectedTask.addGid(data.getGid());
                            } else {
                                selectedTask.removeGid(data.getGid());
                            }
                            taskPassthroughAdapter.notifyDataSetChanged();
                        }
                    });
                }
                break;
        }
        // The option models are handed over after the switch, so every mode shares one setup path
        // for the option grid.
        detailAdapter.setData(detailModels);
        // Tapping an option toggles its check and swaps its icon between the normal drawable and
        // the selected drawable, chosen by its label. A label outside the seven cases keeps its
        // icon. The pair count is then recomputed.
        detailAdapter.setItemClickListener(new XBaseAdapter.ItemClickListener() {
            @Override
            public void onItemClick(@NotNull View v, @NotNull XViewHolder holder) {
                int pos = holder.getLayoutPosition();
                PartDetailModel partDetailModel = detailAdapter.getData(pos);
                if (partDetailModel.isCheck()){
                    partDetailModel.setCheck(false);
                    // These normal drawables must match the label arrays and resetDetailAdapter,
                    // or an option unchecked by a tap would show a different icon from one reset
                    // by a new unit.
                    switch (partDetailModel.getDesc()) {
                        case "精听":
                            partDetailModel.setImgResource(R.drawable.jingting_icon);
                            break;
                        case "跟读":
                            partDetailModel.setImgResource(R.drawable.gendu_icon);
                            break;
                        case "朗读":
                            partDetailModel.setImgResource(R.drawable.langdu_icon);
                            break;
                        case "对话":
                            partDetailModel.setImgResource(R.drawable.duihua_icon);
                            break;
                        case "学习":
                            partDetailModel.setImgResource(R.drawable.learn_icon);
                            break;
                        case "练习":
                            partDetailModel.setImgResource(R.drawable.practice_icon);
                            break;
                        case "改错":
                            partDetailModel.setImgResource(R.drawable.update_error);
                            break;
                    }
                }else {
                    partDetailModel.setCheck(true);
                    switch (partDetailModel.getDesc()) {
                        case "精听":
                            partDetailModel.setImgResource(R.drawable.jingting_select);
                            break;
                        case "跟读":
                            partDetailModel.setImgResource(R.drawable.gendu_selected);
                            break;
                        case "朗读":
                            partDetailModel.setImgResource(R.drawable.duihau_icon_select);
                            break;
                        case "对话":
                            partDetailModel.setImgResource(R.drawable.duihua_icon_select);
                            break;
                        case "学习":
                            partDetailModel.setImgResource(R.drawable.learn_icon_icon);
                            break;
                        case "练习":
                            partDetailModel.setImgResource(R.drawable.practice_select);
                            break;
                        case "改错":
                            partDetailModel.setImgResource(R.drawable.update_error_select);
                            break;
                    }
                }
                updateTaskNum();
                detailAdapter.notifyDataSetChanged();
            }
        });

        if (!hasModel){
            stepOne.setVisibility(View.GONE);
        }
        // The selected-task list uses a linear layout manager, one pair per row.
        detailRecycleView.setAdapter(detailAdapter);
        detailRecycleView.setLayoutManager(gridLayoutManager);
        selectedTaskRec.setLayoutManager(selectLayoutManager);
        selectedTaskRec.setAdapter(selectAdapter);
    }

    /**
     * 更新任务计数
     */
    private void updateTaskNum() {
        // The count is the number of item–option pairs in which the item is checked, the option is
        // checked and the item's otp list contains the option's label. "mathgq" matches no case,
        // so its count stays 0.
        String tmp;
        int selectedTaskNum = 0;
        switch (type) {
            case "text":
                selectedTaskNum = getSlectedTaskNumWithPart();
                break;
            case "word":
                selectedTaskNum = getSlectedTaskNumWithWord();
                break;
            case "kp":
                selectedTaskNum = getSlectedTaskNumWithKp();
                break;
        }
        tmp = "已选择任务：" + selectedTaskNum;
        SpannableString spannableString = new SpannableString(tmp);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#EE0C00"));
        spannableString.setSpan(foregroundColorSpan,6,spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        hasSelectedNum.setText(spannableString);
    }

    //根据选择的情况重置另外选项里的可选项
    private void resetDetailItemEnable(List<String> otps, TaskDetailAdapter adapter) {
        // For each label in otps, enables the first option model whose desc matches. Options not
        // named keep their current flag, so this call only turns options on. For example, otps
        // [精听, 朗读] enables those two cells and leaves 跟读 and 对话 as they were.
        List<PartDetailModel> models = adapter.getmData();
        if (otps != null && otps.size() > 0) {
            for (int i = 0; i < otps.size(); i++) {
                for (int j = 0; j < models.size(); j++) {
                    String des = models.get(j).getDesc();
                    if (otps.get(i).equals(des)) {
                        models.get(j).setEnable(true);
                        break;
                    }
                }
            }
        }
        // The adapter is redrawn even when otps is null or empty.
        adapter.notifyDataSetChanged();
    }

    /**
     * Dispatches by view id. The bottom bar and the panel's cancel button share one branch that
     * opens or closes the selected-task panel. The step headers forward to listener, and both
     * confirm buttons pass the runningNum check before createTask.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //切换更多item布局显示
            case R.id.bottom_task_layout:
            case R.id.selected_cancel:
                // Closing the panel returns the step-three header to its plain "任务详情" text with
                // the up arrow.
                if (selectedTaskLayout.getVisibility() == View.VISIBLE) {
                    selectedTaskLayout.setVisibility(View.GONE);
                    stepThree.setSelectText("任务详情");
                    stepThree.setSelectMoreResource(R.drawable.task_arrow_up);
                    stepThree.setSelectHeadViewHide();
                }else {
                    // For "mathgq" this returns an empty list.
                    List<UnitPartDetailSelectedModel> selectedList = getDataSelectTaskShowList();
                    // The panel title uses the size of the list it shows. For "text", "word" and
                    // "kp" that size equals the count from updateTaskNum, because both walk the
                    // same item–option pairs.
                    String msg = "已选择任务：" + selectedList.size();
                    SpannableString spannableString = new SpannableString(msg);
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#C20000"));
                    spannableString.setSpan(foregroundColorSpan,6,spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    selectTitleTv.setText(spannableString);
                    //展示已选择任务的页面，并更新数据
                    selectedTaskLayout.setVisibility(View.VISIBLE);
                    // The list is rebuilt from the adapters each time the panel opens, so it shows
                    // the checks as they are at that moment.
                    selectAdapter.setData(selectedList);
                    stepThree.setSelectText(getSelectParts());
                    stepThree.setSelectHeadViewResource(R.drawable.selected_title_correct_icon);
                    stepThree.setSelectMoreResource(R.drawable.task_arrow_down);
                }
                break;
            case R.id.step_one_title_layout:
                if(listener != null)
                    listener.onClickStepView(1);
                break;
            case R.id.step_two_title_layout:
                if(listener != null)
                    listener.onClickStepView(2);
                break;
            case R.id.selected_confirm:
            case R.id.confirm:
                // Values above 10 are refused with a toast. A value of 10 still goes on to
                // createTask.
                if(runningNum>10){
                    CToast.showCustomToast(getContext(),"任务过多，请让小主人完成当前任务后在布置");
                    return;
                }
                createTask();
                break;

        }
    }
    /**
     * Chooses the pair builder for the current mode and passes it currentModel, which supplies the
     * model and unit names shown in each row.
     */
    private List<UnitPartDetailSelectedModel> getDataSelectTaskShowList() {
        List<UnitPartDetailSelectedModel> selectedTaskList = new ArrayList<>();
        switch (type) {
            case "text":
                selectedTaskList =
                        getSelectedDetailTaskWithPart(currentModel, detailAdapter, partAdapter);
                break;
            case "word":
                selectedTaskList =
                        getSelectedDetailTaskWithWord(currentModel,detailAdapter,wordAdapter);
                break;
            case "kp":
                selectedTaskList = getSelectedDetailTaskWithKp(currentModel,detailAdapter,kpAdapter);
                break;
        }
        return selectedTaskList;
    }

    private void createTask() {

        // Each branch builds the request from the checked state only, serializes it with Gson and
        // sends it with TAG. A null build means no usable pair was checked, and "请选择任务" is shown
        // instead.
        switch (type) {
            case "text":
                // currentModel.getUid() is read before the null check, so currentModel must
                // already have been set by refreshUi.
                TaskListUnitPart taskListUnitPart = getCheckTaskWithPart(type, currentModel.getUid(), detailAdapter, partAdapter);
                if (taskListUnitPart != null) {
                    Gson gson = new Gson();
                    MyApp.getTcpService().createCourseTask(gson.toJson(taskListUnitPart), TAG);
                }else {
                    CToast.showCustomToast(getContext(),"请选择任务");
                }
                break;
            case "word":
                TaskListUnitWord taskListUnitWord = getCheckTaskWithWord(type, currentModel.getUid(), detailAdapter, wordAdapter);
                if (taskListUnitWord != null) {
                    Gson gson = new Gson();
                    MyApp.getTcpService().createCourseTask(gson.toJson(taskListUnitWord), TAG);
                }else {
                    CToast.showCustomToast(getContext(),"请选择任务");
                }
                break;
            case "kp":
                TaskListUnitKp taskListUnitKp = getCheckTaskWithKp(type, currentModel.getUid(), detailAdapter, kpAdapter);
                if (taskListUnitKp != null) {
                    Gson gson = new Gson();
                    MyApp.getTcpService().createCourseTask(gson.toJson(taskListUnitKp), TAG);
                } else {
                    CToast.showCustomToast(getContext(), "请选择任务");
                }
                break;
            case "mathgq":
                // The math task is sent only when at least one level is selected.
                if (!selectedTask.isEmpty()) {
                    MyApp.getTcpService().createCourseTask(new Gson().toJson(selectedTask), TAG);
                } else {
                    CToast.showCustomToast(getContext(), "请选择任务");
                }
                break;
        }
    }

    // 刷新View，从TaskListUnit
    public void refreshUi(TaskListUnitCourseModel model) {
        // Here the detail options are reset and the unit data is requested. The matching
        // onEventMainThread handler fills the list when the reply arrives. currentOtp is
        // cleared, so options enabled for the previous unit do not stay in it.
        currentModel = model;
        currentOtp.clear();
        // Steps one and two are marked done and show the model and unit names with each ';'
        // replaced by a space. A name "A;B" is shown as "A B".
        stepOne.setSelectHeadViewResource(R.drawable.selected_title_correct_icon);
        stepOne.setSelectText(model.getMname().replace(";"," "));
        stepOne.setSelectMoreResource(R.drawable.task_arrow_down);

        stepTwo.setSelectHeadViewResource(R.drawable.selected_title_correct_icon);
        stepTwo.setSelectText(model.getName().replace(";"," "));
        stepTwo.setSelectMoreResource(R.drawable.task_arrow_down);
        //重置detail
        resetDetailAdapter();

        stepThree.setSelectText("任务详情");
        stepThree.setSelectMoreResource(R.drawable.task_arrow_up);
        // Only the request for the current mode is sent. Its reply is handled by the
        // onEventMainThread overload for that event type.
        switch (type) {
            case "text":
                MyApp.getTcpService().getListUnitPart(model.getUid(), Pref.getCurrentToyidWithPid(MyApp.s_pid), "fragmenThree");
                break;
            case "word":
                MyApp.getTcpService().getListUnitWord(model.getUid(),Pref.getCurrentToyidWithPid(MyApp.s_pid),"fragmenThree");
                break;
            case "kp":
                MyApp.getTcpService().getListUnitKp(model.getUid(),Pref.getCurrentToyidWithPid(MyApp.s_pid),"fragmenThree");
                break;
            case "mathgq":
                // A new MathTaskBean drops any gids picked for the previous unit before the new
                // levels load.
                selectedTask = new MathTaskBean(cid,"闯关", Pref.getCurrentToyidWithPid(MyApp.s_pid));
                // This requests the unit's knowledge points. The levels themselves are fetched
                // later, one request per point, in the ParentGetListMathkpEvent handler.
                MyApp.getTcpService().getListMathkp(model.getUid(), Pref.getCurrentToyidWithPid(MyApp.s_pid), "fragmenThree");
                break;
        }
    }

    /**
     * Fills the part grid from the reply's details list. A null list leaves the previous items in
     * place. It uses partAdapter, which exists only when the fragment was built with type "text".
     */
    public void onEventMainThread(ParentGetListUnitPartEvent event) {
        Log.d("fragmenThree", event.mDesc);
        if (TextUtils.isEmpty(event.mDesc)) {return;}
        // Replies that carry any other tag are ignored, so list requests made under other tags do
        // not touch this grid.
        if (event.mTag.equals("fragmenThree")) {
            Gson gson = new Gson();
            TaskListUnitPart taskListUnitPart = gson.fromJson(event.mDesc, TaskListUnitPart.class);
            if (taskListUnitPart.getDetails() != null) {
                partAdapter.setData(taskListUnitPart.getDetails());
            }
        }
    }

    /**
     * Fills the word grid from the reply's details. It uses wordAdapter, which exists only when
     * type is "word", and a null details list leaves the grid unchanged.
     */
    public void onEventMainThread(ParentGetListUnitWordEvent event) {
        Log.d("fragmenThree", event.mDesc);
        if (TextUtils.isEmpty(event.mDesc)) {return;}
        if (event.mTag.equals("fragmenThree")) {
            Gson gson = new Gson();
            TaskListUnitWord taskListUnitWord = gson.fromJson(event.mDesc, TaskListUnitWord.class);
            if (taskListUnitWord.getDetails() != null) {
                wordAdapter.setData(taskListUnitWord.getDetails());
            }
        }
    }

    /**
     * Fills the knowledge-point grid from the reply's details. It uses kpAdapter, which exists
     * only when type is "kp", and a null details list leaves the grid unchanged.
     */
    public void onEventMainThread(ParentGetListUnitKpEvent event) {
        Log.d("fragmenThree", event.mDesc);
        if (TextUtils.isEmpty(event.mDesc)) {return;}
        if (event.mTag.equals("fragmenThree")) {
            Gson gson = new Gson();
            TaskListUnitKp taskListUnitKp = gson.fromJson(event.mDesc, TaskListUnitKp.class);
            if (taskListUnitKp.getDetails() != null) {
                kpAdapter.setData(taskListUnitKp.getDetails());
            }
        }
    }
    //获取数学任务与之有关的数学考点，并依次获取考点下的数学关卡任务
    public void onEventMainThread(ParentGetListMathkpEvent event) {
        // Reads the "kpids" array and "uid" from the reply and sends one level request for each
        // kpid. A reply with two kpids leads to two getListMathkpgq calls and, later, two
        // ParentGetListMathkpgqEvent replies that are added to the same dataMath list.
        Log.d("fragmenThree", event.mDesc);
        if (TextUtils.isEmpty(event.mDesc)) {return;}
        if (event.mTag.equals("fragmenThree")) {
            try {
                JSONObject jsonObject = new JSONObject(event.mDesc);
                JSONArray kpids = jsonObject.getJSONArray("kpids");
                // The uid for the level requests comes from this reply, not from currentModel.
                // This local variable hides the uid field.
                int uid = jsonObject.getInt("uid");

                // One level request is sent per knowledge point. Each reply below is appended to
                // the levels collected for this unit, so all replies stay shown.
                dataMath = new ArrayList<>();
                for (int i = 0; i < kpids.length(); i++) {
                    String s = kpids.getString(i);
                    MyApp.getTcpService().getListMathkpgq(uid, s, "fragmenThree");
                }

            } catch (JSONException e) {
                // A malformed reply is logged. If it fails part-way through the loop, the requests
                // already sent still stand.
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends each level reply to dataMath and gives the adapter a new copy, so the adapter's list
     * and dataMath stay separate list objects.
     */
    public void onEventMainThread(ParentGetListMathkpgqEvent event) {
        Log.d("fragmenThree", event.mDesc);
        if (TextUtils.isEmpty(event.mDesc)) {return;}
        if (event.mTag.equals("fragmenThree")) {
            try {
                Gson gson = new Gson();
                // Level replies have the same shape as a part list, so TaskListUnitPart is used to
                // parse them.
                TaskListUnitPart taskListUnitPart = gson.fromJson(event.mDesc, TaskListUnitPart.class);
                if (taskListUnitPart != null) {
                    dataMath.addAll(taskListUnitPart.getDetails());
                    taskPassthroughAdapter.setData(new ArrayList<>(dataMath));
                }
            } catch (Exception e) {
                // Any exception is logged and the reply skipped. This includes a reply whose
                // details are null, which fails inside addAll.
                e.printStackTrace();
            }
        }
    }

    /**
     * Every non-empty reply ends the screen: whether or not the success toast was shown, the host
     * activity gets a result and is finished.
     */
    public void onEventMainThread(ParentCreateCourseTaskEvent event) {
        Log.d("fragmenThree", event.mDesc);
        if (TextUtils.isEmpty(event.mDesc)) {return;}
        //  布置完成，关闭页面; a reply with an "eid" is a failed request and shows no 布置成功.
        if (!event.mDesc.contains("\"eid\"")) {
            CToast.showCustomToast(getContext(), "布置成功");
        }
        // When the fragment is no longer attached to an activity, no result is set and nothing is
        // finished.
        if (getActivity() != null) {
            // The result code tells the mode: 1 for text, 2 for word, 3 for kp. "tasknum" carries
            // the pair count recomputed from the adapters, which are still checked. "mathgq" sets
            // no result before the activity finishes.
            switch (type) {
                case "text":
                    getActivity().setResult(1, new Intent().putExtra("tasknum", getSlectedTaskNumWithPart()));
                    break;
                case "word":
                    getActivity().setResult(2,new Intent().putExtra("tasknum",getSlectedTaskNumWithWord()));
                    break;
                case "kp":
                    getActivity().setResult(3,new Intent().putExtra("tasknum",getSlectedTaskNumWithKp()));
            }
            getActivity().finish();
        }
    }

    public TaskAssignmentFragmentThree.OnClickModelItemListener getListener() {
        return listener;
    }

    /**
     * The listener receives the step-one and step-two header clicks. While none is set, those
     * clicks do nothing.
     */
    public void setListener(TaskAssignmentFragmentThree.OnClickModelItemListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the host, which receives 1 or 2 to go back to that step when its header is
     * tapped.
     */
    public interface OnClickModelItemListener{
        public void onClickStepView(int i);//1代表第一步，2代表第二步
    }

    /**
     *          任务创建课文相关数据获取逻辑
     */
    //获取step显示计划
    private String getSelectParts() {
        // Builds the step-three header text: "已选择 " followed by the labels of the checked items
        // joined with "、". The separator goes before every item after the first, so three checked
        // items X, Y and Z give "已选择 X、Y、Z".
        List<DetailModel> detailModels;
        StringBuilder part = new StringBuilder();
        part.append("已选择 ");
        switch (type) {
            case "text":
                detailModels = partAdapter.getmData();
                int count = 0;
                for (int i = 0; i < detailModels.size(); i++) {
                    if (detailModels.get(i).isCheck()) {
                        count++;
                        if (count > 1) {
                            part.append("、");
                        }
                        // Text mode shows each checked part through partAdapter.formatPart.
                        part.append(partAdapter.formatPart(detailModels.get(i).getPart()));
                    }
                }
                break;
            case "word":
                detailModels = wordAdapter.getmData();
                int index = 0;
                for (int i = 0; i < detailModels.size(); i++) {
                    if (detailModels.get(i).isCheck()) {
                        index++;
                        if (index > 1) {
                            part.append("、");
                        }
                        // Word mode shows each checked group through formatWord applied to its
                        // word type.
                        part.append(wordAdapter.formatWord(detailModels.get(i).getWtype()));
                    }
                }
                break;
            case "kp":
                detailModels = kpAdapter.getmData();
                int j = 0;
                for (int i = 0; i < detailModels.size(); i++) {
                    if (detailModels.get(i).isCheck()) {
                        j++;
                        if (j > 1) {
                            part.append("、");
                        }
                        // Kp mode passes the list position i to formatKp, not the item's kp value.
                        part.append(kpAdapter.formatKp(i));
                    }
                }
                break;
        }

        // For "mathgq", or when nothing is checked, the result is just "已选择 ".
        return part.toString();
    }


    /**
     * The checked options that the item's own otp list supports, in the order they were checked.
     */
    private static List<String> supportedOtps(List<String> checkedOtps, DetailModel item) {
        // Keeps the entries of checkedOtps that occur in the item's otp list, in the order of
        // checkedOtps. Checked [学习, 改错] against an item otp of [改错, 练习] gives [改错].
        List<String> supported = new ArrayList<>();
        for (String otp : checkedOtps) {
            if (item.getOtp().contains(otp)) {
                supported.add(otp);
            }
        }
        return supported;
    }

    /**
     * Builds the "text" request. The checked option labels, taken in option-grid order, are
     * matched against each checked part, and only parts left with at least one supported option
     * become details. With 精听 and 朗读 checked, part P1 supporting [精听, 跟读] and part P2 supporting
     * [跟读], the result has one detail: P1 with [精听].
     */
    private TaskListUnitPart getCheckTaskWithPart(String type, int uid, TaskDetailAdapter adapter, TaskPartAdapter adapter1) {
        TaskListUnitPart taskListUnitPart = new TaskListUnitPart();
        List<String> otps = new ArrayList<>();
        List<PartDetailModel> optAdapterDatas = adapter.getmData();
        List<DetailModel> partAdatperDatas = adapter1.getmData();
        List<DetailModel> details = new ArrayList<>();
        for (int i = 0; i < optAdapterDatas.size(); i++) {
            if (adapter.getData(i).isCheck()) {
                otps.add(adapter.getData(i).getDesc());
            }
        }
        // If no option is checked, null is returned and the caller shows the "please select"
        // toast. Checked parts with no option are not enough. The reverse case, options checked
        // with zero parts, also returns null.
        if (otps.size() != 0) {
            for (int i = 0; i < partAdatperDatas.size(); i++) {
                if (adapter1.getData(i).isCheck()) {
                    List<String> partOtps = supportedOtps(otps, adapter1.getData(i));
                    if (partOtps.size() == 0) {
                        continue;
                    }
                    DetailModel d = new DetailModel();
                    d.setPart(adapter1.getData(i).getPart());
                    // Each detail gets only the checked options that the part's own otp list
                    // supports, matching the pairs counted by getSlectedTaskNumWithPart.
                    d.setOtp(partOtps);
                    details.add(d);
                }
            }
            if (details.size() == 0) {
                return null;
            }
            taskListUnitPart.setDetails(details);
            // The current toy id, the unit uid from the caller and the type string complete the
            // request.
            taskListUnitPart.setTid(Pref.getCurrentToyidWithPid(MyApp.s_pid));
            taskListUnitPart.setUid(uid);
            taskListUnitPart.setTtp(type);
            return taskListUnitPart;
        }
        return null;
    }

    /**
     * Builds the "word" request in the same way as the text request, but each detail carries the
     * checked group's word type instead of a part.
     */
    private TaskListUnitWord getCheckTaskWithWord(String type,int uid,TaskDetailAdapter adapter,TaskWordAdapter adapter1){
        TaskListUnitWord taskListUnitWord = new TaskListUnitWord();
        List<String> otps = new ArrayList<>();
        List<PartDetailModel> optAdapterDatas = adapter.getmData();
        List<DetailModel> wordAdatperDatas = adapter1.getmData();
        List<DetailModel> details = new ArrayList<>();
        for (int i = 0; i < optAdapterDatas.size(); i++) {
            if (adapter.getData(i).isCheck()) {
                otps.add(adapter.getData(i).getDesc());
            }
        }
        if(otps.size() != 0){
            for (int i = 0; i < wordAdatperDatas.size(); i++) {
                if (adapter1.getData(i).isCheck()) {
                    List<String> wordOtps = supportedOtps(otps, adapter1.getData(i));
                    if (wordOtps.size() == 0) {
                        continue;
                    }
                    DetailModel d = new DetailModel();
                    d.setWtype(adapter1.getData(i).getWtype());
                    d.setOtp(wordOtps);
                    details.add(d);
                }
            }
            if (details.size() == 0) {
                return null;
            }
            taskListUnitWord.setDetails(details);
            taskListUnitWord.setTid(Pref.getCurrentToyidWithPid(MyApp.s_pid));
            taskListUnitWord.setUid(uid);
            taskListUnitWord.setTtp(type);
            return taskListUnitWord;
        }
        return null;
    }
    /**
     * Builds the "kp" request in the same way as the text request, but each detail carries the
     * checked item's kp value.
     */
    private TaskListUnitKp getCheckTaskWithKp(String type,int uid,TaskDetailAdapter adapter,TaskKpAdapter kpAdapter){
        TaskListUnitKp taskListUnitKp = new TaskListUnitKp();
        List<String> otps = new ArrayList<>();
        List<PartDetailModel> optAdapterDatas = adapter.getmData();
        List<DetailModel> kpAdatperDatas = kpAdapter.getmData();
        List<DetailModel> details = new ArrayList<>();
        for (int i = 0; i < optAdapterDatas.size(); i++) {
            if (adapter.getData(i).isCheck()) {
                otps.add(adapter.getData(i).getDesc());
            }
        }
        if(otps.size() != 0){
            for (int i = 0; i < kpAdatperDatas.size(); i++) {
                if (kpAdapter.getData(i).isCheck()) {
                    List<String> kpOtps = supportedOtps(otps, kpAdapter.getData(i));
                    if (kpOtps.size() == 0) {
                        continue;
                    }
                    DetailModel d = new DetailModel();
                    d.setKp(kpAdapter.getData(i).getKp());
                    d.setOtp(kpOtps);
                    details.add(d);
                }
            }
            if (details.size() == 0) {
                return null;
            }
            taskListUnitKp.setDetails(details);
            taskListUnitKp.setTid(Pref.getCurrentToyidWithPid(MyApp.s_pid));
            taskListUnitKp.setUid(uid);
            taskListUnitKp.setTtp(type);
            return taskListUnitKp;
        }
        return null;
    }

    /**
     * Lists one row for each checked part and each checked option that the part supports, ordered
     * by part and then by option. These are the same pairs that getSlectedTaskNumWithPart counts.
     */
    private List<UnitPartDetailSelectedModel> getSelectedDetailTaskWithPart(TaskListUnitCourseModel model, TaskDetailAdapter adapter, TaskPartAdapter adapter1){
        List<PartDetailModel> optAdapterDatas = adapter.getmData();
        List<DetailModel> partAdatperDatas = adapter1.getmData();
        List<UnitPartDetailSelectedModel> selectedModels = new ArrayList<>();
        for (int i = 0; i < partAdatperDatas.size(); i++) {
            if (partAdatperDatas.get(i).isCheck()) {//取到选中的part,查询optAdapter选中项
                List<String> otps = partAdatperDatas.get(i).getOtp();
                for (int j = 0; j < optAdapterDatas.size(); j++) {
                    if (optAdapterDatas.get(j).isCheck()) {
                        if (otps.contains(optAdapterDatas.get(j).getDesc())) {
                            UnitPartDetailSelectedModel selectedModel = new UnitPartDetailSelectedModel();
                            // The model name is set only when mname is not empty. Both it and the
                            // unit take the text before the first ';', so "A;B" becomes "A".
                            if (!TextUtils.isEmpty(model.getMname())){selectedModel.setModel(model.getMname().split(";")[0]);}
                            selectedModel.setOpt(optAdapterDatas.get(j).getDesc());
                            selectedModel.setPart(partAdatperDatas.get(i).getPart());
                            // getName is split without an empty check, so currentModel must carry
                            // a name.
                            selectedModel.setUnit(model.getName().split(";")[0]);
                            selectedModels.add(selectedModel);
                        }
                    }
                }
            }
        }
        return selectedModels;
    }
    /**
     * Builds the word rows in the same way. The part column shows the word type formatted by
     * formatWord.
     */
    private List<UnitPartDetailSelectedModel> getSelectedDetailTaskWithWord(TaskListUnitCourseModel model,TaskDetailAdapter adapter1,TaskWordAdapter wordAdapter){
        List<PartDetailModel> optAdapterDatas = adapter1.getmData();//底部选项
        List<DetailModel> wordAdatperDatas = wordAdapter.getmData();
        List<UnitPartDetailSelectedModel> selectedModels = new ArrayList<>();
        for (int i = 0; i < wordAdatperDatas.size(); i++) {
            if (wordAdatperDatas.get(i).isCheck()) {//取到选中的selectedPosition,查询optAdapter选中项
                List<String> otps = wordAdatperDatas.get(i).getOtp();
                for (int j = 0; j < optAdapterDatas.size(); j++) {
                    if (optAdapterDatas.get(j).isCheck()) {
                        if (otps.contains(optAdapterDatas.get(j).getDesc())) {
                            UnitPartDetailSelectedModel selectedModel = new UnitPartDetailSelectedModel();
                            if (!TextUtils.isEmpty(model.getMname())){selectedModel.setModel(model.getMname().split(";")[0]);}
                            selectedModel.setOpt(optAdapterDatas.get(j).getDesc());
                            selectedModel.setPart(wordAdapter.formatWord(wordAdatperDatas.get(i).getWtype()));
                            selectedModel.setUnit(model.getName().split(";")[0]);
                            selectedModels.add(selectedModel);
                        }
                    }
                }
            }
        }
        return selectedModels;
    }
    /**
     * Builds the knowledge-point rows in the same way. The part column holds the item's raw kp
     * value.
     */
    private List<UnitPartDetailSelectedModel> getSelectedDetailTaskWithKp(TaskListUnitCourseModel model,TaskDetailAdapter adapter1,TaskKpAdapter kpAdapter){
        List<PartDetailModel> optAdapterDatas = adapter1.getmData();//底部选项
        List<DetailModel> kpAdatperDatas = kpAdapter.getmData();
        List<UnitPartDetailSelectedModel> selectedModels = new ArrayList<>();
        for (int i = 0; i < kpAdatperDatas.size(); i++) {
            if (kpAdatperDatas.get(i).isCheck()) {//取到选中的selectedPosition,查询optAdapter选中项
                List<String> otps = kpAdatperDatas.get(i).getOtp();
                for (int j = 0; j < optAdapterDatas.size(); j++) {
                    if (optAdapterDatas.get(j).isCheck()) {
                        if (otps.contains(optAdapterDatas.get(j).getDesc())) {
                            UnitPartDetailSelectedModel selectedModel = new UnitPartDetailSelectedModel();
                            if (!TextUtils.isEmpty(model.getMname())){selectedModel.setModel(model.getMname().split(";")[0]);}
                            selectedModel.setOpt(optAdapterDatas.get(j).getDesc());
                            selectedModel.setPart(kpAdatperDatas.get(i).getKp());
                            selectedModel.setUnit(model.getName().split(";")[0]);
                            selectedModels.add(selectedModel);
                        }
                    }
                }
            }
        }
        return selectedModels;
    }
    //获取已经选中的任务代表的task数量
    private int getSlectedTaskNumWithPart(){
        // Counts the pairs of checked part and checked option that the part supports. With P1 otp
        // [精听, 跟读] and P2 otp [朗读], both checked, and options 精听 and 朗读 checked, P1 gives 1 and P2
        // gives 1, for a total of 2.
        int num = 0;
        List<PartDetailModel> optAdapterDatas = detailAdapter.getmData();
        List<DetailModel> partAdapterDatas = partAdapter.getmData();
        for (int i = 0; i < partAdapterDatas.size(); i++) {
            if (partAdapterDatas.get(i).isCheck()) {
                List<String> otps = partAdapterDatas.get(i).getOtp();
                for (int j = 0; j < optAdapterDatas.size(); j++) {
                    if (optAdapterDatas.get(j).isCheck()) {
                        if (otps.contains(optAdapterDatas.get(j).getDesc())) {
                            num++;
                        }
                    }
                }
            }
        }
        return num;
    }

    /**
     * Counts pairs in the same way for checked word groups against checked options.
     */
    private int getSlectedTaskNumWithWord(){
        int num = 0;
        List<PartDetailModel> optAdapterDatas = detailAdapter.getmData();
        List<DetailModel> wordAdatperDatas = wordAdapter.getmData();
        for (int i = 0; i < wordAdatperDatas.size(); i++) {
            if (wordAdatperDatas.get(i).isCheck()) {
                List<String> otps = wordAdatperDatas.get(i).getOtp();
                for (int j = 0; j < optAdapterDatas.size(); j++) {
                    if (optAdapterDatas.get(j).isCheck()) {
                        if (otps.contains(optAdapterDatas.get(j).getDesc())) {
                            num++;
                        }
                    }
                }
            }
        }
        return num;
    }

    /**
     * Counts pairs in the same way for checked knowledge points against checked options.
     */
    private int getSlectedTaskNumWithKp(){
        int num = 0;
        List<PartDetailModel> optAdapterDatas = detailAdapter.getmData();
        List<DetailModel> kpAdatperDatas = kpAdapter.getmData();
        for (int i = 0; i < kpAdatperDatas.size(); i++) {
            if (kpAdatperDatas.get(i).isCheck()) {
                List<String> otps = kpAdatperDatas.get(i).getOtp();
                for (int j = 0; j < optAdapterDatas.size(); j++) {
                    if (optAdapterDatas.get(j).isCheck()) {
                        if (otps.contains(optAdapterDatas.get(j).getDesc())) {
                            num++;
                        }
                    }
                }
            }
        }
        return num;
    }

    //更新detail可选项，传入otp keys，返回currentOtp
    private List<String> getNeedEnableOtp(DetailModel model,List<String> currentOtp){
        // The first tap after a reset copies the tapped item's whole otp list into currentOtp.
        if (currentOtp.size() == 0) {
            currentOtp.addAll(model.getOtp());
        }else {
            // Later taps append only the item's labels not yet present. index counts mismatches
            // and reaches currentOtp.size() only when a label matched nothing, since a match
            // breaks out early. With currentOtp [精听, 跟读] and item otp [跟读, 朗读], 跟读 matches at j=1
            // with index 1, while 朗读 misses both and reaches 2, giving [精听, 跟读, 朗读].
            List<String> otps = model.getOtp();
            List<String> enableOtp = new ArrayList<>();
            for (int i = 0; i < otps.size(); i++) {
                int index = 0;
                for (int j = 0; j < currentOtp.size(); j++) {
                    if (!otps.get(i).equals(currentOtp.get(j))) {
                        index++;
                        if (index == currentOtp.size()) {
                            enableOtp.add(otps.get(i));
                        }
                    } else {
                        break;
                    }
                }
            }
            // New labels are appended only after the scan, so the size compared inside the loop
            // stays fixed for the whole tap.
            currentOtp.addAll(enableOtp);
        }
        // Returns the same list that was passed in, now changed, not a copy.
        return currentOtp;
    }

    /**
     * Returns every option to unchecked, disabled and its normal icon. refreshUi calls it so that
     * a new unit starts with no option available until an item is tapped. Before onViewCreated has
     * built the adapter, it does nothing.
     */
    private void resetDetailAdapter() {
        if (detailAdapter != null) {
            for (int i = 0; i < detailAdapter.getmData().size(); i++) {
                PartDetailModel partDetailModel = detailAdapter.getData(i);
                partDetailModel.setEnable(false);
                partDetailModel.setCheck(false);
                switch (partDetailModel.getDesc()) {
                    case "精听":
                        partDetailModel.setImgResource(R.drawable.jingting_icon);
                        break;
                    case "跟读":
                        partDetailModel.setImgResource(R.drawable.gendu_icon);
                        break;
                    case "朗读":
                        partDetailModel.setImgResource(R.drawable.langdu_icon);
                        break;
                    case "对话":
                        partDetailModel.setImgResource(R.drawable.duihua_icon);
                        break;
                    case "学习":
                        partDetailModel.setImgResource(R.drawable.learn_icon);
                        break;
                    case "练习":
                        partDetailModel.setImgResource(R.drawable.practice_icon);
                        break;
                    case "改错":
                        partDetailModel.setImgResource(R.drawable.update_error);
                        break;
                }
            }
            detailAdapter.notifyDataSetChanged();
        }
    }
}
