/*
 * Lists question-and-answer items under a header image and fades in a tab bar's colour as the list
 * scrolls. onCreateView builds the list, starts the page-0 request and registers for scrolling;
 * requestRecentActions fetches pages of 12 and appends parsed items to mList for the adapter.
 * onScroll compares the header's screen y with its previous value to raise or lower the bar's
 * alpha. onScrollStateChanged saves that alpha per selected tab in Constants.location and requests
 * the next page once the last row shows and no request is pending.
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
 *  问答
 */
@SuppressLint({"NewApi", "ValidFragment"})
public class SubFragAnswer extends Fragment implements AbsListView.OnScrollListener {
    private RelativeLayout view;
    private ListView listView;
    private MyListAdapter adapter;
    private List<RecentAction> list, mList;
    private int page;
    // True from a next-page request until its response or error arrives, and blocks further page
    // requests in the meantime.
    private boolean loading;
    private TabLayout mTabLayout;
    private LinearLayout mLayout;
    private ImageView imageView;
    private int position;
    // Tab bar alpha on a 0 to 255 scale, recomputed in onScroll as scroll distance over header
    // height.
    private double alpha = 0;
    // Current and previous list scroll offsets in pixels, as returned by getScrollY.
    private int scrollY,lastScollY;
    // lastPonsition is the header image's last non-zero screen y; imagePonsition keeps the first
    // such value.
    private int lastPonsition = 0,imagePonsition = 0;
    private ImageView iv_imageView;

    // The scroll callbacks call mTabLayout directly, so an instance must come from the TabLayout
    // constructor before any scrolling.
    public SubFragAnswer() {
    }

    // QueFragmentFactory passes the same tab bar to each question page, so scrolling here
    // recolours the bar they all share.
    public SubFragAnswer(TabLayout mTabLayout) {
        this.mTabLayout = mTabLayout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A fresh list every time the view is created, so responses append onto an empty list.
        mList = new ArrayList<>();
        view = (RelativeLayout) View.inflate(getActivity(), R.layout.list_fragment, null);
        iv_imageView=(ImageView)view.findViewById(R.id.iv_imageview);
        iv_imageView.setBackgroundResource(R.drawable.icon_quweiwenda);
        listView = (ListView) view.findViewById(R.id.lv);
        // Inflated separately as a list header; its height is the scroll distance over which alpha
        // goes from 0 to 255.
        mLayout = (LinearLayout) View.inflate(getActivity(), R.layout.head_image, null);
        imageView = (ImageView) mLayout.findViewById(R.id.imageview);
        imageView.setBackgroundResource(R.drawable.icon_quweiwenda);
        Log.d("mmm", "requestRecentActions ===SubFragJoke");
        // The first request uses page 0, reset here along with the list for a recreated view.
        page = 0;
        requestRecentActions(page);
        // Added before setAdapter, which older ListView versions require for header views.
        listView.addHeaderView(mLayout);
        adapter = new MyListAdapter(3, mList, listView, view);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        return view;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState){
            // When scrolling stops, the bar snaps to full colour if the header has scrolled past,
            // alpha is stored for the current tab, and the next page loads at the end of the list.
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                scrollY = getScrollY();
                int height = imageView.getHeight();
                if(scrollY >= height){
                    alpha = 255;
                    mTabLayout.setBackgroundColor(Color.argb(255, 48, 143, 207));
                }
                position = mTabLayout.getSelectedTabPosition();
                // Stored per tab index; the cast drops the fraction, e.g. 127.5 is saved as 127.
                Constants.location.put(position,(int)alpha);
                System.out.println("当前保存的颜色：" + String.valueOf(Constants.location.get(position)));
                // getCount includes the header row, e.g. a header plus 12 items gives a count of
                // 13 and a last index of 12.
                if (!loading && view.getLastVisiblePosition() == view.getCount() - 1) {
                    loading = true;
                    page++;
                    requestRecentActions(page);
                }
                break;
            // While dragging or flinging, only the full-colour snap applies; onScroll updates
            // alpha itself.
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                scrollY = getScrollY();
                height = imageView.getHeight();
                if(scrollY >= height){
                    mTabLayout.setBackgroundColor(Color.argb(255, 48, 143, 207));
                }
                System.out.println("滚动式scrollY:" + scrollY);
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                scrollY = getScrollY();
                height = imageView.getHeight();
                if(scrollY >= height){
                    mTabLayout.setBackgroundColor(Color.argb(255, 48, 143, 207));
                }
                System.out.println("惯性scrollY:" + scrollY);
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The header's screen y falls as the list scrolls down, so comparing it with lastPonsition
        // gives the direction.
        int location[] = new int[2];
        imageView.getLocationOnScreen(location);
        int height = imageView.getHeight();
        int y = location[1];
        lastScollY = scrollY;
        scrollY = getScrollY();
        System.out.println("scrollYs:" + scrollY);
        // Header moving down after colour has started: alpha is scrollY / height * 255, e.g. 100 /
        // 400 gives 63.75, drawn as 63.
        if (y > lastPonsition && lastPonsition != 0 && alpha > 0) {
            alpha = (double) (scrollY) / height * 255;
            Log.d("nnn", "alpha ===" + alpha + "--" + lastPonsition);
            mTabLayout.setBackgroundColor(Color.argb((int) alpha, 48, 143, 207));
            // At exactly zero the bar gets a translucent black instead of a fully transparent
            // blue.
            if (alpha == 0) {
                mTabLayout.setBackgroundColor(Color.argb( 50, 0, 0, 0));
            }
        }
        // Header moving up while the bar is not yet fully coloured and the header has not fully
        // scrolled past.
        if (y < lastPonsition && alpha < 255 && lastPonsition != 0 && scrollY <= height) {
            // If the offset shrank since the previous callback, the bar goes to full colour and
            // scrollY takes the header's last screen y.
            if(lastScollY > scrollY){
                scrollY = lastPonsition;
                alpha = 255;
            }else {
                // Otherwise alpha follows the same ratio and is capped at 255, e.g. 200 / 400
                // gives 127.5.
                alpha = (double) (scrollY) / height * 255;
                if(alpha>=255 || scrollY>530){
                    alpha = 255;
                }
            }
            mTabLayout.setBackgroundColor(Color.argb((int) alpha, 48, 143, 207));
        }
        // A y of 0 is skipped, and while lastPonsition is still 0 neither branch above runs.
        if (y != 0)
            lastPonsition = y;
        if (lastPonsition != 0 && imagePonsition == 0) {
            imagePonsition = lastPonsition;
        }
    }

