/*
 * Builds an expandable list with one empty LessonType group per subject name and passes it to
 * LearnExpandAdapter. The adapter gets a reference back to this fragment so that its group arrows
 * can call expand and collapse. The view is created in code, without a layout.
 */
package com.mitenia.parentclient.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.mitenia.parentclient.adapter.LearnExpandAdapter;
import com.mitenia.parentclient.entry.LessonType;

import java.util.ArrayList;
import java.util.List;

/**
 * Lessons grouped by subject in an expandable list, one group per LEESSON_TYPE_ARRAY entry. The
 * group's arrow in LearnExpandAdapter opens and closes the group through expand/collapse.
 */
public class FragmentLearn extends Fragment {

    public static final String[] LEESSON_TYPE_ARRAY = {"数学", "英语", "诗词"};

    private ExpandableListView mListView;
    private List<LessonType> mLessonTypeList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The list field outlives the view, so clearing it first keeps the group count equal to
        // the subject count when the view is recreated.
        mLessonTypeList.clear();
        for (int i = 0; i < LEESSON_TYPE_ARRAY.length; i++) {
            mLessonTypeList.add(new LessonType());
        }
        mListView = new ExpandableListView(getActivity());
        // Removes the built-in group indicator, since the adapter's own arrow takes its place.
        mListView.setGroupIndicator(null);
        LearnExpandAdapter adapter = new LearnExpandAdapter(getActivity(), mLessonTypeList);
        adapter.setFragment(this);
        mListView.setAdapter(adapter);
        return mListView;
    }

    /**
     * Uses mListView, so call it only after onCreateView has run.
     */
    public void expand(int groupPosition) {
        mListView.expandGroup(groupPosition);
    }

    public void collapse(int groupPosition) {
        mListView.collapseGroup(groupPosition);
    }
}
