/*
 * Browses on-demand media in two modes. In normal mode, a left list of top-level categories drives
 * a right list of subcategories. Picking a subcategory switches to secondary mode, which lists
 * matching media page by page. Requests go out through the TCP service, and replies come back as
 * bus events handled by the onEventMainThread methods. These fill rightData from the subcategory
 * map, append search results to secondryMediaList and mMapIdMedia, or replace the right list with
 * cartoon names. setPageMode swaps the views between the modes, and search() runs a keyword query
 * in the secondary view with its title bar hidden. The parent fragment is cast to FragmentOnDemand
 * for its filter bar and search title.
 */
package com.mitenia.parentclient.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.adapter.DemandCateLeftAdapter;
import com.mitenia.parentclient.adapter.DemandCateRightAdapter;
import com.mitenia.parentclient.adapter.DemandMediaAdapter;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.entry.DemandMedia;
import com.mitenia.parentclient.util.DLog;
import com.mitenia.parentclient.util.Utils;
import com.mitenia.tcp.ParentGetSearchMediaEvent;
import com.mitenia.tcp.ParentGetSubCategoryListEvent;
import com.mitenia.tcp.TestGetCartoonListEvent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类浏览视图界面。
 */
public class SubFragDemandCategory extends DemandSubscriberFragment implements DemandFilterable {
    private static final String Tag = "SubFragDemanCategory";

    /**
     * Holds PAGE_MODE_NORMOL or PAGE_MODE_SECONDRY and is written only by setPageMode.
     */
    int mPageMode = PAGE_MODE_NORMOL;
    /**
     * 界面是否已经被创建。
     */
    private boolean hasBeenCreated;

    /**
     * Set once a subcategory reply parses. Until then, every onStart sends the request again.
     */
    private boolean mSubcategoryRefreshed;
    /**
     * The data object of the subcategory reply, mapping each top-level category name to a JSON
     * array of subcategory names.
     */
    private JSONObject mCategoryData;

    /**
     * onCreateView()创建的视图部件，界面的根视图。
     */
    View layout;
    /**
     * 普通（非搜索模式）界面。
     */
    View normalView;
    /**
     * 显示一级分类的列表
     */
    private ListView leftListView;

    /**
     * 显示与左侧分类相对应的子分类，每一个子分类代表一种资源查询。
     */
    private ListView rightListView;

    /**
     * Results of the current query indexed by media id, read by getMediaById. setPageMode clears
     * it together with secondryMediaList when entering secondary mode.
     */
    private HashMap<Integer, DemandMedia> mMapIdMedia = new HashMap<>();

    /**
     * 在数据为空的时候显示的的无数据标签
     */
    ImageView emptyListLabel;
    /**
     * 数据列表显示界面，显示搜索出来的媒体。（对应于一般模式界面）
     */
    View secondryView;
    /**
     * 在搜索模式界面显示的标题条视图。
     */
    View titleView;
    /**
     * 返回按钮
     */
    ImageView backView;
    /**
     * 左侧提示图标
     */
    ImageView leftTitleIcon;
    /**
     * 左侧标题
     */
    TextView leftTitle;
    /**
     * 右侧的当前的二级分类的名称
     */
    TextView rightTitle;
    /**
     * 显示用户所选择的二级分类的资源，列表形式。
     */
    private ListView secondryListView;
    /**
     * secondryListView上的padView。
     */
    View idlePadView;

    /**
     * 左列表适配器
     */
    DemandCateLeftAdapter leftAdapter;

    /**
     * 右侧适配器。
     */
    DemandCateRightAdapter rightAdapter;

    /**
     * 列表数据。
     */
    List<DemandMedia> secondryMediaList = new ArrayList<>();

    /**
     * 动画片数据列表
     */
    private List<DemandMedia> list = new ArrayList<>();

    /**
     * 列表展示界面的数据视图适配器
     */
    DemandMediaAdapter mediaAdapter;

    /**
     * Names shown in the right list. They are rebuilt from mCategoryData when a left row is
     * picked, or replaced with cartoon names by updateCartoonList.
     */
    List<String> rightData = new ArrayList<>();

    /**
     * 当前搜索的分类。
     */
    String searchCate;
    /**
     * 当前搜索的子分类
     */
    String searchSubcate;

    /**
     * 当前搜索的关键字。
     */
    String searchKeyword;

    /**
     * 当前显示的列表的页数。
     */
    int currentPage;

    /**
     * 是否到列表的尾页。
     */
    boolean isLastPage;

    /**
     * 普通界面模式,显示一级分类界面，
     */
    public static final int PAGE_MODE_NORMOL = 0;

