/*
 * Shows one subject's recent lessons in a grid under a header image and fades the shared
 * TabLayout's background as the grid scrolls. The lessons come from a JSON file cached per toy,
 * and type picks math, English or poetry. onCreateView loads and parses that cache, fills the
 * adapter and registers the fragment as scroll listener. onScroll recomputes alpha from getScrollY
 * whenever the header image moves on screen. onScrollStateChanged makes the tab opaque once the
 * scroll passes the image height and, on idle, stores alpha per tab index in Constants.location.
 */
package com.mitenia.parentclient.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.adapter.MyGridViewAdapter;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.entry.RecentAction;
import com.mitenia.parentclient.util.Constants;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.util.Utils;
import com.mitenia.parentclient.widget.GridViewsWithHeaderAndFooter;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "NewApi" ,"ValidFragment"})
public class FragStuPage extends Fragment implements AbsListView.OnScrollListener {


    // Selects the subject in onCreateView: 0, 1 or 2; any other value matches no case, so list
    // keeps its earlier value (null on a first view).
    private int type = 0;
    private GridViewsWithHeaderAndFooter gridView;
    private List<RecentAction> list;
    private ImageView imageView;

    private LinearLayout mLayout;
    private JSONObject recentJSON;
    // Current tab background alpha, 0 to 255, shared by both scroll callbacks and saved per tab on
    // idle.
    private double alpha = 0.0;
    // Header image's screen Y from the previous onScroll; 0 means nothing recorded yet, and both
    // alpha branches require it to be nonzero.
    private int lastPonsition = 0;
    // First nonzero screen Y seen for the header image, set once in onScroll.
    private int imagePonsition = 0;
    private String mCategory = "study";
    private TabLayout mTabLayout;

    // The system re-creates fragments through this no-argument constructor, which leaves type at 0
    // and mTabLayout null.
    public FragStuPage() {
    }

