/*
 * Shows one question-and-answer tab as a paged list of encyclopedia question items beneath a
 * header image, and fades the shared TabLayout's background from transparent to opaque blue as the
 * header leaves view. onCreateView fires the page-0 request, adds the header, and attaches the
 * adapter over mList and this scroll listener. onScroll turns the scroll distance into an alpha
 * for the bar. onScrollStateChanged records the alpha per tab in Constants.location and requests
 * another page once the last row shows. Each response appends to mList and clears loading.
 */
package com.mitenia.parentclient.fragments;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.adapter.MyListAdapter;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.entry.RecentAction;
import com.mitenia.parentclient.util.Constants;
import com.mitenia.parentclient.util.Pref;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 问答-百科问答分页页面
 */
@SuppressLint({"NewApi", "ValidFragment"})
public class SubFragSpice extends Fragment implements OnScrollListener {

    private MyListAdapter adapter;
    private RelativeLayout view;
    private ListView listView;
    private List<RecentAction> list;
    private List<RecentAction> mList;

    private LinearLayout mLayout;
    private ImageView imageView;
    private int scrollY;
    private int lastScollY;
    // Double-valued alpha from 0 to 255; it is cast to int wherever it becomes a colour or a
    // stored value.
    private double alpha=0;
    private int position;

    // Header image's previous nonzero screen Y, used to tell scroll direction; 0 blocks both fade
    // branches.
    private int lastPonsition =0;
    private TabLayout mTabLayout;
    private ImageView iv_imageView;
    private int imagePonsition = 0;
    private int page;
    // Guards against a second follow-up page request while one is pending; both Volley callbacks
    // clear it.
    private boolean loading;

    public SubFragSpice() {
    }

