/*
 * Lists math lesson items from the server in a paged grid under a header image, and changes the
 * tab bar's background opacity as that header scrolls. Each view creation starts a fresh list and
 * requests page 1. A reply that matches the expected page and holds items is appended and moves
 * page on, and stopping on the last row requests the current page again. onScroll sets alpha from
 * the ratio of scroll offset to header height, while onScrollStateChanged forces full opacity past
 * the header and, when idle, stores alpha for the selected tab in Constants.location. The tab bar
 * comes from the one-argument constructor and is used by the scroll callbacks without a null
 * check.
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

/**
 * 学习主界面的数学页面
 */
@SuppressLint({"NewApi", "ValidFragment"})
public class FragStuMath extends Fragment implements AbsListView.OnScrollListener {

    private GridViewsWithHeaderAndFooter gridView;
    // Items from the latest non-null reply only; shown items accumulate in mList.
    private List<RecentAction> list;
    private MyGridViewAdapter adapter;
    private RelativeLayout view;
    private TabLayout mTabLayout;
    // Starts at 0; onScroll's upward branch runs only while it is below 255, and the downward one
    // only while it is above 0.
    private double alpha = 0;
    // Latest estimate from getScrollY; onScroll copies the old value to lastScollY first so it can
    // tell whether the estimate fell.
    private int scrollY;
    private ImageView imageView;
    private LinearLayout mLayout;
    private int position;
    // Header's previous on-screen Y, updated only with nonzero readings.
    private int lastPonsition = 0;
    private int imagePonsition = 0;
    private int lastScollY;
    private ImageView iv_imageView;
    // First request uses page 1; it advances by one after each non-empty page is loaded.
    private int page = 1;
    private List<RecentAction> mList;

    public FragStuMath() {
    }

