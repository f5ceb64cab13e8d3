/*
 * Keeps expandable sections of HabitRemindInfo items and flattens them into one list, which a
 * HabitSectionedExpandableGridAdapter shows in a GridLayoutManager grid. The adapter holds the
 * same mDataArrayList instance, so generateDataList refills it in place and notifyDataSetChanged
 * then redraws. Callers add or remove sections and items, then call notifyDataSetChanged for the
 * change to appear. The adapter reports expand or collapse through onSectionStateChanged.
 */
package com.mitenia.parentclient.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.mitenia.parentclient.entry.HabitRemindInfo;
import com.mitenia.parentclient.entry.Section;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class HabitSectionedExpandableHelper implements SectionStateChangeListener {
    /**
     * The insertion order of this map decides the order of sections on screen.
     */
    private LinkedHashMap<Section, ArrayList<HabitRemindInfo>> mSectionDataMap = new LinkedHashMap<>();
    /**
     * Shared by reference with the adapter, so it must be cleared and refilled rather than
     * replaced.
     */
    private ArrayList<Object> mDataArrayList = new ArrayList<>();
    /**
     * Maps a section's text to its Section object, which is the key into mSectionDataMap.
     */
    private HashMap<String, Section> mSectionMap = new HashMap<>();
    private HabitSectionedExpandableGridAdapter mSectionedExpandableGridAdapter;
    private GridLayoutManager gridLayoutManager;
    RecyclerView mRecyclerView;


    public HabitSectionedExpandableHelper(Context context, RecyclerView mRecyclerView, ItemClickListener itemClickListener, int spanCount) {
        gridLayoutManager = new GridLayoutManager(context, spanCount);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mSectionedExpandableGridAdapter = new HabitSectionedExpandableGridAdapter(context, mDataArrayList, gridLayoutManager, itemClickListener, this);
        mRecyclerView.setAdapter(mSectionedExpandableGridAdapter);
        this.mRecyclerView=mRecyclerView;
    }

    public void notifyDataSetChanged() {
        generateDataList();
        mSectionedExpandableGridAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the flattened entry at that position, either a Section header or a HabitRemindInfo
     * item.
     */
    public Object getDateArrayList(int position) {
        return mDataArrayList.get(position);
    }

    public Section getSection(String sectionText) {
        return mSectionMap.get(sectionText);
    }

    public GridLayoutManager getGridLayoutManager() {
        return gridLayoutManager;
    }

    public void addSection(String sectionText, boolean section,
                           ArrayList<HabitRemindInfo> items) {
        Section tmpSection = new Section(sectionText, section);
        mSectionMap.put(sectionText, tmpSection);
        mSectionDataMap.put(tmpSection, items);
    }

    public void addItem(String sectionText, HabitRemindInfo item) {
        // sectionText must have been added with addSection. Otherwise both lookups yield null and
        // add throws NullPointerException.
        mSectionDataMap.get(mSectionMap.get(sectionText)).add(item);
    }

    /**
     * The position is unboxed so List.remove(int) is called and removes the element at that index
     * rather than an equal element.
     */
    public void removeItem(String sectionText, Integer position) {
        mSectionDataMap.get(mSectionMap.get(sectionText)).remove(position.intValue());
    }

    /**
     * The data entry is removed before the text mapping, because the Section key is found through
     * mSectionMap.
     */
    public void removeSection(String sectionText) {
        mSectionDataMap.remove(mSectionMap.get(sectionText));
        mSectionMap.remove(sectionText);
    }

    private void generateDataList() {
        // Example: section A expanded with items a1 and a2, then B collapsed with three items,
        // gives [A, a1, a2, B]. Each Section is listed whether or not it is expanded.
        mDataArrayList.clear();

        for (Map.Entry<Section, ArrayList<HabitRemindInfo>> entry : mSectionDataMap.entrySet()) {
            mDataArrayList.add(entry.getKey());

            if(entry.getKey().isExpanded) {
                mDataArrayList.addAll(entry.getValue());
            }
        }
    }

    @Override
    public void onSectionStateChanged(Section section, boolean isOpen) {
        // RecyclerView rejects adapter change notifications while it computes a layout. A toggle
        // arriving then is dropped, and isExpanded keeps its old value.
        if (!mRecyclerView.isComputingLayout()){
            section.isExpanded = isOpen;
            notifyDataSetChanged();
        }
    }
}
