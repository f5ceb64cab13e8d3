/*
 * Shows a paged list of recommended media. Becoming visible with an empty list requests page 1.
 * Each ParentGetRecommendMediaEvent appends its page to list and the id map, takes currentPage
 * from the reply, and marks the last page when a page comes back empty. Scrolling to rest on the
 * final row requests the next page. When a format other than "全部" is selected and fewer than
 * SINGLE_PAGE_ITEM_COUNT items match, both filter() and the event handler request another page.
 * Fetching therefore continues until enough items match or the pages run out.
 */
package com.mitenia.parentclient.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.adapter.DemandMediaAdapter;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.entry.DemandMedia;
import com.mitenia.parentclient.util.DLog;
import com.mitenia.parentclient.util.Utils;
import com.mitenia.tcp.ParentGetRecommendMediaEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubFragDemandChosen extends DemandSubscriberFragment implements DemandFilterable {

    private static final String Tag = "SubFragDemanChosen";

    private List<DemandMedia> list = new ArrayList<DemandMedia>();
    private DemandMediaAdapter adapter;
    ViewGroup root;
    private ListView mListView;
    ImageView emptyListLabel;
    private static final int SINGLE_PAGE_ITEM_COUNT = 10;
    int currentPage;
    boolean isLastPage;
    /**
     * Keyed by media id; a later item with the same id replaces the earlier entry, while list
     * keeps both.
     */
    private HashMap<Integer, DemandMedia> mMapIdMedia = new HashMap<Integer, DemandMedia>();

    private String mCurrentFilterFormat = "全部";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both collections are emptied on every attach, so a reattached fragment starts with an
        // empty list and setUserVisibleHint requests page 1 again.
        adapter = new DemandMediaAdapter((FragmentOnDemand)getParentFragment(), getActivity(), list);

        list.clear();
        mMapIdMedia.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        root = (ViewGroup) inflater.inflate(R.layout.subfrag_ondemand_chosen, container, false);
        emptyListLabel = (ImageView)root.findViewById(R.id.ondemand_list_empty_label);

        DLog.p(Tag, "onCreateView");

        mListView = (ListView) root.findViewById(R.id.demand_chosen_list);
        mListView.setAdapter(adapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A page is requested only once scrolling stops with the last row in view.
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    return;
                }

                // The last row is in view when its position equals count - 1; with 10 rows that is
                // position 9.
                if (mListView.getLastVisiblePosition() != mListView.getCount() - 1) {
                    return;
                }

                if (isLastPage) {
                    return;
                }

                // Pre-increments, so after page 1 has loaded this requests page 2. The reply's
                // "page" field then overwrites currentPage.
                int currentPageSearch = ++currentPage;
                String search = "全部";
                int token = MyApp.s_pid;

                // Every request here passes the same string in both text positions and MyApp.s_pid
                // as the token.
                MyApp.getTcpService().getRecommendMedia(currentPageSearch, search,
                        token, search);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        DLog.e(Tag, "onResume");

        // Resets the stored format without calling adapter.filter, so the adapter keeps whatever
        // filter it last applied.
        mCurrentFilterFormat = "全部";

        checkIsMediaListEmpty(list.size());
    }

    @Override
    public void onStart() {
        DLog.e(Tag, "onStart");
        super.onStart();
    }

    @Override
    public void onStop(){
        DLog.e(Tag, "onStop");
        super.onStop();
    }

    @Override
    public void onDestroyView(){
        DLog.e(Tag, "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            // The first visible pass with no items resets paging and loads page 1. Later passes
            // only redraw, and only when the favorite-changed flag is set.
            if (list.isEmpty()) {
                String search = "全部";
                int token = MyApp.s_pid;

                currentPage = 0;
                isLastPage = false;
                MyApp.getTcpService().getRecommendMedia(1, search,
                        token, search);
            } else if (isFavoriteChanged()) {
                adapter.notifyDataSetChanged();

                setFavoriteChanged(false);
            }
        }
    }

    /**
     * The empty image appears only with no network and no items; with a network and zero items it
     * stays hidden.
     */
    public void checkIsMediaListEmpty(int size) {
        if (!Utils.isNetworkAvaible(getActivity()) && size == 0) {
            emptyListLabel.setVisibility(View.VISIBLE);
        } else {
            emptyListLabel.setVisibility(View.GONE);
        }
    }

    // 推荐
    public void onEventMainThread(ParentGetRecommendMediaEvent evt) {

        DLog.p(Tag, "ParentGetRecommendMediaEvent");

        JSONArray jArensult = null;
        JSONObject jo = null;
        try {
            // If parsing fails before "data" is read, jArensult stays null and the handler returns
            // after logging. If only "page" is missing, the data is still used and currentPage
            // keeps its old value.
            jo = new JSONObject(evt.mDesc);
            jArensult = jo.getJSONArray("data");

            currentPage = jo.getInt("page");

            if (jArensult.length() == 0) {
                isLastPage = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e("SubFragDemanChosen", evt.mDesc);

        if (jArensult == null) {
            return;
        }

        Gson gson = new Gson();
        List<DemandMedia> list1 = gson.fromJson(jArensult.toString(), new TypeToken<List<DemandMedia>>(){}.getType());

        for (DemandMedia dm : list1) {
            mMapIdMedia.put(dm.id, dm);
        }

        // Each page is added after earlier ones, so list positions follow arrival order.
        list.addAll(list1);

        // The count returned by the adapter's filter is compared with SINGLE_PAGE_ITEM_COUNT. For
        // example, 4 matching audio items on an unfinished list trigger the next page, and this
        // handler runs again on the reply.
        int count = adapter.filter(mCurrentFilterFormat);

        if (!mCurrentFilterFormat.equals("全部") && count < SINGLE_PAGE_ITEM_COUNT && !isLastPage) {
            int currentPageSearch = ++currentPage;
            String search = "全部";
            int token = MyApp.s_pid;

            MyApp.getTcpService().getRecommendMedia(currentPageSearch, search, token, search);
        }

        checkIsMediaListEmpty(list.size());
    }
    
    @Override
    public void filter(String filterFormat) {
        mCurrentFilterFormat = filterFormat;

        int count = adapter.filter(mCurrentFilterFormat);

        if (!mCurrentFilterFormat.equals("全部") && count < SINGLE_PAGE_ITEM_COUNT && !isLastPage) {
            int currentPageSearch = ++currentPage;
            String search = "全部";
            int token = MyApp.s_pid;

            MyApp.getTcpService().getRecommendMedia(currentPageSearch, search, token, search);
        }
    }

    /**
     * Positions index list directly.
     */
    @Override
    DemandMedia getClickMedia(int position) {
        return list.get(position);
    }

    @Override
    void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    DemandMedia getMediaById(int id) {
        return mMapIdMedia.get(id);
    }
}