    @SuppressLint("ValidFragment")
    public FragStuMath(TabLayout mTabLayout) {
        // Without this constructor mTabLayout stays null.
        this.mTabLayout = mTabLayout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Any earlier items are discarded here, and paging restarts at 1.
        mList = new ArrayList<>();
        page = 1;
        view = (RelativeLayout) View.inflate(getActivity(), R.layout.gird_fragment, null);

        iv_imageView = (ImageView) view.findViewById(R.id.iv_imageview);
        iv_imageView.setBackgroundResource(R.drawable.icon_shuxue);

        mLayout = (LinearLayout) View.inflate(getActivity(), R.layout.head_image, null);
        imageView = (ImageView) mLayout.findViewById(R.id.imageview);
        imageView.setBackgroundResource(R.drawable.icon_shuxue);

        gridView = (GridViewsWithHeaderAndFooter) view.findViewById(R.id.gridview);
        // The header image uses the same drawable as the placeholder.
        gridView.addHeaderView(mLayout);
        // Created before the first request, so the reply handler finds an adapter already
        // assigned.
        adapter = new MyGridViewAdapter(getActivity(), 0, mList, gridView, view, "study");
        requestRecentActions(page);
        gridView.setAdapter(adapter);
        gridView.setOnScrollListener(this);
        return view;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // All three scroll states make the tab opaque once the estimated offset reaches
                // the header height; only the idle one also writes 255 into alpha.
                scrollY = getScrollY();
                int height = imageView.getHeight();
                if (scrollY >= height) {
                    alpha = 255;
                    mTabLayout.setBackgroundColor(Color.argb(255, 48, 143, 207));
                }
                position = mTabLayout.getSelectedTabPosition();
                // Stores the opacity as an int for the currently selected tab.
                Constants.location.put(position, (int) alpha);

                view.getLastVisiblePosition();
                view.getChildCount();
                // True when the last adapter position is on screen; the request uses the current
                // page, which only changes when a matching reply brings items.
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    requestRecentActions(page);
                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                scrollY = getScrollY();
                int height1 = imageView.getHeight();
                if (scrollY >= height1) {
                    mTabLayout.setBackgroundColor(Color.argb(255, 48, 143, 207));
                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                scrollY = getScrollY();
                int height2 = imageView.getHeight();
                if (scrollY >= height2) {
                    mTabLayout.setBackgroundColor(Color.argb(255, 48, 143, 207));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        int[] location = new int[2];
        // Header's on-screen Y, compared with lastPonsition to tell which way it moved.
        imageView.getLocationOnScreen(location);
        int height = imageView.getHeight();
        int locationY = location[1];

        lastScollY = scrollY;
        scrollY = getScrollY();

        System.out.println("scrollYs:" + scrollY);
        // Downward move with some opacity already set: alpha becomes scrollY / height * 255, e.g.
        // scrollY 50 with height 200 gives 63.75, drawn as 63. If that lands on exactly 0 the tab
        // gets a faint translucent black.
        if (locationY > lastPonsition && lastPonsition != 0) {

            if (alpha > 0) {
                alpha = (scrollY / (double) height) * 255;
                Log.d("nnn", "alpha ===" + alpha + "--" + lastPonsition);
                mTabLayout.setBackgroundColor(Color.argb((int) alpha, 48, 143, 207));
                if (alpha == 0) {
                    mTabLayout.setBackgroundColor(Color.argb(50, 0, 0, 0));
                }
            }
        }

        // Upward move below full opacity while scrollY is within the header height. A falling
        // estimate snaps alpha to 255 and sets scrollY to the header position; a rising one uses
        // the ratio, e.g. 180 of 200 gives 229, clamped to 255, with any scrollY over 530 forcing
        // 255.
        if (!(locationY >= lastPonsition) && alpha < 255 && lastPonsition != 0) {
            if (scrollY <= height) {
                if (lastScollY > scrollY) {
                    scrollY = lastPonsition;
                    alpha = 255;
                } else {
                    alpha = (scrollY / (double) height) * 255;
                    if (alpha >= 255 || scrollY > 530) {
                        alpha = 255;
                    }
                }
                mTabLayout.setBackgroundColor(Color.argb((int) alpha, 48, 143, 207));
            }
        }
        // Zero readings are skipped so the next comparison still uses the last real position.
        if (locationY != 0) {
            lastPonsition = locationY;// 旧的顶部位置
        }
        if (lastPonsition != 0 && imagePonsition == 0) {
            imagePonsition = lastPonsition;
        }
    }

    // Rough offset: first visible position times the first child's height, minus that child's top.
    // Example: position 3, height 120, top -40 gives 40 + 360 = 400. Uneven row heights make it
    // approximate; it is 0 when the grid has no children.
    public int getScrollY() {
        View c = gridView.getChildAt(0);
        if (c == null) {
            return 0;
        }
        int firstVisiblePosition = gridView.getFirstVisiblePosition();
        int top = c.getTop();
        return -top + firstVisiblePosition * c.getHeight();
    }

    public void requestRecentActions(final int page) {
        // Requests 12 items of the given page for the toy id from Pref and MyApp.s_pid; category
        // and subcategory are URL-encoded.
        String url = "http://robot.vendor.example:8031/action2?tid="
                + Pref.getCurrentToyidWithPid(getActivity(), MyApp.s_pid) + "&cate="
                + URLEncoder.encode("学习") + "&subcate=" + URLEncoder.encode("数学")
                + "&page=" + page + "&pagesize=12";
        ((MyApp) getActivity().getApplication()).httpGetJSON(url,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if (response == null) {
                            return;
                        }
                        // Any non-null reply shows the grid and hides the placeholder, even when
                        // it carries no items; a null one changes nothing.
                        iv_imageView.setVisibility(View.GONE);
                        gridView.setVisibility(View.VISIBLE);
                        list = RecentAction.parseJsonStrForType(response, "lesson",
                                String.valueOf("数学"));
                        // A reply for a page that is no longer the next one is dropped.
                        if (list.size() != 0 && page == FragStuMath.this.page) {
                            mList.addAll(list);
                            FragStuMath.this.page = page + 1;
                        }
                        // Refreshes the grid after every non-null reply, added items or not.
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Zeroes the stored opacity for the position saved at the last idle stop and clears alpha
        // and the header positions.
        Constants.location.put(position, 0);
        alpha = 0;
        lastPonsition = 0;
        imagePonsition = 0;
        super.onDestroy();
    }
}
