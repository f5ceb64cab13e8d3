/*
 * Lists the running English tasks of one course and lets the parent delete them by swiping.
 * Loading is a chain of replies over the TCP service: initData asks for the course units, the unit
 * reply stores them and asks for page 1 of running tasks, and that page builds the adapter, swipe
 * menu and endless paging. Deletes are matched to their replies through the pendingDeletes queue,
 * and finish reports the remaining row count to the caller.
 */
package com.mitenia.parentclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.adapter.EnglishNoFinishAdapter;
import com.mitenia.parentclient.adapter.base.XBaseAdapter;
import com.mitenia.parentclient.adapter.base.XViewHolder;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.base.SubscriberActivity;
import com.mitenia.parentclient.entry.EnglishTaskModel;
import com.mitenia.parentclient.entry.TaskListUnitCourseModel;
import com.mitenia.parentclient.util.CToast;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.util.Utils;
import com.mitenia.parentclient.widget.EndLessOnScrollListener;
import com.mitenia.tcp.ParentDeleteTaskEvent;
import com.mitenia.tcp.ParentGetEnglishTaskListEvent;
import com.mitenia.tcp.ParentGetListCourseUnitEvent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class NoFinishTaskActivity extends SubscriberActivity {


    private static final String TAG = "NoFinishTask";


    private SwipeMenuRecyclerView noFinishRecycle;

    private LinearLayoutManager noFinishlayoutManager;

    private boolean loadFirst;

    private List<EnglishTaskModel> dataListNoFinish;
    private EnglishNoFinishAdapter noFinishAdapter;

    private TextView title;

    private int currentPos = 0;

    /**
     * Tasks whose delete request is in flight, oldest first. Each delete reply takes the head, so
     * rows match only if replies come back in the order the requests were sent.
     */
    private final LinkedList<EnglishTaskModel> pendingDeletes = new LinkedList<EnglishTaskModel>();

    /**
     * Course id sent with the unit request, the first page request and every next-page request.
     */
    private int cid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_finish_task);
        noFinishRecycle = (SwipeMenuRecyclerView) findViewById(R.id.recyclerView);
        title = (TextView) findViewById(R.id.chat_toy_name);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // loadFirst makes the fetch chain run once per instance, and again only if the list had
        // not arrived before the last stop, so returning to this screen does not rebuild it.
        if (!loadFirst) {
            loadFirst = true;
            initData();
        }
    }

    private void initData() {
        title.setText("进行中的任务");
        dataListNoFinish = new ArrayList<EnglishTaskModel>();

        Intent intent = getIntent();
        // Without a "cid" extra the field keeps its current value, which is 0 on a fresh instance.
        if (intent.hasExtra("cid")) {
            cid = intent.getIntExtra("cid", -1);
        }
        MyApp.getTcpService().getListCourseUnit(cid,TAG);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (noFinishAdapter == null)
            loadFirst = false;
    }

    @Override
    public void finish() {
        // Result code 4 with "tasknum" set to the current row count is sent only when the network
        // is up and the first page has built the adapter. Otherwise no result is set here.
        if (Utils.isNetworkAvaible(this) && noFinishAdapter != null)
            setResult(4, new Intent().putExtra("tasknum" , noFinishAdapter.getItemCount()));
        super.finish();
    }

    /**
     * The TAG reply builds the whole list, and the TAG + "nextPage" reply appends one page.
     * Replies with an empty description or any other tag are ignored.
     */
    public void onEventMainThread(ParentGetEnglishTaskListEvent event) {
        if (TextUtils.isEmpty(event.mDesc))
            return;
        if (event.mTag.equals(TAG)){
            Gson gson = new Gson();
            List<EnglishTaskModel> dataList = gson.fromJson(event.mDesc,new TypeToken<List<EnglishTaskModel>>(){}.getType());

            // Each task takes the name of the first unit with the same uid; for example, a task
            // with uid 7 gets the name of the first unit whose uid is 7. Tasks with no match are
            // left untouched, and the step is skipped when the units never arrived or the page is
            // empty.
            if(unitCourseModelList!=null&&dataList!=null&&dataList.size()!=0){
                for(int i=0;i<dataList.size();i++){
                    for(int j=0;j<unitCourseModelList.size();j++){
                        if(dataList.get(i).getUid()==unitCourseModelList.get(j).getUid()){
                            dataList.get(i).setUnitStr(unitCourseModelList.get(j).getName());
                            break;
                        }
                    }
                }
            }

            noFinishAdapter = new EnglishNoFinishAdapter(this,dataList);

            noFinishAdapter.setItemLongClickListener(new XBaseAdapter.ItemLongClickListener() {
                @Override
                public void onItemLongClick(@NotNull View view, @NotNull XViewHolder viewholder) {

                }
            });
            noFinishlayoutManager = new LinearLayoutManager(this);
            noFinishRecycle.setLayoutManager(noFinishlayoutManager);


            //设置滑动删除
            // 设置监听器。
            noFinishRecycle.setSwipeMenuCreator(new SwipeMenuCreator() {
                @Override
                public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
                    int width = Utils.dip2px(NoFinishTaskActivity.this,70);
                    SwipeMenuItem mDeleteItem = new SwipeMenuItem(NoFinishTaskActivity.this);
                    mDeleteItem.setText("删除");
                    mDeleteItem.setBackground(R.color.red).setWidth(width).setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

                    rightMenu.addMenuItem(mDeleteItem);
                }

            });

            SwipeMenuItemClickListener mMenuItemClickListener = new SwipeMenuItemClickListener() {
                @Override
                public void onItemClick(SwipeMenuBridge menuBridge) {
                    int position = menuBridge.getAdapterPosition();
                    // 先关闭菜单。
                    menuBridge.closeMenu();

                    // 左侧还是右侧菜单：
                    int direction = menuBridge.getDirection();
                    // 菜单在Item中的Position：
                    int menuPosition = menuBridge.getPosition();

                    if (direction == SwipeMenuRecyclerView.RIGHT_DIRECTION) {
                        if(menuPosition ==0){
                            // The task is queued so each delete reply, in order, removes its own row.
                            currentPos = position;
                            EnglishTaskModel model = noFinishAdapter.getData(position);
                            pendingDeletes.add(model);
                            // The request carries the task's tno and the current toy id, and is
                            // tagged TAG so the reply reaches the delete handler below.
                            MyApp.getTcpService().deleteTask(model.getTno(),Pref.getCurrentToyidWithPid(MyApp.s_pid),TAG);
                        }
                    }
                }
            };
            // 菜单点击监听。
            noFinishRecycle.setSwipeMenuItemClickListener(mMenuItemClickListener);
            noFinishRecycle.setAdapter(noFinishAdapter);
            noFinishAdapter.notifyDataSetChanged();


            // Later pages use the same "running" filter and page size 25 as the first request.
            // They are tagged TAG + "nextPage" so the list handler appends instead of rebuilding,
            // and the page number comes from the listener.
            noFinishRecycle.addOnScrollListener(new EndLessOnScrollListener(noFinishlayoutManager){
                @Override
                public void onLoadMore(int currentPage) {
                    MyApp.getTcpService().getTaskList(cid, Pref.getCurrentToyidWithPid(MyApp.s_pid),"running",currentPage,25, TAG + "nextPage");
                }
            });
        }else if(event.mTag.equals(TAG + "nextPage")){
            Gson gson = new Gson();
            List<EnglishTaskModel> dataList = gson.fromJson(event.mDesc,new TypeToken<List<EnglishTaskModel>>(){}.getType());

            // An empty page marks the adapter's last page, and addData still runs with nothing to
            // add. Appended pages are not given unit names.
            if(dataList.isEmpty()) {
                noFinishAdapter.setLastPage(true);
            }
            noFinishAdapter.addData(dataList);
        }
    }



    private List<TaskListUnitCourseModel> unitCourseModelList;
    /**
     * First reply in the load chain. Page 1 of running tasks, size 25 and tagged TAG, is requested
     * only after the units are stored, so their names are ready when the list arrives.
     */
    public void onEventMainThread(ParentGetListCourseUnitEvent event) {
        if (TextUtils.isEmpty(event.mDesc))
            return;

        if (event.mTag.equals(TAG)){
            Gson gson = new Gson();
            unitCourseModelList = gson.fromJson(event.mDesc,new TypeToken<List<TaskListUnitCourseModel>>(){}.getType());
            MyApp.getTcpService().getTaskList(cid, Pref.getCurrentToyidWithPid(MyApp.s_pid),"running",1,25, TAG);
        }
    }
    /**
     * Compares by identity (==), so it finds the exact model queued for deletion wherever earlier
     * deletes or appended pages have moved it. Returns -1 once that row is gone.
     */
    private int indexOfTask(EnglishTaskModel model) {
        for (int i = 0; i < noFinishAdapter.getItemCount(); i++) {
            if (noFinishAdapter.getData(i) == model)
                return i;
        }
        return -1;
    }

    public void onEventMainThread(ParentDeleteTaskEvent event) {
        if (TextUtils.isEmpty(event.mDesc))
            return;

        if (event.mTag.equals(TAG)){
            // The head of the queue is taken for every TAG reply with a non-empty description,
            // even when eid is nonzero or parsing fails, so the queue stays aligned with the
            // requests.
            EnglishTaskModel pending = pendingDeletes.poll();
            int eid = 0;
            JSONObject ret = null;
            try {
                ret = new JSONObject(event.mDesc);
                eid = ret.getInt("eid");
                // eid 0 shows a success toast and removes the queued task's row if it is still
                // present. Any other eid leaves the list unchanged and shows no message.
                if (eid == 0) {
                    CToast.showCustomToast(NoFinishTaskActivity.this, "删除成功");
                    int index = pending == null ? -1 : indexOfTask(pending);
                    if (index >= 0)
                        noFinishAdapter.removeData(index);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
