/*
 * Shows a child's math tasks for the current textbook and lets the parent switch textbooks or open
 * task assignment. Work is driven by asynchronous TCP requests whose replies come back through the
 * onEventMainThread methods. The current-course reply sets mCid and calls initData, which requests
 * the running and finished task lists. Each list reply rebuilds the adapter from both cached
 * sections. With no current course, a textbook list is requested and shown in a two-step
 * grade/book picker. Child screens report task counts through onActivityResult, and finish hands
 * both counts back to the caller.
 */
package com.mitenia.parentclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.adapter.MathTaskAdapter;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.base.SubscriberActivity;
import com.mitenia.parentclient.entry.CurrentCourseModel;
import com.mitenia.parentclient.entry.MathTaskItemModel;
import com.mitenia.parentclient.util.CToast;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.util.StatusBarUtil;
import com.mitenia.parentclient.widget.OnStepDataRequestedListener;
import com.mitenia.parentclient.widget.OnStepPickListener;
import com.mitenia.parentclient.widget.TwoStepPickerDialog;
import com.mitenia.tcp.ParentGetCurrentCourseEvent;
import com.mitenia.tcp.ParentGetEnglishTaskListEvent;
import com.mitenia.tcp.ParentGetListCourseEvent;
import com.mitenia.tcp.TcpServiceBridge;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 数学任务
 */

public class MathTaskActivity extends SubscriberActivity implements View.OnClickListener {
    /**
     * Request-code constants; the startActivityForResult calls below pass the literals 4, 5 and 6,
     * which equal RunningMore, FinishMore and MathgqResult, so the cases in onActivityResult must
     * stay in step with them.
     */
    public static final int CourseResult=1;//教材
    public static final String TAG ="MathTask";

    public static final int WordResult=2;//单词
    public static final int KpResult=3;    //知识点
    public static final int RunningMore=4;//进行更多
    public static final int FinishMore=5;   //完成更多
    public static final int MathgqResult=6;
    private ImageView headIv,ivBack,ivSwitchBook;
    private TextView tvName,tvLearnRecord;
    private FrameLayout flTank;
    private TextView tvAssigedTask;//进行中的任务
    private RecyclerView rvRecyclerView;
    private MathTaskAdapter adapter;
    /**
     * Sent as the type extra to TaskAssignmentActivity.
     */
    public static final String MATH="mathgq";
    /**
     * Course id of the selected textbook; stays -1 until a current course or a picked textbook
     * sets it, and the task button refuses to open while it is not positive.
     */
    private int mCid =-1;

    public static final int BOY_HEAD_ICON = R.drawable.friend_nan;
    public static final int GIRL_HEAD_ICON = R.drawable.friend_nv;
    /**
     * Built once, from the first textbook-list reply, and reused afterwards, so its grade and book
     * lists stay those of that first reply.
     */
    private TwoStepPickerDialog mPickerDialog;

