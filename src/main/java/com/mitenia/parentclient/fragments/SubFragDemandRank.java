/*
 * Shows top-ranked media grouped by category in an expandable list. mData holds one child list per
 * entry of DemandMedia.MEDIA_TYPE_ARRAY, in the same order. Becoming visible with no items sends
 * one rank request starting at 1 with a count of 20. Each ParentGetTopRankMediaEvent replaces all
 * data: it clears list and the id map, rebuilds the empty groups, then adds each item to the group
 * whose type equals its cate. Clicks arrive as one number that encodes both group and child, which
 * getClickMedia decodes.
 */
package com.mitenia.parentclient.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.adapter.DemandRankExpandAdapter;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.entry.DemandMedia;
import com.mitenia.parentclient.util.DLog;
import com.mitenia.parentclient.util.Utils;
import com.mitenia.tcp.ParentGetTopRankMediaEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubFragDemandRank extends DemandSubscriberFragment {
    private static final String Tag = "SubFragDemanRank";

    View root;
    private ExpandableListView mListView = null;
    
    private DemandRankExpandAdapter mAdapter = null;
    /**
     * Group i holds items whose cate equals MEDIA_TYPE_ARRAY[i]; the adapter reads this structure.
     */
    private List<List<DemandMedia>> mData = new ArrayList<List<DemandMedia>>();

    /**
     * A flat list of every returned item, including ones that fit no group; it decides emptiness
     * and whether the first load is still needed.
     */
    private List<DemandMedia> list = new ArrayList<DemandMedia>();
    ImageView emptyListLabel;

    /**
     * Holds every returned item, grouped or not, so getMediaById can find items the expandable
     * list does not show.
     */
    private HashMap<Integer, DemandMedia> mMapIdMedia = new HashMap<Integer, DemandMedia>();

    @Override
    public void onAttach(Activity activity) {
        DLog.p(Tag, "onAttach");

        super.onAttach(activity);
        mAdapter = new DemandRankExpandAdapter((FragmentOnDemand)getParentFragment(), getActivity(), mData);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        DLog.p(Tag, "onCreateView");
        
        root = inflater.inflate(R.layout.subfrag_ondemand_rank, container, false);
        emptyListLabel = (ImageView)root.findViewById(R.id.ondemand_list_empty_label);
        mListView = (ExpandableListView)root.findViewById(R.id.ondemand_rank_expandlistview);
        // Passing null removes the default expand arrow from group rows.
        mListView.setGroupIndicator(null);
        mListView.setAdapter(mAdapter);
        // Lets focusable child views inside rows take focus before the list itself does.
        mListView.setDescendantFocusability(ExpandableListView.FOCUS_AFTER_DESCENDANTS);
      
        return root;
    }

    @Override
    public void onStart() {
        DLog.p(Tag, "onStart");
        super.onStart();

    }

    @Override
    public void onStop(){
        DLog.e(Tag, "onStop");
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        
        DLog.e(Tag, "onResume");

        // The first group is expanded again on every resume, so it is always open when the tab
        // returns.
        mListView.expandGroup(0);

        checkIsMediaListEmpty(list.size());
    }

    @Override
    public void onDestroyView(){
        DLog.p(Tag, "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        DLog.p(Tag, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        DLog.p(Tag, "onDetach");
        super.onDetach();
    }

    @Override
    public void onPause() {
        DLog.p(Tag, "onPause");
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            if (list.isEmpty()) {
                int startIndex = 1;
                int count = 20;
                int token = MyApp.s_pid;
                MyApp.getTcpService().getTopRankMedia(startIndex, count, token, 1);
            } else if (isFavoriteChanged()) {
                mAdapter.notifyDataSetChanged();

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

    // 排行
    public void onEventMainThread(ParentGetTopRankMediaEvent evt) {
        DLog.p(Tag, "ParentGetTopRankMediaEvent");

        JSONArray jArensult = null;
        JSONObject jo = null;
        try {
            jo = new JSONObject(evt.mDesc);
            jArensult = jo.getJSONArray("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e("SubFragDemanRank", evt.mDesc);

        if (jo == null || jArensult == null) {
            return;
        }

        // Each reply replaces the previous ranking rather than adding to it.
        list.clear();
        mMapIdMedia.clear();

        // Must run before the grouping loop, because mData.get(index) needs one list per type.
        initGroupList();

        Gson gson = new Gson();
        List<DemandMedia> list1 = gson.fromJson(jArensult.toString(), new TypeToken<List<DemandMedia>>(){}.getType());
        list.addAll(list1);

        for (DemandMedia media: list) {
            // A category missing from MEDIA_TYPE_ARRAY gives -1, and the item is not grouped.
            int index = getRankGroupIndex(media.cate);

            if (index >= 0) {
                mData.get(index).add(media);
            }
            mMapIdMedia.put(media.id, media);
        }

        mAdapter.notifyDataSetChanged();

        checkIsMediaListEmpty(list.size());
    }
	
	
	/**
	 * Rebuilds mData as empty lists, one per MEDIA_TYPE_ARRAY entry, so group count always equals
	 * the array length.
	 */
	public void initGroupList() {
		mData.clear();
        
    	for (int i = 0; i < DemandMedia.MEDIA_TYPE_ARRAY.length; i++) {
            mData.add(new ArrayList<DemandMedia>());
        }
	}

    /**
     * A linear scan over the type array; a null or unmatched cate returns -1.
     */
    public int getRankGroupIndex(String cate) {
        for (int i = 0; i < DemandMedia.MEDIA_TYPE_ARRAY.length; i++) {
            if (cate != null && cate.equals(DemandMedia.MEDIA_TYPE_ARRAY[i])) {
                return i;
            }
        }

        return -1;
    }

    @Override
    DemandMedia getClickMedia(int position) {
        // The position is decoded as group * 10000 + child. For example, 20003 selects group 2,
        // child 3. This assumes each group has fewer than 10000 children.
        return mData.get(position / 10000).get(position % 10000);
    }

	@Override
	void notifyDataSetChanged() {
		mAdapter.notifyDataSetChanged();
	}

    @Override
    DemandMedia getMediaById(int id) {
        return  mMapIdMedia.get(id);
    }
}