    /*
    * 监听listview滑动的距离
    * */
    public int getScrollY() {
        View c = listView.getChildAt(0); //this is the first visible row
        // With no rows laid out yet, the offset counts as zero.
        if (c == null) {
            return 0;
        }
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int top = c.getTop();
        // Assumes every row is as tall as the first visible one, e.g. position 2, height 300 and
        // top -50 give 650.
        return -top + firstVisiblePosition * c.getHeight();
    }

    public void requestRecentActions(int page) {
        // Page size is fixed at 12; the category and subcategory are URL-encoded as query values.
        String url = "http://robot.example:8031/action2?tid=" + Pref.getCurrentToyidWithPid(getActivity(), MyApp.s_pid) + "&cate=" + URLEncoder.encode("问答") + "&subcate=" + URLEncoder.encode("趣味问答") + "&page=" + page + "&pagesize=12";
        ((MyApp) (getActivity().getApplication())).httpGetJSON(url, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // Cleared before the null check, so even a null response allows the next page
                // request.
                loading = false;
                if (response == null) {
                    return;
                }
                System.out.println("response:" + response);
                Log.d("mmm", "response ===" + response);
                JSONObject chatJson = response.optJSONObject("chat");
                // Any non-null response swaps the placeholder image for the list.
                iv_imageView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                list = RecentAction.parseJsonStrFromTcpForType(chatJson, "chat", String.valueOf("趣味问答"));
                // Items are appended in the order responses arrive; an empty page adds nothing,
                // but the adapter is still notified.
                if (list.size() != 0) {
                    mList.addAll(list);
                }
                adapter.notifyDataSetChanged();
                Log.d("mmm", "chatJson=" + chatJson+"---list:"+list.size());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the flag is reset; page keeps its incremented value, so the next request at
                // the bottom asks for the page after it.
                loading = false;
            }
        });
    }
}
