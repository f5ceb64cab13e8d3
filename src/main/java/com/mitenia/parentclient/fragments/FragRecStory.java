/*
 * Shows a paged grid of story items fetched from the server below a header image, and fades the
 * tab bar's background in as that header scrolls away. onCreateView builds the views and asks for
 * page 0. Each reply that brings items for the expected page is appended and advances page, and an
 * idle stop on the last row asks for the next page. onScroll and onScrollStateChanged share
 * scrollY, alpha and lastPonsition to work out the tab color, and the idle state stores alpha
 * under the selected tab position in Constants.location. mTabLayout must come from the
 * one-argument constructor, since every scroll callback uses it without a null check.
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
 * 娱乐界面的故事页面
 */
@SuppressLint({"NewApi", "ValidFragment"})
public class FragRecStory extends Fragment implements AbsListView.OnScrollListener {

    private GridViewsWithHeaderAndFooter gridView;
    // Holds only the items parsed from the latest non-null reply; mList gathers everything shown.
    private List<RecentAction> list;
    private MyGridViewAdapter adapter;
    // Index of the next page to ask for; it moves forward only inside the reply handler.
    private int page;
    private RelativeLayout view;
    private TabLayout mTabLayout;
    // Tab background opacity from 0 to 255, set from the scroll ratio in onScroll and forced to
    // 255 when an idle stop leaves the header fully scrolled past.
    private double alpha = 0;
    private int scrollY;
    private ImageView imageView;
    private LinearLayout mLayout;
    private int position;
    // Previous on-screen Y of the header image; 0 means no reading yet, so the first onScroll only
    // records a position and changes no color.
    private int lastPonsition = 0;
    private int imagePonsition = 0;
    private int lastScollY;
    // Placeholder image that the first non-null reply hides.
    private ImageView iv_imageView;
    private List<RecentAction> mList;

    public FragRecStory() {
    }

    @SuppressLint("ValidFragment")
    public FragRecStory(TabLayout mTabLayout) {
        this.mTabLayout = mTabLayout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Recreated on every view creation, so items loaded for an earlier view are dropped and
        // paging restarts from page 0.
        mList = new ArrayList<>();
        page = 0;
        view = (RelativeLayout) View.inflate(getActivity(), R.layout.gird_fragment, null);

        iv_imageView = (ImageView) view.findViewById(R.id.iv_imageview);
        iv_imageView.setBackgroundResource(R.drawable.icon_gushi);

        mLayout = (LinearLayout) View.inflate(getActivity(), R.layout.head_image, null);
        imageView = (ImageView) mLayout.findViewById(R.id.imageview);
        imageView.setBackgroundResource(R.drawable.icon_gushi);

        gridView = (GridViewsWithHeaderAndFooter) view.findViewById(R.id.gridview);
        // The reply handler uses adapter, which is only assigned a few lines below.
        requestRecentActions(page);
        gridView.addHeaderView(mLayout);
        adapter = new MyGridViewAdapter(getActivity(), 2, mList, gridView, view, "recreation");
        gridView.setAdapter(adapter);
        gridView.setOnScrollListener(this);
        return view;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                scrollY = getScrollY();
                // In all three states the tab turns opaque once scrollY reaches the header height,
                // but only the idle state also stores 255 into alpha.
                int height = imageView.getHeight();
                if (scrollY >= height) {
                    alpha = 255;
                    mTabLayout.setBackgroundColor(Color.argb(255, 48, 143, 207));
                }
                // Saves the current alpha, truncated to int, for whichever tab is selected at the
                // time of the stop.
                position = mTabLayout.getSelectedTabPosition();
                Constants.location.put(position, (int) alpha);

                // Reaching the last row requests the next page; page advances only when a reply
                // for it brings items, so a repeated stop at the bottom asks for the same page.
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
        // locationY is the header's screen Y; a larger value than the previous reading means the
        // header moved down, a smaller one that it moved up.
        int[] location = new int[2];
        imageView.getLocationOnScreen(location);
        int height = imageView.getHeight();
        int locationY = location[1];

        lastScollY = scrollY;
        scrollY = getScrollY();

        System.out.println("scrollYs:" + scrollY);
        if (locationY > lastPonsition && lastPonsition != 0) {

            // Fading back only happens once the tab has some opacity. Example: header height 400
            // and scrollY 200 give alpha 127.5, drawn as 127; alpha of exactly 0 gives a light
            // translucent black instead.
            if (alpha > 0) {
                alpha = (scrollY / (double) height) * 255;
                Log.d("nnn", "alpha ===" + alpha + "--" + lastPonsition);
                mTabLayout.setBackgroundColor(Color.argb((int) alpha, 48, 143, 207));
                if (alpha == 0) {
                    mTabLayout.setBackgroundColor(Color.argb(50, 0, 0, 0));
                }
            }
        }
        // Header moving up, tab not yet opaque, scrollY within the header height: if the computed
        // scroll fell since the last call the tab snaps to opaque; otherwise alpha follows the
        // ratio, e.g. scrollY 100 of height 400 gives 63, capped at 255, and any scrollY above 530
        // also forces 255.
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
        // A zero Y is not recorded, so it never resets the comparison base.
        if (locationY != 0) {
            lastPonsition = locationY;// 旧的顶部位置
        }
        // imagePonsition keeps the first nonzero header position seen.
        if (lastPonsition != 0 && imagePonsition == 0) {
            imagePonsition = lastPonsition;
        }
    }

    // Estimates the grid's scroll offset from the first visible child, treating every row as that
    // child's height: first visible position 2, row height 100 and top -30 give 30 + 200 = 230.
    // Returns 0 while the grid has no children.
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
        // Asks for 15 items of the given page for the current toy id, with category and
        // subcategory URL-encoded; page is final so the reply can compare it with the field.
        String url = "http://robot.vendor.example:8031/action2?tid="
                + Pref.getCurrentToyidWithPid(getActivity(), MyApp.s_pid) + "&cate="
                + URLEncoder.encode("娱乐") + "&subcate=" + URLEncoder.encode("故事") + "&page=" + page + "&pagesize=15";

        ((MyApp) getActivity().getApplication()).httpGetJSON(url,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if (response == null) {
                            return;
                        }
                        // Any non-null reply, even an empty one, swaps the placeholder for the
                        // grid; a null reply leaves both as they were.
                        iv_imageView.setVisibility(View.GONE);
                        gridView.setVisibility(View.VISIBLE);
                        list = RecentAction.parseJsonStrForType(response, "video",
                                String.valueOf("故事"));
                        // A reply for a page that is no longer the next one is dropped.
                        if (list.size() != 0 && page == FragRecStory.this.page) {
                            mList.addAll(list);
                            FragRecStory.this.page = page + 1;
                        }
                        // The grid is refreshed after every non-null reply, whether or not items
                        // were added.
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Clears the stored alpha for the tab position last saved at an idle stop, and resets the
        // scroll-tracking fields.
        Constants.location.put(position, 0);
        alpha = 0;
        lastPonsition = 0;
        imagePonsition = 0;
        super.onDestroy();
    }
}
