/*
 * Shows poetry lessons fetched page by page from the server in a grid under a header image, and
 * fades the shared TabLayout's background with scroll depth. onCreateView resets mList and page,
 * shows a placeholder image, asks for page 0 and binds an adapter over mList. Each reply that
 * carries items for the current page is appended to mList and advances page, and reaching the
 * bottom while idle asks for the current page again. The scroll callbacks share scrollY and alpha;
 * alpha is stored per tab in Constants.location on idle and reset to 0 in onDestroy.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.adapter.MyGridViewAdapter;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.entry.RecentAction;
import com.mitenia.parentclient.util.Constants;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.widget.GridViewsWithHeaderAndFooter;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressLint({ "NewApi", "ValidFragment" })
public class FragStuPoetry extends Fragment implements AbsListView.OnScrollListener {

    private GridViewsWithHeaderAndFooter gridView;
    // iv_imageView is a placeholder in the fragment layout shown until a reply arrives; imageView
    // is the header inside the grid.
    private ImageView imageView, iv_imageView;
    private LinearLayout mLayout;
    private double alpha = 0.0;
    private List<RecentAction> list;
    // Accumulates every accepted page; the adapter is built over this list and notified after each
    // reply.
    private List<RecentAction> mList;
    private int lastPonsition = 0;
    private int imagePonsition = 0;
    private RelativeLayout view;
    // scrollY from the previous onScroll, compared with the new estimate while the image moves up.
    private int lastScollY;
    private MyGridViewAdapter adapter;
    // Latest getScrollY estimate, written by both scroll callbacks; onScroll can overwrite it with
    // a screen Y.
    private int scrollY;
    // Tab index saved at the last idle state; onDestroy clears the Constants.location entry under
    // it, which is index 0 if the list never went idle.
    private int position;
    private TabLayout mTabLayout;
    // Next page to request; it advances only in onResponse, for a non-empty reply to that same
    // page.
    private int page;

    public FragStuPoetry() {
    }

    public FragStuPoetry(TabLayout tabLayout) {
        this.mTabLayout = tabLayout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset on each view creation, so returning to this fragment reloads from page 0 into an
        // empty list.
        mList = new ArrayList<>();
        page = 0;
        view = (RelativeLayout) View.inflate(getActivity(), R.layout.gird_fragment, null);

        //iv_imageView 占位的imageView
        iv_imageView = (ImageView) view.findViewById(R.id.iv_imageview);
        iv_imageView.setBackgroundResource(R.drawable.icon_yingyu);

        mLayout = (LinearLayout) View.inflate(getActivity(), R.layout.head_image, null);
        imageView = (ImageView) mLayout.findViewById(R.id.imageview);
        imageView.setBackgroundResource(R.drawable.icon_shici);
        gridView = (GridViewsWithHeaderAndFooter) view.findViewById(R.id.gridview);
        requestRecentActions(page);
        gridView.addHeaderView(mLayout);
        adapter = new MyGridViewAdapter(getActivity(), 2, mList, gridView, view, "study");
        gridView.setAdapter(adapter);

        gridView.setOnScrollListener(this);
        return view;
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Every state makes the tab opaque once scrollY reaches the header height; idle also
        // stores alpha for the selected tab and checks for the bottom.
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                // 惯性，滚屏的时候
                scrollY = getScrollY();
                int flingHeight = imageView.getHeight();
                if (scrollY >= flingHeight) {
                    mTabLayout.setBackgroundColor(Color.argb(255, 48, 143, 207));
                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // 不滚动
                scrollY = getScrollY();
                int measuredHeight = imageView.getHeight();


                if (scrollY >= measuredHeight) {
                    alpha = 255;
                    mTabLayout.setBackgroundColor(Color.argb(255, 48, 143, 207));
                }
                position = mTabLayout.getSelectedTabPosition();
                Constants.location.put(position, (int) alpha);

                //判断滚动到底部
                // The page asked for advances only when a reply for it brings items.
                if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                    // An idle at the bottom before the current page's reply arrives sends the same
                    // page again; the page check in onResponse keeps a second copy from being
                    // appended.
                    requestRecentActions(page);
                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                // 手指接触的时候
                scrollY = getScrollY();
                int measured = imageView.getHeight();
                if (scrollY >= measured) {
                    mTabLayout.setBackgroundColor(Color.argb(255, 48, 143, 207));
                }
                break;
        }


    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int[] imagePosition = new int[2];
        imageView.getLocationOnScreen(imagePosition);

        int measuredHeight = imageView.getHeight();
        int ponsition = imagePosition[1];
        lastScollY = scrollY;
        scrollY = getScrollY();
        System.out.println("scrollYs:" + scrollY);
        // The image moved down: while alpha is above 0 it follows scrollY / imageHeight * 255, and
        // exactly 0 switches to translucent black.
        if (ponsition > lastPonsition && lastPonsition != 0) {
            if (alpha > 0) {
                alpha = scrollY / (double) measuredHeight * 255;
                Log.d("nnn", "alpha ===" + alpha + "--" + lastPonsition);
                mTabLayout.setBackgroundColor(Color.argb((int) alpha, 48, 143, 207));
                if (alpha == 0) {
                    mTabLayout.setBackgroundColor(Color.argb(50, 0, 0, 0));
                }
            }
        }
        if (ponsition < lastPonsition) {
            if ((alpha < 255 && lastPonsition != 0) && scrollY <= measuredHeight) {
                // While the image moves up, a drop in the estimate since the last callback sets
                // alpha straight to 255, and scrollY is overwritten with the image's last screen
                // Y, which becomes lastScollY on the next call.
                if(lastScollY>scrollY){
                    scrollY = lastPonsition;
                    alpha = 255;
                }else{
                    // Otherwise alpha is scrollY / imageHeight * 255, e.g. 300 / 400 * 255 =
                    // 191.25, drawn as 191; it is set to 255 once it reaches 255 or scrollY
                    // exceeds 530.
                    alpha = scrollY / (double) measuredHeight * 255;
                    if (alpha >= 255 || scrollY > 530) {
                        alpha = 255;
                    }
                }
                mTabLayout.setBackgroundColor(Color.argb((int) alpha, 48, 143, 207));
            }
        }
        if (ponsition != 0) {
            lastPonsition = ponsition;
        }
        if (lastPonsition != 0 && imagePonsition == 0) {
            imagePonsition = lastPonsition;
        }


    }


    /**
     * 获取scrollY的值
     */
    public int getScrollY() {
        // Rows above the first visible child are counted at its height, plus how far it sits above
        // the top; with no children the offset is 0.
        View c = gridView.getChildAt(0);
        if (c == null) {
            return 0;
        }
        int firstVisiblePosition = gridView.getFirstVisiblePosition();
        int top = c.getTop();
        return -top + firstVisiblePosition * c.getHeight();
    }

    public void requestRecentActions(int page) {
        // The query carries the toy id for the current pid, the URL-encoded category and
        // subcategory, the page number and a fixed page size of 12; the reply arrives through the
        // listener below.
        String url = "http://robot.example:8031/action2" + "?tid=" + Pref.getCurrentToyidWithPid(getActivity(), MyApp.s_pid) + "&cate=" + URLEncoder.encode("学习") + "&subcate=" +
                URLEncoder.encode("诗词") + "&page=" + page + "&pagesize=12";
        ((MyApp) (getActivity().getApplication())).httpGetJSON(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A null reply leaves the placeholder visible and the grid unchanged.
                if (response == null) return;
                iv_imageView.setVisibility(View.GONE);//网络请求数据回来后，将占位imageview隐藏
                gridView.setVisibility(View.VISIBLE);//gridview展示
                //将response数据解析
                list = RecentAction.parseJsonStrForType(response, "lesson", String.valueOf("诗词"));
                // Empty pages add nothing, but the adapter is still notified; a reply for a page that
                // is no longer the next one is dropped.
                if (list.size() != 0 && page == FragStuPoetry.this.page) {
                    // Example: page is 1 and a reply for page 1 brings 12 items, so mList grows by
                    // 12 and page becomes 2; a late second reply for page 1 is then dropped.
                    mList.addAll(list);
                    FragStuPoetry.this.page = page + 1;
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Clears the saved alpha for the last idle tab index and resets tracking, so a new view
        // starts from alpha 0 with no recorded image position.
        Constants.location.put(position, 0);
        alpha = 0.0;
        lastPonsition = 0;
        imagePonsition = 0;
        super.onDestroy();
    }
}