    /**
     * Full counts from the last list replies, taken before the running list is cut to three rows;
     * compared with child-screen results and returned from finish.
     */
    private int mRunningTaskNum,mFinishTaskNum;
    /**
     * Cached adapter sections, each starting with its title row; kept so a reply for one section
     * can rebuild the whole list without refetching the other.
     */
    private List<MathTaskItemModel> mRunningTask=null;
    private List<MathTaskItemModel> mFinishTask=null;
    /**
     * Request tags for getTaskList; the list handler compares the reply tag with the same strings,
     * "running" and "finished".
     */
    public static final String RUNNING="running";
    public static final String FINISH="finished";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_math_task);
        StatusBarUtil.darkMode(this,false,getResources().getColor(R.color.tran_white),0);
        initView();

        // Asks for the current math course; the reply arrives in
        // onEventMainThread(ParentGetCurrentCourseEvent), which continues setup.
        MyApp.getTcpService().getCurrentCourse(new String[]{"数学"},Pref.getCurrentToyidWithPid(MyApp.s_pid),TAG);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Runs only while the list is empty, so a call after data has loaded does nothing; when a
        // textbook is picked with data on screen, the picker callback refetches both lists itself.
        if(adapter!=null&&adapter.isEmpty()){
            //先获取进行中的任务，在次获取结束的任务
            MyApp.getTcpService().getTaskList(mCid,Pref.getCurrentToyidWithPid(MyApp.s_pid),"running",1,100,RUNNING);
            // Both requests ask for page 1 with up to 100 tasks; the replies are handled one at a
            // time by the task-list event method.
            MyApp.getTcpService().getTaskList(mCid,Pref.getCurrentToyidWithPid(MyApp.s_pid),"finished",1,100,FINISH);

            // Uses the stored head icon URL with a circular crop; without one it falls back to a
            // bundled icon, where sex 1 picks the boy icon and any other value the girl icon.
            if(!TextUtils.isEmpty(MyApp.getHeadIcon())){
                RequestOptions options = new RequestOptions();
                options.transform(new CircleCrop());
                Glide.with(this).load(MyApp.getHeadIcon()).apply(options).into(headIv);
            }else{
                int resId = BOY_HEAD_ICON;
                if(MyApp.curToyinfo().sex == 1){
                    resId = BOY_HEAD_ICON;
                }else {
                    resId = GIRL_HEAD_ICON;
                }
                headIv.setImageResource(resId);
            }
            tvName.setText(MyApp.curToyinfo().name);
        }
    }

    /**
     * 初始化view
     */
    private void initView() {
        headIv = (ImageView)findViewById(R.id.head_iv);
        tvName = (TextView)findViewById(R.id.tv_name);
        tvLearnRecord = (TextView)findViewById(R.id.tv_learn_record);
        //教材切换选择按钮
        ivSwitchBook = (ImageView)findViewById(R.id.switch_book_btn);
        ivSwitchBook.setOnClickListener(this);
        flTank = (FrameLayout)findViewById(R.id.fl_task);
        flTank.setOnClickListener(this);


        tvAssigedTask = (TextView)findViewById(R.id.tv_assiged_task);

        rvRecyclerView = (RecyclerView)findViewById(R.id.rv_recyclerView);
        //构建适配器
        adapter = new MathTaskAdapter(this);
        //设置布局管理器
        rvRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        //设置适配器
        rvRecyclerView.setAdapter(adapter);

        // The more-icon's tag holds the adapter position; only the two section title rows open a
        // full list screen, with request code 5 for finished and 4 for running.
        adapter.setOnClickListener((v)->{
                if(v.getId() == R.id.iv_more){
                    if(v.getTag()==null){ return;}
                   Object object= adapter.getData((int)v.getTag());
                   MathTaskItemModel model= (MathTaskItemModel)object;
                   if("finished_title".equals(model.getType())){
                       //跳转完成的任务
                       startActivityForResult(new Intent(this,FinishTaskActivity.class).putExtra("cid", mCid), 5);

                   }else if("running_title".equals(model.getType())){
                       startActivityForResult(new Intent(this, NoFinishTaskActivity.class).putExtra("cid", mCid), 4);
                   }
                }

        });
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.switch_book_btn://切换教材
                // The first tap only requests the textbook list, and the dialog appears once
                // showPickerDialog builds it from the reply; later taps reshow the existing
                // dialog.
                if(mPickerDialog==null){
                    //获取教材列表
                    TcpServiceBridge.instance().getChapterList(Pref.getCurrentToyidWithPid(MyApp.s_pid),"数学","","","",TAG);
                    break;
                }
                mPickerDialog.show();
                break;
            case R.id.fl_task://任务
                // Needs a positive course id; zero or below, including the initial -1, shows a
                // toast instead.
                if(mCid<=0){
                    CToast.showCustomToast(this,"请先选择教材！");
                    break;
                }
                //跳转任务分配页面
                Intent intent= new Intent(this,TaskAssignmentActivity.class);
                if(mCid!=-1){
                    intent.putExtra("cid",mCid);
                }
                intent.putExtra("type",MATH);
                // Request code 6; onActivityResult refetches running tasks when the result reports
                // any assigned.
                startActivityForResult(intent,6);
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results without an Intent are ignored, so a child screen that closes without result data
        // causes no refresh.
        if(data==null){
            return;
        }
        // tasknum defaults to 0 when missing. For codes 4 and 5 a refetch happens only when the
        // count differs: with a running count of 3 and tasknum 2, running tasks are refetched, and
        // the reply rebuilds the list together with the cached finished section.
        int num=data.getIntExtra("tasknum",0);
        switch (requestCode){
            case 4://进行更多
                if(num!=mRunningTaskNum){
                    MyApp.getTcpService().getTaskList(mCid,Pref.getCurrentToyidWithPid(MyApp.s_pid),"running",1,100,RUNNING);
                }

                break;
            case 5://完成更多
                if(num!=mFinishTaskNum){
                    MyApp.getTcpService().getTaskList(mCid,Pref.getCurrentToyidWithPid(MyApp.s_pid),"finished",1,100,FINISH);
                }
                break;
            case 6://分配任务
                // For assignment, any non-zero count means new running tasks, so only the running
                // list is reloaded.
                if(num!=0){
                    MyApp.getTcpService().getTaskList(mCid,Pref.getCurrentToyidWithPid(MyApp.s_pid),"running",1,100,RUNNING);
                }

                break;
        }
    }

    /**
     * 获取任务列表
     * @param event
     */
    public void onEventMainThread(ParentGetEnglishTaskListEvent event){
        // An empty reply body leaves the list untouched; otherwise the adapter is cleared and
        // rebuilt from both cached sections below.
        if(!TextUtils.isEmpty(event.mDesc)){
            adapter.clear();
            Gson gson = new Gson();
            MathTaskItemModel model=null;
            StringBuilder builder= new StringBuilder();
            if(event.mTag.equals("running")){
                model=new MathTaskItemModel();
                List<MathTaskItemModel> runningModels=gson.fromJson(event.mDesc, new TypeToken<List<MathTaskItemModel>>(){}.getType());
                // The title shows the full count but only the first three running tasks are
                // listed: 5 tasks give the title 进行的任务(5) and three task rows. The rest are
                // reached through the title's more icon.
                mRunningTaskNum=runningModels.size();//进行中的任务数量
                model.setTitle(builder.append("进行的任务").append("(").append(mRunningTaskNum).append(")").toString());
                model.setType("running_title");
                if(runningModels.size()>3){
                    runningModels =runningModels.subList(0,3);
                }
                // Task rows are typed running so the adapter can tell them from title rows; an
                // empty list keeps only the title, flagged as having no task.
                if(runningModels!=null&&runningModels.size()>0){
                    for(MathTaskItemModel m:runningModels){
                        m.setType(RUNNING);
                    }

                }else {
                    runningModels = new ArrayList<>();
                    model.setNoTask(true);
                }
                // The title row goes first, so the section reads as the title followed by its
                // tasks.
                runningModels.add(0,model);
                mRunningTask=runningModels;

            }else if(event.mTag.equals("finished")){
                model=new MathTaskItemModel();
                List<MathTaskItemModel> finishModels=gson.fromJson(event.mDesc, new TypeToken<List<MathTaskItemModel>>(){}.getType());
                mFinishTaskNum=finishModels.size();//完成的任务数量
                model.setTitle(builder.append("已完成的任务").append("(").append(mFinishTaskNum).append(")").toString());
                model.setType("finished_title");
                // Finished tasks are not truncated; every returned row follows the title.
                if(finishModels!=null&&finishModels.size()>0){
                    for(MathTaskItemModel m:finishModels){
                        m.setType(FINISH);
                    }
                }else {
                    finishModels = new ArrayList<>();
                    model.setNoTask(true);
                }

                finishModels.add(0,model);
                mFinishTask=finishModels;
            }
            // The running section always comes before the finished one, whichever reply arrived
            // last; a section not yet received is left out.
            List<MathTaskItemModel> models= new ArrayList<>();
            if(mRunningTask!=null){
                models.addAll(mRunningTask);
            }
            if(mFinishTask!=null){
                models.addAll(mFinishTask);
            }
            adapter.addDatas(models);


        }
    }

    /**
     * 获取当前教材
     * @param event
     */
    public void onEventMainThread(ParentGetCurrentCourseEvent event){
        Gson gson = new Gson();
        List<CurrentCourseModel> datas = gson.fromJson(event.mDesc, new TypeToken<List<CurrentCourseModel>>(){}.getType());
        // Only the first returned course becomes the current textbook; with none, the textbook
        // list is requested so the parent can pick one.
        if(datas!=null&&!datas.isEmpty()) {
            CurrentCourseModel model = datas.get(0);
            //cid
            mCid = model.getCid();

            setCurLearnBook(model);
            initData();
        }else{
            //获取教材列表
            TcpServiceBridge.instance().getChapterList(Pref.getCurrentToyidWithPid(MyApp.s_pid),"数学","","","",TAG);
        }
    }

    private void setCurLearnBook(CurrentCourseModel model) {
        //设置当前教材
        StringBuilder sb= new StringBuilder();
        // Shown as 当前教材：version>course>grade>term.
        sb.append("当前教材：").append(model.getVer()).append(">").append(model.getCourse()).append(">").append(model.getGrade()).append(">").append(model.getTerm());
        tvLearnRecord.setText(sb);
    }


    /**获取教材列表
     * @param event
     */
    public void onEventMainThread(ParentGetListCourseEvent event){
        Gson gson = new Gson();
        List<CurrentCourseModel> datas = gson.fromJson(event.mDesc, new TypeToken<List<CurrentCourseModel>>(){}.getType());
        // LinkedHashMap keeps grades in the order they first appear in the reply, which becomes
        // the order of the picker's base column; each grade maps to its books in reply order.
        Map<String,List<CurrentCourseModel>> courseTofiles = new LinkedHashMap<>();

        // A null parse result is treated as empty, which leads to the 无教材 toast.
        for(CurrentCourseModel model : datas == null ? new ArrayList<CurrentCourseModel>() : datas){
            if(courseTofiles.containsKey(model.getGrade())){
                courseTofiles.get(model.getGrade()).add(model);
            }else{
                List<CurrentCourseModel> keys = new ArrayList<>();
                keys.add(model);
                courseTofiles.put(model.getGrade(),keys);
            }
        }
        if (courseTofiles.size() > 0) {
            showPickerDialog(courseTofiles);
        } else {
            CToast.showCustomToast(this, "无教材");
        }
    }
    /**
     * 自定义教材选择框
     * @param courseTofiles
     */
    private void showPickerDialog( final Map<String,List<CurrentCourseModel>> courseTofiles){
        // Positions in gradeList match the picker's base column, which is how both callbacks map
        // an index back to its grade.
        final List<String> gradeList = new ArrayList<>(courseTofiles.keySet());
        if (mPickerDialog == null) {
            mPickerDialog = new TwoStepPickerDialog.Builder(this).withBaseData(gradeList)
                    .withOkButton("选择教材")
                    .withCancelButton("取消")
                    .withBaseOnLeft(true)
                    .withInitialBaseSelected(0)
                    .withInitialStepSelected(0)
                    .withOnStepDataRequested(new OnStepDataRequestedListener() {
                        @Override
                        public List<String> onStepDataRequest(int baseIndex) {
                            List<CurrentCourseModel> courseModelList = courseTofiles.get(gradeList.get(baseIndex));
                            List<String> courseNames = new ArrayList<>();
                            for (CurrentCourseModel model : courseModelList) {
                                // Step labels join version, grade and term with no separators.
                                courseNames.add(model.getVer() + model.getGrade() + model.getTerm());
                            }
                            return courseNames;
                        }
                    }).withDialogListener(new OnStepPickListener() {
                        @Override
                        public void onStepPicked(int baseIndex, int stepIndex) {
                            // baseIndex picks the grade and stepIndex picks the book within it.
                            final  CurrentCourseModel model = courseTofiles.get(gradeList.get(baseIndex)).get(stepIndex);
                            mCid = model.getCid();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // If tasks are already shown, both lists are refetched for the
                                    // new course; otherwise initData loads them along with the
                                    // head icon and name.
                                    if(adapter!=null&&!adapter.isEmpty()){
                                        //更新列表
                                        MyApp.getTcpService().getTaskList(mCid,Pref.getCurrentToyidWithPid(MyApp.s_pid),"running",1,100,RUNNING);
                                        MyApp.getTcpService().getTaskList(mCid,Pref.getCurrentToyidWithPid(MyApp.s_pid),"finished",1,100,FINISH);

                                    }else{
                                        initData();
                                    }
                                    //设置新的教材
                                    setCurLearnBook(model);
                                }
                            });

                        }

                        @Override
                        public void onDismissed() { }
                    })
                    .build();
        }

        mPickerDialog.show();
    }

    @Override
    public void finish() {
        // Hands both counts and type math back to the caller with RESULT_OK each time the activity
        // finishes.
        Intent data = new Intent();
        data.putExtra("finishnum", mFinishTaskNum);
        data.putExtra("runningnum", mRunningTaskNum);
        data.putExtra("type", "math");
        this.setResult(RESULT_OK, data);
        super.finish();
    }
}
