/*
 * Keeps an ordered map from sections to member lists and flattens it into the single list that a
 * grid adapter shows in a RecyclerView. The constructor builds a GridLayoutManager with the given
 * span count, gives the adapter the shared flat list, and registers this helper as the adapter's
 * section state listener. The add and remove methods only change the map. The flat list is rebuilt
 * only in notifyDataSetChanged, so callers must call it after editing. Expanding or collapsing a
 * section comes back through onSectionStateChanged, which rebuilds and refreshes.
 */
package com.mitenia.parentclient.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.mitenia.parentclient.entry.MemberInfo;
import com.mitenia.parentclient.entry.Section;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class SectionedExpandableLayoutHelper implements SectionStateChangeListener {
    RecyclerView mRecyclerView;
    private GridLayoutManager gridLayoutManager;
    public SectionedExpandableGridAdapter mSectionedExpandableGridAdapter;
    /**
     * Insertion order of this LinkedHashMap decides the order in which sections appear on screen.
     */
    private LinkedHashMap<Section, ArrayList<MemberInfo>> mSectionDataMap = new LinkedHashMap<>();
    /**
     * The adapter holds this same instance, so generateDataList clears and refills it rather than
     * replacing it.
     */
    private ArrayList<Object> mDataArrayList = new ArrayList<>();
    /**
     * Indexes sections by their title so the item methods can find the Section key used in
     * mSectionDataMap.
     */
    private HashMap<String, Section> mSectionMap = new HashMap<>();

    public SectionedExpandableLayoutHelper(Context context, RecyclerView recyclerView, ItemClickListener itemClickListener, int
            totalNumberOfSpans) {

        gridLayoutManager = new GridLayoutManager(context, totalNumberOfSpans);
        recyclerView.setLayoutManager(gridLayoutManager);
        mSectionedExpandableGridAdapter = new SectionedExpandableGridAdapter(context, mDataArrayList, gridLayoutManager,
                itemClickListener, this);
        recyclerView.setAdapter(mSectionedExpandableGridAdapter);
        mRecyclerView = recyclerView;
    }


    public void notifyDataSetChanged() {
        generateDataList();
        mSectionedExpandableGridAdapter.notifyDataSetChanged();
    }

    public GridLayoutManager getLayoutManager() {
        return gridLayoutManager;
    }

    /**
     * Re-adding an existing title replaces its Section with a new one, so the old entry is removed
     * from mSectionDataMap and the new one is appended at the end.
     */
    public void addSection(String sectionText, boolean expanded, ArrayList<MemberInfo> items) {
        Section oldSection = mSectionMap.put(sectionText, new Section(sectionText,  expanded));
        if (oldSection != null) {
            mSectionDataMap.remove(oldSection);
        }
        mSectionDataMap.put(mSectionMap.get(sectionText), items);
    }
    public Section getSection(String sectionText){
        return mSectionMap.get(sectionText);
    }

    public void addItem(String sectionText, MemberInfo item) {
        // The section must already exist; for an unknown title both lookups give null and add
        // throws a NullPointerException.
        mSectionDataMap.get(mSectionMap.get(sectionText)).add(item);
    }

    public void removeItem(String sectionText, MemberInfo item) {
        mSectionDataMap.get(mSectionMap.get(sectionText)).remove(item);
    }

    public void removeSection(String sectionText) {
        // The entry is removed from the data map before the title mapping, because the lookup
        // needs that mapping.
        mSectionDataMap.remove(mSectionMap.get(sectionText));
        mSectionMap.remove(sectionText);
    }

    private void generateDataList() {
        // Each section header is followed by its items only when expanded: A expanded with 2 items
        // and B collapsed with 3 gives [A, a1, a2, B].
        mDataArrayList.clear();
        for (Map.Entry<Section, ArrayList<MemberInfo>> entry : mSectionDataMap.entrySet()) {
            Section key = entry.getKey();
            mDataArrayList.add(key);
            if (key.isExpanded) {
                mDataArrayList.addAll(entry.getValue());
            }
            // isEmpty is set for collapsed sections too, since it depends only on the item count.
            key.isEmpty = entry.getValue().size() == 0;
        }
    }

    @Override
    public void onSectionStateChanged(Section section, boolean isOpen) {
        // RecyclerView rejects adapter notifications during layout, so a change arriving then is
        // dropped rather than deferred.
        if (!mRecyclerView.isComputingLayout()) {
            section.isExpanded = isOpen;
            notifyDataSetChanged();
        }
    }
}
