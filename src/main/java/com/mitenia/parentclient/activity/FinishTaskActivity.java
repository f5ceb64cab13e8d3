/*
 * Shows the finished English tasks of one course in a list that loads more items as it scrolls.
 * Loading runs as a chain: the first onStart requests the course units, and the units reply
 * requests page 1 of finished tasks. That reply builds the adapter and a scroll listener that
 * requests the later pages. Replies are told apart by mTag: TAG for the first load and
 * "FinishTasknextPage" for later pages. On stop and on finish the current item count is returned
 * with result code 5 under "tasknum".
 */
package com.mitenia.parentclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.adapter.EnglishFinishAdapter;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.base.SubscriberActivity;
import com.mitenia.parentclient.entry.EnglishTaskModel;
import com.mitenia.parentclient.entry.TaskListUnitCourseModel;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.util.Utils;
import com.mitenia.parentclient.widget.EndLessOnScrollListener;
import com.mitenia.tcp.ParentGetEnglishTaskListEvent;
import com.mitenia.tcp.ParentGetListCourseUnitEvent;

import java.util.ArrayList;
import java.util.List;

public class FinishTaskActivity extends SubscriberActivity {
    private static final String TAG = "FinishTask";

    private TextView title;

    private List<EnglishTaskModel> dataListFinish; // 英语任务已完成数据
    /**
     * Guards the initial load so it runs once. onStop resets it only when no adapter was built, so
     * a first load that failed is retried on the next start.
     */
    private boolean loadFirst;
    /**
     * Course id from the "cid" extra; it stays 0 when the extra is absent.
     */
    private int cid;

    private RecyclerView finishRecycle;
    private EnglishFinishAdapter finishAdapter; // 已完成英语任务适配器
    private LinearLayoutManager finishlayoutManager; // RecyclerView 的布局管理器
    private List<TaskListUnitCourseModel> unitCourseModelList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_english_finish_task);

        finishRecycle = (RecyclerView) findViewById(R.id.recyclerView);
        title = (TextView) findViewById(R.id.chat_toy_name);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!loadFirst) {
            loadFirst = true;
            initData();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The result is set only when there is a network and an adapter has been built, so a stop
        // while offline leaves any earlier result as it was.
        if (Utils.isNetworkAvaible(this) && finishAdapter != null) {
            setResult(5, new Intent().putExtra("tasknum", finishAdapter.getItemCount()));
        }
        if (finishAdapter == null)
            loadFirst = false;
    }

    private void initData() {
        title.setText("已完成任务");

        Intent in = getIntent();
        if (in.hasExtra("cid"))
            cid = in.getIntExtra("cid", -1);

        // 获得课程单元数据
        MyApp.getTcpService().getListCourseUnit(cid, TAG);

        dataListFinish = new ArrayList<>();
    }

    public void onEventMainThread(final ParentGetEnglishTaskListEvent event) {
        if (!TextUtils.isEmpty(event.mDesc)) {
            if (event.mTag.equals(TAG)) {
                Gson gson = new Gson();
                List<EnglishTaskModel> dataTempFinish = gson.fromJson(event.mDesc, new TypeToken<List<EnglishTaskModel>>() {
                }.getType());

                // Each task takes the name of the first unit with the same uid. For a task with
                // uid 3 and units with uids 1 and 3, it gets the second unit's name; a task with
                // no matching unit keeps its unit text unchanged.
                if (unitCourseModelList != null && dataTempFinish != null && dataTempFinish.size() != 0) {
                    for (int i = 0; i < dataTempFinish.size(); i++) {
                        for (int j = 0; j < unitCourseModelList.size(); j++) {
                            if (dataTempFinish.get(i).getUid() == unitCourseModelList.get(j).getUid()) {
                                dataTempFinish.get(i).setUnitStr(unitCourseModelList.get(j).getName());
                                break;
                            }
                        }
                    }
                }
                finishAdapter = new EnglishFinishAdapter(this, dataTempFinish);
                finishlayoutManager = new LinearLayoutManager(this);
                finishRecycle.setLayoutManager(finishlayoutManager);
                finishRecycle.setAdapter(finishAdapter);

                // Pages after the first are requested 25 at a time under the later-page tag, so
                // their replies go to the append branch below.
                finishRecycle.addOnScrollListener(new EndLessOnScrollListener(finishlayoutManager) {
                    @Override
                    public void onLoadMore(int currentPage) {

                        MyApp.getTcpService().getTaskList(cid, Pref.getCurrentToyidWithPid(MyApp.s_pid), "finished", currentPage, 25, "FinishTasknextPage");
                    }
                });
            } else if(event.mTag.equals("FinishTasknextPage")){
                Gson gson = new Gson();
                List<EnglishTaskModel> dataTempFinish = gson.fromJson(event.mDesc, new TypeToken<List<EnglishTaskModel>>() {
                }.getType());

                // An empty page marks the adapter as being at its last page; the empty list is
                // still appended and adds nothing.
                if(dataTempFinish.isEmpty()){
                    finishAdapter.setLastPage(true);
                }
                finishAdapter.addData(dataTempFinish);
            }
        }
    }

    /**
     * 得到英语课程单元
     */
    public void onEventMainThread(final ParentGetListCourseUnitEvent event) {
        if (!TextUtils.isEmpty(event.mDesc)) {
            if (event.mTag.equals(TAG)) {
                Gson gson = new Gson();
                unitCourseModelList = gson.fromJson(event.mDesc, new TypeToken<List<TaskListUnitCourseModel>>() {
                }.getType());
                // Requests page 1 with 25 items, tagged TAG so the reply builds the list.
                MyApp.getTcpService().getTaskList(cid, Pref.getCurrentToyidWithPid(MyApp.s_pid), "finished", 1, 25, TAG);
            }
        }
    }

    @Override
    public void finish() {
        // Sets the same result as onStop, so it is in place before the activity closes.
        if (Utils.isNetworkAvaible(this) && finishAdapter != null) {
            setResult(5, new Intent().putExtra("tasknum", finishAdapter.getItemCount()));
        }
        super.finish();
    }
}
