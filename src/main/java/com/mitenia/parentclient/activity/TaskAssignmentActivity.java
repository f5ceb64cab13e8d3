/*
 * Shows the task-assignment screen for one course, switching between a module fragment and a
 * lesson fragment in one container. On each start it registers with EventBus, and the first time
 * it asks the TCP service for the course's unit list, tagged with TAG. The reply arrives as a
 * ParentGetListCourseUnitEvent, which is parsed with Gson into modelList, grouped by module name
 * into mapList, and used to decide which fragment appears. The fragments then call back through
 * the OnKnowledgeFragmentCallback methods to switch fragments, read the unit group of the selected
 * module, and get the course and lesson types.
 */
package com.mitenia.parentclient.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.base.OnKnowledgeFragmentCallback;
import com.mitenia.parentclient.base.SubscriberFragment;
import com.mitenia.parentclient.entry.TaskListUnitCourseModel;
import com.mitenia.parentclient.fragments.TaskAssignmentFragmentThree;
import com.mitenia.parentclient.fragments.TaskLessonFragment;
import com.mitenia.parentclient.fragments.TaskModuleFragment;
import com.mitenia.parentclient.util.StatusBarUtil;
import com.mitenia.tcp.ParentGetListCourseUnitEvent;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TaskAssignmentActivity extends AppCompatActivity implements OnKnowledgeFragmentCallback {
    private ImageView mImgBack;
    private static final String TAG = "TaskAssignment";
    private TaskModuleFragment taskModuleFragment;
    private FrameLayout flContainer;
    private TaskLessonFragment taskLessonFragment;
    private List<TaskListUnitCourseModel> modelList;
    /**
     * Groups of consecutive units that share a module name, keyed 0, 1, 2 in list order; built by
     * filterModelFactory.
     */
    private Map<Integer, List<TaskListUnitCourseModel>> mapList;
    private TaskAssignmentFragmentThree fragmentThree;

    /**
     * Course id from the "cid" extra, or -1 when the extra is absent; passed to the service
     * request and to both fragments.
     */
    private int cid = -1;
    private String type = "";
    private int runningNum = 0;
    /**
     * Guards the unit-list request in onStart; onStop decides when it is set again.
     */
    private boolean loadFirst = true;
    private SubscriberFragment currentTabFragment;

    private int currentSelectModulePosition = 0;
    /**
     * Module index last handed out by getSelectUnitList, so a repeated call for the same module
     * returns null.
     */
    private int preSelectModulePosition = -1;
    /**
     * Static, so the value is shared by all instances of this activity and kept after one is
     * destroyed.
     */
    private static boolean hasModel = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null drops any saved state, so the fragment manager does not restore fragments
        // from an earlier instance. The lazily created fragment fields therefore start out
        // matching what is attached.
        super.onCreate(null);
        setContentView(R.layout.activity_task_assignment);
        StatusBarUtil.darkMode(this, true, Color.WHITE, 255);

        Intent intent = getIntent();
        if (intent.hasExtra("cid")) {
            cid = intent.getIntExtra("cid", -1);
        }

        if (intent.hasExtra("type")) {
            type = intent.getStringExtra("type");
        }

        if (intent.hasExtra("runningtask")) {
            runningNum = intent.getIntExtra("runningtask", 0);
        }

        flContainer = (FrameLayout) findViewById(R.id.flContainer);

        mImgBack = (ImageView) findViewById(R.id.imgBack);
        mImgBack.setOnClickListener(view -> finish());

    }


    @Override
    protected void onStop() {
        super.onStop();
        // Paired with the register call in onStart; EventBus rejects registering the same
        // subscriber twice.
        EventBus.getDefault().unregister(this);
        if (modelList == null) {
            loadFirst = true;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        // The unit list is requested once per activity instance, and again only if no reply had
        // arrived before the last stop; the EventBus subscription is renewed on every start.
        if (loadFirst) {
            loadFirst = false;
            MyApp.getTcpService().getListCourseUnit(cid, TAG);
        }
    }

    /**
     * EventBus delivers this on the main thread because of its method name. Events with an empty
     * description are ignored, as are events tagged for another screen.
     */
    public void onEventMainThread(ParentGetListCourseUnitEvent event) {
        if (TextUtils.isEmpty(event.mDesc))
            return;
        if (event.mTag.equals(TAG)) {
            Gson gson = new Gson();
            Type listType = new TypeToken<List<TaskListUnitCourseModel>>() {
            }.getType();
            modelList = gson.fromJson(event.mDesc, listType);
            filterModelFactory(modelList);
            // A first entry named "NONAME" means the course has no modules, so the lesson fragment
            // is shown directly; an empty list shows the module fragment.
            if (!modelList.isEmpty() && "NONAME".equals(modelList.get(0).getMname())) {
                hasModel = false;
                changeFrament(1);
            } else {
                hasModel = true;
                changeFrament(0);
            }

        }
    }

    /**
     * Groups runs of consecutive units by module name and removes all but the first of each run
     * from the passed list in place, leaving modelList with one entry per run. For names A, A, B,
     * A the list becomes A, B, A and mapList becomes {0: [A, A], 1: [B], 2: [A]}.
     */
    public void filterModelFactory(List<TaskListUnitCourseModel> modelList) {
        String name = "";
        List<TaskListUnitCourseModel> models = null;
        Iterator<TaskListUnitCourseModel> iterator = modelList.iterator();
        mapList = new HashMap<>();
        int index = -1;
        while (iterator.hasNext()) {
            TaskListUnitCourseModel model = iterator.next();
            if (name.equals(model.getMname())) {
                models.add(model);
                iterator.remove();
                continue;
            }
            index++;
            models = new ArrayList<>();
            models.add(model);
            mapList.put(index, models);
            name = model.getMname();
        }

    }

    //知识
    private TaskModuleFragment getTaskModuleFragment() {
        if (taskModuleFragment == null) {
            taskModuleFragment = TaskModuleFragment.newInstance(cid);
        }
        return taskModuleFragment;
    }


    //课文
    private TaskLessonFragment getTaskLessonFragment() {
        if (taskLessonFragment == null) {
            taskLessonFragment = TaskLessonFragment.newInstance(cid);
        }
        return taskLessonFragment;
    }



    /**
     * Hides whichever fragment is showing, then adds the requested one on first use or shows it
     * again; 0 is the module fragment and 1 the lesson fragment. Each fragment is added to the
     * container at most once because the fields record whether it exists.
     */
    private void changeFrament(int position) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (currentTabFragment != null) {
            transaction.hide(currentTabFragment);
            currentTabFragment = null;
        }
        switch (position) {
            case 0:
                if (taskModuleFragment == null) {
                    transaction.add(R.id.flContainer, getTaskModuleFragment());
                } else {
                    transaction.show(taskModuleFragment);
                }
                currentTabFragment = taskModuleFragment;
                break;
            case 1:
                if (taskLessonFragment == null) {
                    transaction.add(R.id.flContainer, getTaskLessonFragment());
                } else {
                    transaction.show(taskLessonFragment);
                }
                currentTabFragment = taskLessonFragment;
                break;
        }

        transaction.commit();
    }

    private List<TaskListUnitCourseModel> getModelList(List<TaskListUnitCourseModel> modelList) {
        List<TaskListUnitCourseModel> modelsNew = new ArrayList<>();
        if (modelList.size() == 0)
            return modelsNew;
        TaskListUnitCourseModel model0 = modelList.get(0);
        modelsNew.add(model0);
        for (int i = 0; i < modelList.size(); i++) {
            if (!model0.getMname().equals(modelList.get(i).getMname())) {
                model0 = modelList.get(i);
                modelsNew.add(model0);
            }
        }

        return modelsNew;
    }

    @Override
    public void changeActivityFragment(Object object, int position) {
        // A null or non-Integer object keeps the previous module selection.
        if (object != null && object instanceof Integer) {
            currentSelectModulePosition = (int) object;
        }
        changeFrament(position);
    }

    @Override
    public List<TaskListUnitCourseModel> getSelectUnitList() {
        // Returns the selected module's unit group only once per change of selection. For example,
        // choosing module 2 returns mapList.get(2), and a second call without a new choice returns
        // null.
        if (preSelectModulePosition != currentSelectModulePosition) {
            preSelectModulePosition = currentSelectModulePosition;
            return mapList.get(currentSelectModulePosition);
        }
        return null;
    }

    @Override
    public boolean hasModule() {
        return hasModel;
    }

    @Override
    public List<TaskListUnitCourseModel> getSelectModelList() {
        return modelList;
    }

    @Override
    public String getLessonType() {
        // Only "mathgq" maps to "math"; every other type, including the empty default, maps to
        // "english".
        if ("mathgq".equals(type)) {
            return "math";
        }
        return "english";
    }

    @Override
    public String getLearnType() {
        return type;
    }

    @Override
    public void reback() {
        // Returns to the lesson fragment.
        changeFrament(1);
    }
}