    /**
     * 分类展示界面模式，显示二级分类及所包含的音视频列表。
     */
    public static final int PAGE_MODE_SECONDRY =
            PAGE_MODE_NORMOL + 1;

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The adapters are built in onAttach so that they exist before onCreateView attaches them.
        // The media adapter shares secondryMediaList and the right adapter shares rightData, so
        // changing those lists and calling notifyDataSetChanged updates the screen.
        mediaAdapter = new DemandMediaAdapter(
                (FragmentOnDemand) getParentFragment(), getActivity(),
                secondryMediaList);
        leftAdapter = new DemandCateLeftAdapter(getActivity());
        rightAdapter = new DemandCateRightAdapter(getActivity(), rightData);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.subfrag_ondemand_category, container, false);

        emptyListLabel = (ImageView) layout.findViewById(R.id.ondemand_list_empty_label);
        leftListView = (ListView) layout.findViewById(R.id.ondemand_categoty_left_list);
        rightListView = (ListView) layout.findViewById(R.id.ondemand_categoty_right_list);
        normalView = layout.findViewById(R.id.ondemand_categoty_normal_view);

        leftListView.setAdapter(leftAdapter);
        leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view,
                                              int position,
                                              long id) {
                // Tapping the row that is already selected does nothing. Otherwise the right list
                // is rebuilt from the cached category data, and it stays empty if that data has
                // not arrived yet.
                if (leftAdapter.leftSelectedPosition != position) {
                    leftAdapter.leftSelectedPosition = position;
                    leftAdapter.notifyDataSetChanged();
                    rightData.clear();

                    String cate = DemandMedia.MEDIA_TYPE_ARRAY[position];
                    searchCate = cate;//点击的字符串
                    Log.d("abc", "data = " + mCategoryData);
                    if (mCategoryData != null) {
                        JSONArray array = mCategoryData.optJSONArray(cate);
                        for (int i = 0; array != null && i < array.length(); i++) {
                            try {
                                rightData.add(array.getString(i));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        rightAdapter.notifyDataSetChanged();
                    }
                    // Left position 5 also sends a cartoon list request with arguments 1 and 100.
                    // Its reply later overwrites rightData through updateCartoonList.
                    if (5 == position) {
                        MyApp.getTcpService().getCartoonList(1,100);

                    }
                    // 更新右边列表数据
                }
            }
        });

        rightListView.setAdapter(rightAdapter);
        rightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view,
                                              int position, long id) {
                // Picking a subcategory clears old results through setPageMode, resets paging, and
                // asks for page 1 with 10 items. For the cartoon category, only the network check
                // runs here, and list must hold an entry at the same position as the tapped row.
                leftAdapter.rightSelectedPosition = position;
                setPageMode(PAGE_MODE_SECONDRY);
                searchKeyword = "";
                searchCate = DemandMedia.MEDIA_TYPE_ARRAY[leftAdapter.leftSelectedPosition];
                searchSubcate = rightData.get(position);
                rightTitle.setText(searchSubcate);
                isLastPage = false;
                if (searchCate.equals("动画片")) {
                    DemandMedia media = list.get(position);
                    if (!Utils.isNetworkAvaible(getActivity())) {
                        Utils.showToast(getContext(),getString(R.string.http_network_disconnect));
                        return;
                    }
                } else {
                    MyApp.getTcpService().getSearchMedia(
                            1, searchKeyword, searchCate, searchSubcate, 10);
                }

            }
        });
        // Starts from whichever row the left adapter has selected, so the search state matches the
        // highlighted category.
        searchCate =
                DemandMedia.MEDIA_TYPE_ARRAY[leftAdapter.leftSelectedPosition];

        // Must run before setPageMode, which uses secondryListView, idlePadView, secondryView and
        // titleView set up there.
        initSecondaryView();
        setPageMode(PAGE_MODE_NORMOL);
        // Lets setUserVisibleHint switch modes only once the views exist, because that callback
        // can arrive before onCreateView.
        hasBeenCreated = true;
        return layout;
    }

    private void updateCartoonList(String desc) {

        if (TextUtils.isEmpty(desc)) {
            return;
        }
        try {
            // Parses an array of objects whose url, source and name fields become picurl, url and
            // name. A parse error is only logged, and any entries added before it stay in both
            // lists.
            JSONArray data = new JSONArray(new String(desc.getBytes(), "UTF-8"));
            rightData.clear();
            list.clear();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject mediaInfo = data.getJSONObject(i);
                    DemandMedia media = new DemandMedia();
                    media.picurl = mediaInfo.optString("url");
                    media.url = mediaInfo.optString("source");
                    media.name = new String(mediaInfo.optString("name").getBytes(), "UTF-8");
                    media.format = "动画片";
                    // list is cleared with rightData above, so positions stay aligned with
                    // rightData.
                    list.add(media);
                    rightData.add(
                            new String(mediaInfo.optString("name").getBytes(), "UTF-8"));
                }
            rightAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the cartoon list reply's description string to updateCartoonList, which ignores an
     * empty one.
     */
    public void onEventMainThread(TestGetCartoonListEvent event) {
        DLog.p(getClass().getName(),
                "ToyGetCartoonListEvent"
        );
        updateCartoonList(event.mDesc);
    }

    /**
     * 初始化右侧的列表浏览界面。
     */
    private void initSecondaryView() {
        secondryView =
                layout.findViewById(R.id.ondemand_categoty_secondry_view);
        titleView =
                layout.findViewById(R.id.ondemand_category_secondry_title_view);
        leftTitleIcon = (ImageView) layout.findViewById(R.id.ondemand_categoty_secondry_left_icon);
        leftTitleIcon.setImageResource(DemandMedia.MEDIA_CATEGORY_ICONS[0]);
        leftTitle = (TextView) layout.findViewById(R.id.ondemand_categoty_secondry_left_title);
        leftTitle.setText(DemandMedia.MEDIA_TYPE_ARRAY[0]);
        rightTitle = (TextView) layout.findViewById(R.id.ondemand_categoty_secondry_right_title);
        backView = (ImageView) layout.findViewById(R.id.ondemand_categoty_secondry_title_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                setPageMode(PAGE_MODE_NORMOL);
            }
        });

        secondryListView = (ListView) layout.findViewById(R.id.ondemand_categoty_secondry_list);
        // A 58dp spacer header at the top of the result list. search() removes it and setPageMode
        // adds it back, so getCount includes it only while browsing by subcategory.
        idlePadView = LayoutInflater.from(getActivity()).inflate(R.layout.idle_view, null);
        idlePadView.setLayoutParams(
                new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(getActivity(), 58)));
        secondryListView.addHeaderView(idlePadView);
        secondryListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // When the list settles on its last row and no last page has been flagged, the
                    // next page of the same keyword, category and subcategory is requested. The
                    // reply then overwrites currentPage with the page number it reports.
                    if (secondryListView.getLastVisiblePosition()
                            == secondryListView.getCount() - 1 && !isLastPage) {
                        MyApp.getTcpService().getSearchMedia(++currentPage,
                                searchKeyword, searchCate, searchSubcate,
                                10);
                    }
                }
            }

            @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {

            }
        });
        secondryListView.setAdapter(mediaAdapter);
    }

    /**
     * 切换界面模式应调用本方法。
     *
     * @param mode
     * @see #mPageMode
     */
    public void setPageMode(int mode) {
        mPageMode = mode;
        // Restores the spacer after a keyword search removed it, without adding it twice.
        if (secondryListView.getHeaderViewsCount() <= 0) {
            secondryListView.addHeaderView(idlePadView);
        }
        if (mode == PAGE_MODE_NORMOL) {
            normalView.setVisibility(View.VISIBLE);
            if (secondryView != null) {
                secondryView.setVisibility(View.GONE);
            }
            ((FragmentOnDemand) getParentFragment()).setFilterVisible(false);
            emptyListLabel.setVisibility(View.GONE);
        } else if (mode == PAGE_MODE_SECONDRY) {
            // Old results are discarded before the new reply arrives, so the empty check below
            // sees size 0 and shows the label only when offline.
            secondryMediaList.clear();
            mMapIdMedia.clear();
            leftTitle.setText(
                    DemandMedia.MEDIA_TYPE_ARRAY[leftAdapter.leftSelectedPosition]);
            leftTitleIcon.setImageResource(DemandMedia.MEDIA_CATEGORY_ICONS[
                    leftAdapter.leftSelectedPosition]);
            ((FragmentOnDemand) getParentFragment()).setFilterVisible(true);
            checkIsMediaListEmpty(secondryMediaList.size());
        }
        titleView.setVisibility(View.VISIBLE);
    }

    public int getPageMode() {
        return mPageMode;
    }

    public void search(String keyword, String category) {
        // Repeating the current keyword and category is ignored. Otherwise page 1 of a search
        // across the whole category (empty subcategory) is requested, and the old results and the
        // title bar are cleared.
        if (keyword.equals(searchKeyword) && category.equals(searchCate)) {
            return;
        }
        MyApp.getTcpService().getSearchMedia(1, keyword,
                category, "", 10);
        if (secondryListView.getHeaderViewsCount() >= 1) {
            secondryListView.removeHeaderView(idlePadView);
        }

        searchKeyword = keyword;
        searchCate = category;
        searchSubcate = "";
        secondryMediaList.clear();
        titleView.setVisibility(View.GONE);
        isLastPage = false;
        ((FragmentOnDemand) getParentFragment()).setFilterVisible(true);
    }

    @Override public void onStart() {
        DLog.e(Tag, "onStart");
        super.onStart();
        // refresh category
        if (!mSubcategoryRefreshed) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < DemandMedia.MEDIA_TYPE_ARRAY.length; i++) {
                array.put(DemandMedia.MEDIA_TYPE_ARRAY[i]);
            }
            MyApp.getTcpService().getSubCategoryList(array);
        }
    }

    @Override public void onResume() {
        super.onResume();
        DLog.e(Tag, "onResume");
        // Paging is re-armed on every resume, so scrolling to the bottom asks the server again
        // even after a last page.
        isLastPage = false;
        checkIsMediaListEmpty(secondryMediaList.size());
    }

    @Override public void onStop() {
        DLog.e(Tag, "onStop");
        // Leaving the screen clears the text in the parent's search field.
        super.onStop();
        ((FragmentOnDemand) getParentFragment()).searchTitleView
                .clearSearchContent();
    }

    @Override public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible after the views exist always returns the fragment to normal mode.
        if (getUserVisibleHint() && hasBeenCreated) {
            setPageMode(PAGE_MODE_NORMOL);
            if (getPageMode() == PAGE_MODE_SECONDRY) {
                if (isFavoriteChanged()) {
                    mediaAdapter.notifyDataSetChanged();
                    setFavoriteChanged(false);
                }
            }
        }
    }


    /**
     * The no-data label shows only when offline with an empty list. An empty result while online
     * leaves it hidden.
     */
    public void checkIsMediaListEmpty(int listSize) {
        if (!Utils.isNetworkAvaible(getActivity()) && listSize == 0) {
            emptyListLabel.setVisibility(View.VISIBLE);
        } else {
            emptyListLabel.setVisibility(View.GONE);
        }
    }

    public void onEventMainThread(com.mitenia.tcp.ParentGetSubCategoryListEvent e) {
        DLog.p(Tag, "ParentGetSubCategoryListEvent");
        JSONObject rootJson = null,
                data = null;
        try {
            rootJson = new JSONObject(e.mDesc);
            data = rootJson.getJSONObject("data");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // A reply that is not JSON or has no data object is dropped, leaving mSubcategoryRefreshed
        // false so the next onStart retries.
        if (rootJson == null || data == null) {
            return;
        }

        mSubcategoryRefreshed = true;
        mCategoryData = data;
        rightData.clear();

        // Only the subcategories of the selected category are copied now. The others are read from
        // mCategoryData when the user picks them on the left.
        JSONArray array = data.optJSONArray(DemandMedia.MEDIA_TYPE_ARRAY[leftAdapter.leftSelectedPosition]);
        for (int i = 0; array != null && i < array.length(); i++) {
            try {
                rightData.add(array.getString(i));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        rightAdapter.notifyDataSetChanged();
    }

    public void onEventMainThread(com.mitenia.tcp.ParentGetSearchMediaEvent e) {
        DLog.p(Tag, "ParentGetSearchMediaEvent");
        JSONArray data = null;
        try {
            JSONObject rootObj = new JSONObject(e.mDesc);
            data = rootObj.getJSONArray("data");
            currentPage = rootObj.getInt("page");

            // An empty reply while nothing is shown gives a toast, marks the last page and returns
            // to normal mode through setUserVisibleHint. An empty later page falls through and
            // appends nothing.
            if (data.length() == 0 && secondryMediaList.size() == 0) {
                Toast.makeText(getContext(), "抱歉，您搜索的内容暂时没有！", Toast.LENGTH_LONG).show();
                isLastPage = true;
                setUserVisibleHint(true);
                return;
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        Log.e(Tag, e.mDesc);
        // Gson maps each array element onto DemandMedia fields. Results are appended, so later
        // pages extend the list, and the list jumps to the top only when the reply reports page 1.
        List<DemandMedia> list = new Gson().fromJson(data.toString(),
                new TypeToken<List<DemandMedia>>() {
                }.getType());

        for (DemandMedia media : list) {
            mMapIdMedia.put(media.id, media);
        }

        normalView.setVisibility(View.GONE);
        secondryView.setVisibility(View.VISIBLE);
        secondryMediaList.addAll(list);
        mediaAdapter.notifyDataSetChanged();
        if (currentPage == 1) {
            secondryListView.setSelection(0);
        }
        checkIsMediaListEmpty(secondryMediaList.size());
    }

    @Override public void filter(String keyword) {
        // Filtering is done entirely by the media adapter over its shared list.
        mediaAdapter.filter(keyword);
    }

    @Override
    DemandMedia getClickMedia(int postion) {
        // The position is used directly as an index into secondryMediaList, with no adjustment for
        // the list's header row.
        return secondryMediaList.get(postion);
    }

    @Override
    void notifyDataSetChanged() {
        mediaAdapter.notifyDataSetChanged();
    }

    @Override
    DemandMedia getMediaById(int id) {
        // Returns null for an id not present in the current result set.
        return mMapIdMedia.get(id);
    }
}
