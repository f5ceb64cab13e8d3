/*
 * Shows a paged grid of a child's learning records for the current toy and lets the parent filter
 * them by category through a drop-down popup. Pages of 12 records are fetched over HTTP by
 * requestRecentActions and appended to mList, which the grid adapter shares. The scroll listener
 * asks for the next page when the last item is visible. Choosing a category clears the list,
 * resets paging and bumps requestGeneration so that replies to earlier requests are dropped. The
 * reply and error callbacks toggle the loading, no-network and empty-state views, and a broadcast
 * receiver registered in onCreate and unregistered in onDestroy closes the screen.
 */
package com.mitenia.parentclient.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.adapter.MyGridViewAdapter;
import com.mitenia.parentclient.adapter.RecreationCategoryTwoAdapter;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.base.SubscriberActivity;
import com.mitenia.parentclient.entry.RecentAction;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.util.RobotModel;
import com.mitenia.parentclient.util.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StuActivity extends SubscriberActivity {

    private GridView gridView;
    private MyGridViewAdapter adapter;

    private ImageView categoryBtn;
    private RelativeLayout top;

    /**
     * Number of the last page asked for; it starts at 1 and is stepped back by one when a request
     * fails.
     */
    private int page = 1;
    /**
     * Holds the records of every page loaded for the selected category. The adapter is built on
     * this same list, so it is changed in place and followed by notifyDataSetChanged rather than
     * replaced.
     */
    private List<RecentAction> mList;

    private PopupWindow popw;

    private TextView categroyTv;
    private TextView closeTv;
    /**
     * Set when a new category is picked, so the next successful reply scrolls the grid back to the
     * top.
     */
    private boolean isPop;

    private LinearLayout loading;
    private AnimationDrawable animationDrawableLoading;
    private Button btn_dian;
    private LinearLayout no_net;

    /**
     * Set once a page comes back with no records, and reset only when a new category is chosen.
     */
    private boolean isLastPage;

    private TextView tv_up;

    private TextView tv_down;

    /**
     * Index into arrays of the selected category; it stays 0 until the user picks another entry.
     */
    private int currentCateTwo;

    /**
     * Incremented on each category change. Each request captures the value it was sent with, and
     * its callbacks do nothing once the value no longer matches.
     */
    private int requestGeneration;

    private boolean isRequesting;

    /**
     * Records parsed from the most recent reply only, whereas mList holds all pages.
     */
    private List<RecentAction> list;

    /**
     * Category labels shown in the popup; which resource array is used depends on whether the
     * current toy is an M8 model.
     */
    private String[] arrays;

    @Override
    @SuppressLint("InlinedApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_activity);

        ((TextView) findViewById(R.id.chat_toy_name)).setText("学习记录");

        registerQuitActivityReceiver();

        mList = new ArrayList<RecentAction>();
        gridView = (GridView) findViewById(R.id.gridview);
        // The adapter receives currentCateTwo, which is still 0 here, and the same mList instance
        // that the reply handler later fills.
        adapter = new MyGridViewAdapter(this, currentCateTwo, mList, gridView, this, "study");
        // The first page is requested with the "*" category. The grid stays hidden behind the
        // loading animation set up below until a reply or an error arrives.
        requestRecentActions(page, "*");
        gridView.setAdapter(adapter);
        if (isM8Robot())
            arrays = getResources().getStringArray(R.array.m8_history_study);
        else
            arrays = getResources().getStringArray(R.array.history_study);


        top = ((RelativeLayout) findViewById(R.id.top_rl));

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires on every scroll-state change; isRequesting keeps a second page from being
                // requested while one is pending, and isLastPage only stops paging after a page
                // comes back empty.
                if (gridView.getLastVisiblePosition() == mList.size() - 1 && !isLastPage && !isRequesting) {
                    // Maps the selected label to the subcategory sent to the server: "全部" becomes
                    // "*", "综合" becomes "折纸", and any other label is sent as it stands. The popup
                    // click handler repeats the same mapping.
                    String cate = "*";
                    if ("全部".equals(arrays[currentCateTwo])) {
                        cate = "*";
                    } else if ("综合".equals(arrays[currentCateTwo])) {
                        cate = "折纸";
                    } else {
                        cate = arrays[currentCateTwo];
                    }
                    // page is bumped before the request; a failed request steps it back, so the
                    // page is asked for again on the next scroll.
                    requestRecentActions(++page, cate);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        categoryBtn = ((ImageView) findViewById(R.id.history_category_fenlei));
        // Tapping anywhere on the top bar opens the category popup anchored below it; the popup's
        // dismiss listener restores the "分类" label.
        top.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showCatePopup(top);
                closeTv.setText("收起");
            }
        });

        categroyTv = ((TextView) findViewById(R.id.history_categroy_tv));
        closeTv = ((TextView) findViewById(R.id.history_category_shouqi_tv));

        loading = (LinearLayout) findViewById(R.id.loading);
        animationDrawableLoading = (AnimationDrawable) ((ImageView) findViewById(R.id.loading_bg)).getBackground();
        tv_up = (TextView) findViewById(R.id.tv_rec_bg_up);
        tv_down = (TextView) findViewById(R.id.tv_rec_bg_down);
        btn_dian = (Button) findViewById(R.id.btn_rec_bg_dian);
        no_net = (LinearLayout) findViewById(R.id.no_net_bg);
        emptyView = (RelativeLayout) findViewById(R.id.list_emptyview);
        loading.setVisibility(View.VISIBLE);
        animationDrawableLoading.start();

        // Stays hidden until the first reply, whose handler shows it again or keeps it hidden when
        // there are no records.
        gridView.setVisibility(View.GONE);
    }

    private boolean isM8Robot() {
        // Reads the toy id stored for the current parent id and checks whether its model is M8.
        return RobotModel.getRobotModel(Pref.getCurrentToyidWithPid(StuActivity.this, MyApp.s_pid)) == RobotModel.M8;
    }

    /**
     * Registers the receiver that finishes this activity when either quit action is broadcast. It
     * is registered once per onCreate and released in onDestroy, so the two calls must stay
     * paired.
     */
    private void registerQuitActivityReceiver() {
        // 通过action注册
        IntentFilter filter = new IntentFilter();
        filter.addAction("quit_activity_main"); // 添加action
        filter.addAction("quit_activity_notlogin");
        filter.setPriority(1);
        // 注册广播接收者
        registerReceiver(mBroadcastReceiverQuitActivity, filter);
    }

    private void showCatePopup(View parent) {
        // Any open popup is closed first so that at most one is shown; each call builds a new
        // window and list.
        if (popw != null && popw.isShowing())
            popw.dismiss(); // 避免重复创建窗口

        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.history_show_pop, null);
        final ListView content = (ListView) view.findViewById(R.id.cate_lv);

        List<String> arrayList = new ArrayList<String>();
        for (int i = 0; i < arrays.length; i++) {
            arrayList.add(arrays[i]);
        }

        content.setAdapter(new RecreationCategoryTwoAdapter(this, arrayList, currentCateTwo, true));
        content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentView, View itemView, int position, long id) {

                // Resets the screen to the loading state and clears all paging state before the
                // new request. mList is emptied, page goes back to 1, isLastPage is cleared, and
                // requestGeneration is bumped so that a reply still pending for the old category
                // is ignored.
                loading.setVisibility(View.VISIBLE);
                animationDrawableLoading.start();
                gridView.setVisibility(View.GONE);
                no_net.setVisibility(View.GONE);
                isPop = true;
                mList.clear();
                currentCateTwo = position;
                requestGeneration++;
                page = 1;
                isLastPage = false;

                String cate = "*";
                if ("全部".equals(arrays[position])) {
                    cate = "*";
                } else if ("综合".equals(arrays[position])) {
                    cate = "折纸";
                } else {
                    cate = arrays[position];
                }
                // isRequesting is not cleared here: the new request sets it, its own reply clears
                // it, and the ignored old reply no longer touches it.
                requestRecentActions(page, cate);
                popw.dismiss();
                // Index 0 always shows "全部", whatever label the chosen resource array holds there.
                if (currentCateTwo == 0) {
                    categroyTv.setText("全部");
                } else {
                    categroyTv.setText(arrays[currentCateTwo]);
                }
            }
        });
        // 创建PopupWindow
        popw = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The window is focusable and outside-touchable and has a background set, so touches
        // outside it and the back key can dismiss it.
        popw.setFocusable(true);
        popw.setOutsideTouchable(true);
        // 使设置好的属性生效
        popw.setBackgroundDrawable(new BitmapDrawable());
        popw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Shown directly under the top bar with no offset.
        popw.showAsDropDown(parent, 0, 0);
        popw.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                closeTv.setText("分类");
            }
        });

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // A touch on the popup's root that falls outside the list's visible rectangle
                // dismisses the popup. Returning false leaves the event unconsumed.
                int x = (int) event.getX();
                int y = (int) event.getY();

                Rect rect = new Rect();
                content.getGlobalVisibleRect(rect);
                if (!rect.contains(x, y)) {
                    if (popw.isShowing()) {
                        popw.dismiss();
                    }
                }
                return false;
            }
        });
    }

    /**
     * 广播接收者，接收消息以后直接finish
     */
    private BroadcastReceiver mBroadcastReceiverQuitActivity = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the receiver registered in onCreate; without this call the activity would leak
        // the registration.
        unregisterReceiver(mBroadcastReceiverQuitActivity);
    }

    private RelativeLayout emptyView;

    /**
     * Fills the empty-state view for a category index. It acts only when the last parsed page is
     * null or empty, which is always true when the reply handler calls it, because the handler
     * calls it only while mList stays empty.
     */
    private void updateEmptryUI(int category) {
        if (list != null && list.size() != 0) {

        } else {
            // The button opens MainActivityNew with fragment_index 2.
            btn_dian.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(StuActivity.this, MainActivityNew.class);
                    intent.putExtra("fragment_index", 2);
                    startActivity(intent);
                }
            });

            btn_dian.setBackgroundResource(R.drawable.icon_quxuexiba);

            btn_dian.setVisibility(View.VISIBLE);

            // Indexes 0 to 4 each set their own message, and index 4 also hides the button. Any
            // other index leaves the previous texts in place.
            switch (category) {
                case 0:
                    tv_up.setText("最近没有小主人学习的记录哦，");
                    tv_down.setText("快来关心一下吧!");
                    break;
                case 1:
                    tv_up.setText("最近没有小主人学习数学的记录哦，");
                    tv_down.setText("快来关心一下吧!");
                    break;
                case 2:
                    tv_up.setText("最近没有小主人学习英语的记录哦，");
                    tv_down.setText("快来关心一下吧!");
                    break;
                case 3:
                    tv_up.setText("最近没有小主人背诵诗词的记录哦，");
                    tv_down.setText("快来关心一下吧!");
                    break;
                case 4:
                    btn_dian.setVisibility(View.GONE);
                    tv_up.setText("最近没有小主人观看综合的记录哦，");
                    tv_down.setText("快来关心一下吧!");
                    break;
            }
        }
    }

    /**
     * Requests one page of learning records for the current toy and merges the reply into mList.
     * "学习" is sent as the fixed category and cate as the subcategory. URLEncoder leaves "*"
     * unchanged, so the first call produces subcate=*&page=1&pagesize=12.
     */
    public void requestRecentActions(int page, final String cate) {
        String url = String.format(
                "http://robot-service.example:8031/action2?tid=%1$s&cate=%2$s&subcate=%3$s&page=%4$s&pagesize=12",
                Pref.getCurrentToyidWithPid(StuActivity.this, MyApp.s_pid), URLEncoder.encode("学习"),
                URLEncoder.encode(cate), page);

        // Captures the generation at send time. Both callbacks compare it with the current field,
        // so a reply for a category the user has since left is dropped without touching
        // isRequesting or the views.
        final int generation = requestGeneration;
        isRequesting = true;
        MyApp app = (MyApp) getApplication();
        app.httpGetJSON(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (generation != requestGeneration) {
                    return;
                }
                isRequesting = false;
                // A null reply clears isRequesting but leaves the loading state as it is.
                if (response == null) {
                    return;
                }

                no_net.setVisibility(View.GONE);
                loading.setVisibility(View.GONE);
                animationDrawableLoading.stop();
                gridView.setVisibility(View.VISIBLE);

                // The parser receives the fixed type "lesson" and the same subcategory that was
                // sent.
                StuActivity.this.list = RecentAction.parseJsonStrForType(response, "lesson",
                        String.valueOf(cate));
                // An empty page marks the end of the data. For example, if page 3 returns nothing,
                // isLastPage is set and the scroll listener stops requesting.
                if (StuActivity.this.list.size() != 0) {
                    mList.addAll(list);
                } else {
                    isLastPage = true;
                }
                // Checked on the whole list, so an empty later page on a non-empty list keeps the
                // grid visible.
                if (mList.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    updateEmptryUI(currentCateTwo);
                    gridView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }

                adapter.notifyDataSetChanged();

                // Jumps to the first item with zero duration after a category change.
                if (isPop) {
                    isPop = false;
                    gridView.smoothScrollToPositionFromTop(0, 0, 0);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (generation != requestGeneration) {
                    return;
                }
                isRequesting = false;
                // Stepping the page back means the same page is requested on the next scroll. A
                // failed first request leaves page at 0, and the next scroll asks for page 1
                // again.
                StuActivity.this.page--;
                // With a connection, the grid is shown again with whatever it already holds;
                // without one, the no-network view is shown instead.
                if (Utils.isNetworkAvaible(StuActivity.this)) {
                    loading.setVisibility(View.GONE);
                    animationDrawableLoading.stop();
                    gridView.setVisibility(View.VISIBLE);
                } else {
                    loading.setVisibility(View.GONE);
                    no_net.setVisibility(View.VISIBLE);
                    animationDrawableLoading.stop();
                }
            }
        });
    }
}