    public  SubFragSpice(TabLayout mTabLayout) {
        this.mTabLayout = mTabLayout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Recreating the view discards earlier rows and restarts at page 0.
        mList = new ArrayList<>();
        page = 0;

        view = (RelativeLayout) View.inflate(getActivity(), R.layout.list_fragment, null);
        iv_imageView = (ImageView) view.findViewById(R.id.iv_imageview);
        iv_imageView.setBackgroundResource(R.drawable.icon_baikewenda);
        listView = (ListView) view.findViewById(R.id.lv);
        mLayout = (LinearLayout) View.inflate(getActivity(), R.layout.head_image, null);
        imageView = (ImageView) mLayout.findViewById(R.id.imageview);
        imageView.setBackgroundResource(R.drawable.icon_baikewenda);
        Log.d("mmm", "requestRecentActions ===SubFragSpice");
        requestRecentActions(page);
        // The header takes position 0 and counts toward getCount, so the end-of-list test compares
        // against the header plus all rows.
        listView.addHeaderView(mLayout);

        adapter = new MyListAdapter(1, mList,listView,view);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        return view;
    }
//第一次加载图片和跳转其他界面是y的初始值是0，要避免y数据参与计算
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // With pages of 15, header plus 15 rows gives getCount 16; reaching position 15 while idle
        // and not loading requests page 1.
        switch (scrollState) {
            /* 滑动停止 */
            case OnScrollListener.SCROLL_STATE_IDLE:
                // 获取滚动距离
                scrollY = getScrollY();
                // 获取widget高度
                // 如果滚动的距离大于或者等于图片的高度，标题栏不透明
                int weightHeight = imageView.getHeight();
                if (scrollY >= weightHeight) {
                    alpha = 255;
                    mTabLayout.setBackgroundColor(Color.argb( (int)alpha, 48, 143, 207));
                }
                position = mTabLayout.getSelectedTabPosition();
                // Saves the truncated alpha under the selected tab index, whether or not the
                // opaque branch above just ran.
                Constants.location.put(position, (int)alpha);
                System.out.println("当前保存的颜色：" + Constants.location.get(position));
                if (!loading && view.getLastVisiblePosition() == view.getCount()-1){
                    loading = true;
                    page++;
                    requestRecentActions(page);
                }
                break;
            /* 滑动时 */
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                // During drag or fling, only the past-the-header opaque case is handled; onScroll
                // does the partial fade.
                scrollY = getScrollY();
                // 获取widget高度
                weightHeight = imageView.getHeight();
                // 如果滚动的距离大于或者等于图片的高度，标题栏不透明
                if (scrollY >= weightHeight) {
                    mTabLayout.setBackgroundColor(Color.argb(255, 48, 143, 207));
                }
                System.out.println("滚动式scrollY:" + scrollY);
                break;
            /* 惯性滑动时 */
            case OnScrollListener.SCROLL_STATE_FLING:
                scrollY = getScrollY();
                weightHeight = imageView.getHeight();
                // 如果滚动的距离大于或者等于图片的高度，标题栏不透明
                if (scrollY >= weightHeight) {
                    mTabLayout.setBackgroundColor(Color.argb(255, 48, 143, 207));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        //获取widget在屏幕中的位置（左上角坐标）
        int[] location = new int[2];
        imageView.getLocationOnScreen(location);
        // 获取widget的高度
        int weightHeight = imageView.getHeight();
        int startPonsition = location[1];
        // The old value must be kept before getScrollY runs again, because the downward branch
        // compares them.
        lastScollY = scrollY;
        scrollY = getScrollY();
        System.out.println("scrollYs:" + scrollY);
        //界面向上滑动，
        if (startPonsition > lastPonsition && lastPonsition != 0 && alpha > 0) {
            // Example: height 400, scrollY 200 gives 127.5, drawn with alpha 127. Since entry
            // needs alpha above 0, the branch stays off after alpha reaches 0 until the downward
            // branch lifts it.
            alpha = (double)scrollY/weightHeight*255;
            Log.d("nnn", "alpha ===" + alpha+"--"+lastPonsition);
            mTabLayout.setBackgroundColor(Color.argb((int) alpha, 48, 143, 207));
            // With a nonzero header height, the exact 0.0 test holds only at scrollY 0, which gets
            // a translucent black bar; small distances such as 1 of 400 (0.6375) draw as fully
            // transparent.
            if (alpha == 0.0) {
                mTabLayout.setBackgroundColor(Color.argb(50,0,0,0));
            }
        }
        //界面向下滑动
        if (startPonsition < lastPonsition && alpha < 255 && lastPonsition != 0 && scrollY <= weightHeight) {
            // If the distance shrank, alpha jumps to 255; otherwise the ratio is used, capped at
            // 255 at the header height or once scrollY exceeds 530.
            if (lastScollY > scrollY){
                scrollY = lastPonsition;
                alpha=255;
            }else{
                alpha = (double)scrollY/weightHeight*255;
                if (alpha >= 255||scrollY > 530) {
                    alpha = 255;
                }
            }
            mTabLayout.setBackgroundColor(Color.argb((int) alpha, 48, 143, 207));
        }
//        系统界面上下滑动时，y值都不为0，如果上滑到顶部或下滑到一半就会归0，避免造成初始状态
        if (startPonsition != 0) {
            lastPonsition = startPonsition;
        }
        if (lastPonsition != 0 && imagePonsition == 0) {
            imagePonsition = lastPonsition;

        }
    }

    public int getScrollY() {
        View c = listView.getChildAt(0);
        if (c == null) {
            return 0;
        }
        // Estimates distance as rows above times the first child's height plus its hidden top;
        // first visible 3, height 120, top -20 gives 380.
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        // 扣去我们看不到的部分长度
        int top = c.getTop();
        // 头部的长度
        int headerHeight = 0;
        // 然后减去
        return -top + firstVisiblePosition * c.getHeight() + headerHeight;
    }

    public void requestRecentActions(int page) {
        // Requests pages of 15, with the toy id read through Pref for MyApp.s_pid and the category
        // and subcategory URL-encoded.
        String mAction_queryRecentActions = "http://api.toyservice.example:8031/action2?tid="+Pref.getCurrentToyidWithPid(getActivity(), MyApp.s_pid)+"&cate=" + URLEncoder.encode("问答" )+ "&subcate=" + URLEncoder.encode("百科问答") + "&page=" + page +"&pagesize=15";

        MyApp myApp = (MyApp)getActivity().getApplication();
        myApp.httpGetJSON(mAction_queryRecentActions, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                loading = false;
                if (null == response) {
                    return;
                }

                System.out.println("response:" + response);

                JSONObject chatJSON = response.optJSONObject("chat");
                // A non-null response, even an empty one, hides the placeholder image and shows
                // the list.
                iv_imageView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                list = RecentAction.parseJsonStrFromTcpForType(chatJSON, "chat", String.valueOf("百科问答"));
                if (list.size()!=0) {
                    mList.addAll(list);
                }
                adapter.notifyDataSetChanged();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the flag is cleared; the page counter stays advanced, so the next trigger
                // requests the page after the failed one.
                loading = false;
            }
        });
    }
}