    public FragStuPage(int type,TabLayout tabLayout) {
        this.type = type;
        this.mTabLayout = tabLayout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout view = (RelativeLayout) View.inflate(getActivity(), R.layout.gird_fragment, null);
        // The head_image layout becomes the grid's header row, so the image scrolls away with the
        // content and its screen Y drives onScroll.
        mLayout = (LinearLayout) View.inflate(getActivity(), R.layout.head_image, null);
        imageView = (ImageView) mLayout.findViewById(R.id.imageview);
        gridView = (GridViewsWithHeaderAndFooter) view.findViewById(R.id.gridview);
        gridView.addHeaderView(mLayout);

        // The cache file name joins the toy id for the current pid with "_recent_action.obj"; the
        // stored object is cast to String, so it must hold JSON text.
        String readObj = (String) Utils.readObjectFromFile(getActivity().getApplicationContext().getCacheDir() + File.separator +
                Pref.getCurrentToyidWithPid(getActivity(), MyApp.s_pid) + "_recent_action.obj");
        // When nothing is read the fragment returns no view, so no grid, adapter or listeners are
        // set up.
        if (readObj == null) return null;

        // On malformed text the exception is only printed and recentJSON keeps its earlier value,
        // null on a first view.
        try {
            recentJSON = new JSONObject(readObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        switch (type) {
            case 0:
                imageView.setImageResource(R.drawable.icon_shuxue);//将顶部图片替换为数学图片
                //解析recentJSON数据，返回数学数据的列表
                list = RecentAction.parseJsonStrForType(recentJSON, "lesson", String.valueOf("数学"));
                break;
            case 1:
                imageView.setImageResource(R.drawable.icon_yingyu);//将顶部图片替换为英语图片
                //解析recentJSON数据，返回英语数据的列表
                list = RecentAction.parseJsonStrForType(recentJSON, "lesson", String.valueOf("英语"));
                break;
            case 2:
                imageView.setImageResource(R.drawable.icon_shici);//将顶部图片替换为古诗词图片
                //解析recentJSON数据，返回古诗词数据的列表
                list = RecentAction.parseJsonStrForType(recentJSON, "lesson", String.valueOf("诗词"));
                break;
        }

        gridView.setAdapter(new MyGridViewAdapter(getActivity(), type, list, gridView, view,mCategory));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RecentAction recentAction = list.get(position);
                // Items whose category is "video" hand their url to any app that accepts
                // ACTION_VIEW for video/3gp; other categories do nothing on click.
                if ("video".equals(recentAction.category)) {
                    if(!"动画片".equals(type)){
                        Uri uri = Uri.parse(recentAction.url);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, "video/3gp");
                        startActivity(intent);
                    }
                }
            }
        });
        gridView.setOnScrollListener(this);
        return view;
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Every state turns the tab opaque once the estimated scroll reaches the header image
        // height; only idle writes 255 into alpha, and idle records alpha whether or not that
        // happened.
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                int scrollY = getScrollY();
                int measuredHeight = imageView.getHeight();
                if (scrollY >= measuredHeight) {
                    mTabLayout.setBackgroundColor(Color.argb(255, 48, 143, 207));
                }
                System.out.println("惯性scrollY:" + scrollY);
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                if (getScrollY() >= imageView.getHeight()) {
                    alpha = 255;
                    mTabLayout.setBackgroundColor(Color.argb(255, 48, 143, 207));
                }
                // Saves alpha, truncated to int, under the selected tab index; for example a
                // scroll of 200 over a 400-pixel image gives 127.5, stored as 127.
                int currentPager = mTabLayout.getSelectedTabPosition();
                Constants.location.put(currentPager, (int) alpha);
                System.out.println("当前保存的颜色：" + Constants.location.get(currentPager));
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                int scrollY2 = getScrollY();
                int measuredHeight2 = imageView.getHeight();
                if (scrollY2 >= measuredHeight2) {
                    mTabLayout.setBackgroundColor(Color.argb(255, 48, 143, 207));
                }
                System.out.println("滚动式scrollY:" + scrollY2);
                break;
        }
    }


    /**
     * 透明度随滚动距离在0-255之间变化
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // getLocationOnScreen fills [x, y]; only y is used, and it falls as the header scrolls up.
        int[] imagePosition = new int[2];
        imageView.getLocationOnScreen(imagePosition);

        int measuredHeight = imageView.getHeight();
        int ponsition = imagePosition[1];
        int scrollYs = getScrollY();
        System.out.println("scrollYs:" + scrollYs);
        // The image moved down, so the list is heading back toward the top: while alpha is above 0
        // it follows scrollY / imageHeight * 255, e.g. 100 / 400 * 255 = 63.75, drawn as 63, and
        // exactly 0 switches to a translucent black background.
        if (ponsition > lastPonsition&&lastPonsition!=0) {
            if (alpha > 0) {
                alpha = scrollYs/ (double) measuredHeight * 255;
                Log.d("nnn", "alpha ===" + alpha + "--" + lastPonsition);
                mTabLayout.setBackgroundColor(Color.argb((int) alpha, 48, 143, 207));
                if (alpha == 0) {
                    mTabLayout.setBackgroundColor(Color.argb(50, 0, 0, 0));
                }
            }
        }
        // The image moved up: while not yet opaque and still within one image height, alpha grows
        // with the scroll and is set to 255 once it reaches 255 or scrollYs exceeds 530.
        if (ponsition < lastPonsition) {
            if ( (alpha < 255&&lastPonsition!=0)&&scrollYs<=measuredHeight) {
                Log.d("nnn", "alphas ===" + alpha + "--" + lastPonsition);
                alpha = scrollYs / (double) measuredHeight * 255;
                if (alpha >= 255||scrollYs>530) {
                    alpha = 255;
                }
                System.out.println("alpha:" + alpha);
                System.out.println("scrollY:" + scrollYs);

                mTabLayout.setBackgroundColor(Color.argb((int) alpha, 48, 143, 207));
            }
        }
        // A zero reading is not stored, so the previous Y stays the comparison base.
        if (ponsition != 0) {
            lastPonsition = ponsition;
        }

        if (lastPonsition != 0 && imagePonsition == 0) {//获得图片Y轴坐标
            imagePonsition = lastPonsition;
        }

    }

    /**
     * 获取scrollY的值
     */
    public int getScrollY() {
        // Estimates the scroll offset from the first visible child: rows above it are counted at
        // that child's height, plus how far it sits above the top. Example: first visible position
        // 2, child height 300, top -50 gives 50 + 600 = 650; with no children it returns 0.
        View c = gridView.getChildAt(0);
        if (c == null) {
            return 0;
        }
        int firstVisiblePosition = gridView.getFirstVisiblePosition();
        int top = c.getTop();

        return -top + firstVisiblePosition * c.getHeight() ;
    }


}
