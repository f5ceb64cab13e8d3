/*
 * Lists the user's favorite media, reusing the recommended list's layout. Becoming visible with an
 * empty list, or after the favorite-changed flag is set, clears the list and requests page 1 of 10
 * items. Each ParentGetFavouriteMediaEvent appends its page and, unless that page was empty,
 * immediately requests the next one. All pages are thus fetched in a chain until an empty page
 * sets isLastPage. Two images report emptiness: one for having no favorites at all, and one for
 * having no network and no items.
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
import com.mitenia.tcp.ParentGetFavouriteMediaEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubFragDemandFavorite extends DemandSubscriberFragment implements DemandFilterable{
    private static final String Tag = "SubFragDemanFavorite";

    private List<DemandMedia> list = new ArrayList<DemandMedia>();
    private DemandMediaAdapter adapter;
    View root;
    private ListView mListView;
    ImageView emptyListLabel;
    /**
     * Separate from emptyListLabel: this one depends only on the list being empty, not on the
     * network state.
     */
    private ImageView favoritelistemptylabel;
    int currentPage;
    boolean isLastPage;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        adapter = new DemandMediaAdapter((FragmentOnDemand)getParentFragment(), getActivity(), list);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
    	root = inflater.inflate(R.layout.subfrag_ondemand_chosen, container, false);
    	emptyListLabel = (ImageView)root.findViewById(R.id.ondemand_list_empty_label);
        favoritelistemptylabel = (ImageView)root.findViewById(R.id.Favorite_list_empty_label);

    	mListView = (ListView) root.findViewById(R.id.demand_chosen_list);
    	mListView.setAdapter(adapter);
    	// Scrolling loads nothing here; paging is driven entirely by the chain in the event
    	// handler.
    	mListView.setOnScrollListener(new AbsListView.OnScrollListener() {  
            @Override  
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    mListView.getLastVisiblePosition();
                    mListView.getCount();
                }
            }
  
            @Override  
            public void onScroll(AbsListView view, int firstVisibleItem,  
                    int visibleItemCount, int totalItemCount) {  

            }  
        });
    	
    	return root;
    }

    @Override 
    public void onResume() {
    	super.onResume();
    	DLog.e(Tag, "onResume");
    	
        // Cleared on each resume, so the next reply in the chain may request further pages again.
        isLastPage = false;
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
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Read after super has stored the flag, so it matches isVisibleToUser.
        if (getUserVisibleHint()) {
            if (list.isEmpty() || isFavoriteChanged()) {
                // The old rows are cleared and the adapter notified at once, so they disappear
                // before the reply arrives.
                list.clear();
                MyApp.getTcpService().getFavouriteMedia(MyApp.s_pid, 1, 10);

                isLastPage = false;

                adapter.notifyDataSetChanged();

                setFavoriteChanged(false);
            }
        }
    }

    public void checkIsMediaListEmpty(int size) {
        if (!Utils.isNetworkAvaible(getActivity()) && size == 0) {
            emptyListLabel.setVisibility(View.VISIBLE);
        } else {
            emptyListLabel.setVisibility(View.GONE);
        }
    }

    //收藏
    public void onEventMainThread(ParentGetFavouriteMediaEvent evt) {
        DLog.p(Tag, "ParentGetFavouriteMediaEvent");

        JSONArray jArensult = null;
        JSONObject jo = null;
        try {
            jo = new JSONObject(evt.mDesc);
            jArensult = jo.getJSONArray("data");

            // currentPage follows the server's page number, and the next request is built from it.
            currentPage = jo.getInt("page");

            if (jArensult.length() == 0) {
                isLastPage = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Returns when parsing failed before "data" was read; in that case the chain of page
        // requests stops.
        if (jo == null || jArensult == null) {
            return;
        }

        Log.e("SubFragDemanFavorite", evt.mDesc);

        Gson gson = new Gson();
        List<DemandMedia> list1 = gson.fromJson(jArensult.toString(), new TypeToken<List<DemandMedia>>(){}.getType());
        list.addAll(list1);

        // The favorite empty image is shown while the list is empty and hidden otherwise.
        if (list.size() == 0) {
            favoritelistemptylabel.setVisibility(View.VISIBLE);
        } else {
            favoritelistemptylabel.setVisibility(View.GONE);
        }

          adapter.notifyDataSetChanged();

          checkIsMediaListEmpty(list.size());

          // For example, a non-empty page 1 requests page 2. An empty page 3 sets isLastPage, and
          // the chain ends there.
          if (!isLastPage) {
                MyApp.getTcpService().getFavouriteMedia(MyApp.s_pid, ++currentPage, 10);
            }
    }

    @Override
    public void filter(String filterFormat) {
        // Only the adapter's view is narrowed; no extra pages are requested, because the chain
        // already loads every page.
        adapter.filter(filterFormat);
    }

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
        // No item is looked up. The favorite-changed flag is raised instead, so the next visible
        // pass reloads the whole list and returns null.
        setFavoriteChanged(true);

        return null;
    }
}
