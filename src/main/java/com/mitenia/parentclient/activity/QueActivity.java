/*
 * Shows a paged, category-filtered list of question-and-answer records for the tid read from Pref,
 * loading more as the user scrolls to the end. requestRecentActions builds the query from a page
 * number and a subcategory, using "*" for the 全部 entry. Its callbacks append to mList, which the
 * adapter displays, and switch between the loading, no-network, empty and list views. A popup
 * picks the subcategory from arrays and resets mList, page and isLastPage before requesting page
 * 1. requestSeq tags each request so only the newest response changes state, and a receiver
 * registered in onCreate and unregistered in onDestroy finishes the screen on two quit actions.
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.adapter.MyListAdapter;
import com.mitenia.parentclient.adapter.RecreationCategoryTwoAdapter;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.base.SubscriberActivity;
import com.mitenia.parentclient.entry.RecentAction;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.util.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class QueActivity extends SubscriberActivity {

    private ListView listView;
    private TextView categroyTv, closeTv;
    private PopupWindow popw;
    /**
     * list holds only the page parsed from the latest response, while mList accumulates every page
     * shown and is the list bound to the adapter.
     */
    private List<RecentAction> list, mList;
    private MyListAdapter adapter;
    private ImageView categoryBtn;
    /**
     * Subcategory labels from R.array.history_question; currentCateTwo is a position in this array
     * and also picks the empty-state text in updateEmptyUI.
     */
    private String[] arrays;
    private int currentCateTwo = 0;
    private int page = 1;//当前请求的页次
    private boolean isLastPage; //是否是最后一页
    private RelativeLayout top;
    private boolean isPop; //刷新后跳转到列表头部
    /**
     * Set when a request starts and cleared by its current callback, so the scroll listener does
     * not fire a second page request meanwhile.
     */
    private boolean isLoading;
    /**
     * Incremented for each request; a callback whose captured seq no longer matches belongs to a
     * superseded request, such as a page load started before a category switch, and is ignored.
     */
    private int requestSeq;

    private LinearLayout loading, noNet;
    private AnimationDrawable animationDrawableLoading;
    private TextView tv_up, tv_down;
    private Button btn_dian;
    private RelativeLayout emptyView;

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question_activity);
        loading = (LinearLayout) findViewById(R.id.loading);
        ImageView img = (ImageView) findViewById(R.id.loading_bg);
        animationDrawableLoading = (AnimationDrawable) img.getBackground();
        TextView tv = (TextView) findViewById(R.id.chat_toy_name);
        tv.setText("问答记录");
        registerQuitActivityReceiver();

        mList = new ArrayList<RecentAction>();
        listView = (ListView) findViewById(R.id.lv);
        adapter = new MyListAdapter(0, mList, listView, QueActivity.this);
        // The first request is page 1 with the wildcard subcategory "*".
        requestRecentActions(page, "*");
        listView.setAdapter(adapter);

        arrays = getResources().getStringArray(R.array.history_question);
        top = (RelativeLayout) findViewById(R.id.top_rl);

        //下滑底部刷新
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires on any scroll-state change while the last row is visible; no further page
                // is requested while one is still loading.
                if (listView.getLastVisiblePosition() == mList.size() - 1 && !isLastPage && !isLoading) {
                    // Reached when the last loaded row is visible, e.g. position 11 with 12 rows
                    // loaded; the 全部 label maps to "*" exactly as in the popup handler.
                    String cate;
                    if ("全部".equals(arrays[currentCateTwo])) {
                        cate = "*";
                    } else {
                        cate = arrays[currentCateTwo];
                    }
                    // The page counter moves ahead before the request; the error callback steps it
                    // back so a later scroll retries the same page.
                    page++;
                    requestRecentActions(page, cate);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        //分类
        categoryBtn = (ImageView) findViewById(R.id.history_category_fenlei);
        // Tapping the header bar opens the category popup below it and relabels closeTv; the
        // popup's dismiss listener restores the label.
        top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCatePopup(top);
                closeTv.setText("收起");
            }
        });
        categroyTv = (TextView) findViewById(R.id.history_categroy_tv);
        closeTv = (TextView) findViewById(R.id.history_category_shouqi_tv);

        tv_up = (TextView) findViewById(R.id.tv_rec_bg_up);
        tv_down = (TextView) findViewById(R.id.tv_rec_bg_down);
        btn_dian = (Button) findViewById(R.id.btn_rec_bg_dian);
        noNet = (LinearLayout) findViewById(R.id.no_net_bg);
        emptyView = (RelativeLayout) findViewById(R.id.list_emptyview);
        // Loading animation shows and the list stays hidden until a callback for the current
        // request reverses this.
        loading.setVisibility(View.VISIBLE);
        animationDrawableLoading.start();
        listView.setVisibility(View.GONE);

    }

    /**
     * 空布局界面
     */
    private void updateEmptyUI(int current) {
        // Acts only when the last parsed page is empty; the case number is currentCateTwo, so
        // positions above 5 leave both texts unchanged.
        if (list == null || list.size() == 0) {
            btn_dian.setBackgroundResource(R.drawable.icon_qudianbokankan);
            btn_dian.setVisibility(View.GONE);
            switch (current) {
                case 0:
                    //全部
                    tv_up.setText("最近没有小主人的问答记录哦，");
                    tv_down.setText("快去看看吧!");
                    break;
                case 1:
                    //笑话
                    tv_up.setText("最近没有小主人的笑话记录哦，");
                    tv_down.setText("快去看看吧!");
                    break;
                case 2:
                    //谜语
                    tv_up.setText("最近没有小主人的谜语记录哦，");
                    tv_down.setText("快去看看吧!");
                    break;
                case 3:
                    //百科
                    tv_up.setText("最近没有小主人的百科问答记录哦");
                    tv_down.setText("快去看看吧!");
                    break;
                case 4:
                    //趣味对话
                    tv_up.setText("最近没有小主人的趣味对话记录哦，");
                    tv_down.setText("快去看看吧!");
                    break;
                case 5:
                    //脑筋急转弯
                    tv_up.setText("最近没有小主人的脑筋急转弯记录哦，");
                    tv_down.setText("快去看看吧!");
                    break;
                default:
                    break;
            }
        }
    }

    //收到退出广播时关闭
    private void registerQuitActivityReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("quit_activity_main");
        intentFilter.addAction("quit_activity_notlogin");
        // Priority only affects ordered broadcasts, where 1 places this receiver ahead of
        // default-priority receivers.
        intentFilter.setPriority(1);
        registerReceiver(mBroadcastReceiverQuitActivity, intentFilter);
    }

    private BroadcastReceiver mBroadcastReceiverQuitActivity = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };


    /**
     * 二级分类
     */
    private void showCatePopup(View view) {
        // A popup still showing is closed before a new one is built and assigned to popw, so only
        // one is open at a time.
        if (null != popw && popw.isShowing()) {
            popw.dismiss();
        }
        View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.history_show_pop, null);
        final ListView content = (ListView) v.findViewById(R.id.cate_lv);
        List<String> pops = new ArrayList<>();
        for (int i = 0; i < arrays.length; i++) {
            pops.add(arrays[i]);
        }
        RecreationCategoryTwoAdapter mTwoAdapter = new RecreationCategoryTwoAdapter(this, pops, currentCateTwo, true);
        content.setAdapter(mTwoAdapter);
        content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Switching category discards all loaded rows and paging state and starts again
                // from page 1; isPop makes the response move the list back to the top.
                loading.setVisibility(View.VISIBLE);
                animationDrawableLoading.start();
                listView.setVisibility(View.GONE);
                noNet.setVisibility(View.GONE);
                isPop = true;
                mList.clear();
                page = 1;
                isLastPage = false;
                String cate;
                // Uses the tapped position, because currentCateTwo still holds the previous
                // category until after the request is sent.
                if ("全部".equals(arrays[position])) {
                    cate = "*";
                } else {
                    cate = arrays[position];
                }
                requestRecentActions(page, cate);
                currentCateTwo = position;
                popw.dismiss();
                if (currentCateTwo == 0) {
                    categroyTv.setText("全部");
                } else {
                    categroyTv.setText(arrays[currentCateTwo]);
                }
            }
        });
        popw = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popw.setFocusable(true);
        popw.setOutsideTouchable(true);
        // PopupWindow handles outside touches and the back key only when it has a background
        // drawable, so an empty one is set together with focusable and outside-touchable.
        BitmapDrawable dw = new BitmapDrawable();
        popw.setBackgroundDrawable(dw);
        popw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popw.showAsDropDown(view, 0, 0);
        popw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                closeTv.setText("分类");
            }
        });
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The popup fills the screen, so touches outside the list land on its root view; a
                // touch outside content's visible rect dismisses it, and returning false lets the
                // event continue.
                int x = (int) event.getX();
                int y = (int) event.getY();
                Rect rect = new Rect();
                //获取控件（content）的可见区域
                content.getGlobalVisibleRect(rect);
                //对x,y 坐标进行判断，如果落在content上，进行事件分发；否则，关闭当前的popupWindow
                if (!rect.contains(x, y)) {
                    if (popw.isShowing()) {
                        popw.dismiss();
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onCreate through registerQuitActivityReceiver.
        unregisterReceiver(mBroadcastReceiverQuitActivity);
    }

    //请求问答数据
    public void requestRecentActions(int page, final String cate) {
        // Subcategory and the fixed category are URL-encoded because they contain Chinese text;
        // the page size is fixed at 12 rows.
        String url = "http://robot-api.example:8031/action2?tid=" + Pref.getCurrentToyidWithPid(this, MyApp.s_pid)
                + "&cate=" + URLEncoder.encode("问答") + "&subcate=" + URLEncoder.encode(cate)
                + "&page=" + page + "&pagesize=12";



        // Captured by both callbacks and compared with requestSeq when they run.
        final int seq = ++requestSeq;
        isLoading = true;
        MyApp myApp = (MyApp) getApplication();
        myApp.httpGetJSON(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jobj) {
                // A stale response returns before touching isLoading or any view, since a newer
                // request now owns them.
                if (seq != requestSeq) {
                    return;
                }
                isLoading = false;
                noNet.setVisibility(View.GONE);
                loading.setVisibility(View.GONE);
                animationDrawableLoading.stop();
                listView.setVisibility(View.VISIBLE);
                // A null body hides the loading view but leaves mList, page and isLastPage
                // unchanged.
                if (jobj == null) {
                    return;
                }

                JSONObject jsonObject = jobj.optJSONObject("chat");
                list = RecentAction.parseJsonStrFromTcpForType(jsonObject, "chat", String.valueOf(cate));
                // Non-empty pages are appended, e.g. pages of 12, 12 and 5 give 29 rows; the next,
                // empty page sets isLastPage and the scroll listener stops requesting.
                if (list.size() != 0) {
                    mList.addAll(list);
                } else {
                    //最后一页
                    isLastPage = true;
                }

                // The empty view appears only when nothing at all is loaded for this category, not
                // when a later page comes back empty.
                if (mList.size() == 0) {
                    //暂无数据
                    emptyView.setVisibility(View.VISIBLE);
                    updateEmptyUI(currentCateTwo);
                    listView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }

                adapter.notifyDataSetChanged();

                // isPop is set only by a category switch, so ordinary page loads keep the scroll
                // position.
                if (isPop) {
                    listView.setSelectionAfterHeaderView();
                    isPop = false;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (seq != requestSeq) {
                    return;
                }
                isLoading = false;
                // Undoes the increment made before the request, e.g. a failing page 3 leaves page
                // at 2 so the next scroll asks for page 3 again.
                QueActivity.this.page--;

                boolean isNetworkAvaiable = Utils.isNetworkAvaible(QueActivity.this);
                // With a connection the list is shown again as it stands; without one the
                // no-network view takes the place of the loading view.
                if (isNetworkAvaiable) {
                    loading.setVisibility(View.GONE);
                    animationDrawableLoading.stop();
                    listView.setVisibility(View.VISIBLE);
                } else {
                    loading.setVisibility(View.GONE);
                    noNet.setVisibility(View.VISIBLE);
                    animationDrawableLoading.stop();
                }

            }
        });
    }
}
