/*
 * Shows seven day check boxes, found in the inflated layout by the tags "0" to "6", and turns
 * their checked state into one weeks value through LessonUtil. setWeeks shows a value with every
 * box enabled. setSettledWeeks also clears and disables every box whose index is past
 * LessonUtil.getDayOfWeek(). Each check change recolours that box and, if a listener is set,
 * reports the weeks value rebuilt from the boxes that are both checked and enabled. refreshView
 * calls setChecked, so listener callbacks can fire while a value is being shown.
 */
package com.mitenia.parentclient.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.util.LessonUtil;

/**
 * 多选框，用于选择重复上课的时间
 */
public class MultipleCheckBox extends LinearLayout {

    public static final int DAYS_OF_WEEK = 7;
    Context mContext;
    View mRoot;
    /**
     * Holds only the last value passed to a setter; getWeeks reads the boxes instead, so user
     * clicks do not change this field.
     */
    int weeks;//选择结果

    OnWeeksChangeListener onWeeksChangeListener;

    public MultipleCheckBox(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public MultipleCheckBox(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mContext = context;
        initView();
    }

    private View initView() {
        LayoutInflater layoutInflater =
                (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRoot = layoutInflater.inflate(R.layout.multi_checkbox_view, this);
        initOnWeekChangeListener();
        return mRoot;
    }

    private void initOnWeekChangeListener() {
        for (int i = 0; i < DAYS_OF_WEEK; i++) {
            // The layout must tag each day box with its index as a string, otherwise
            // findViewWithTag returns null and setting the listener below fails.
            final CheckBox cb = (CheckBox) mRoot.findViewWithTag(String.valueOf(i));
            CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {
                        cb.setTextColor(Color.WHITE);
                    } else {
                        // An unchecked box is grey when disabled and black otherwise, the same
                        // colours refreshView uses.
                        if (cb.isEnabled()) {
                            cb.setTextColor(Color.BLACK);
                        } else {
                            cb.setTextColor(Color.GRAY);
                        }
                    }
                    if (onWeeksChangeListener != null) {
                        int weeks = getWeeks();
                        onWeeksChangeListener.OnWeeksChange(weeks);
                    }
                }
            };
            cb.setOnCheckedChangeListener(listener);
        }
    }

    public void setWeeks(int w) {
        weeks = w;
        refreshView(weeks, false);
    }

    public int getWeeks() {
        boolean[] settledBools = getSettleBoolsFromView();
        return LessonUtil.getWeeksFromBools(settledBools);
    }

    public void setSettledWeeks(int w) {
        weeks = w;
        refreshView(weeks, true);
    }

    public void refreshView(int w, boolean isFilterPassDay) {
        int dayOfWeek = LessonUtil.getDayOfWeek();
        boolean[] weeks = LessonUtil.getBoolsFromWeek(w);
        int length = weeks.length;
        for (int i = 0; i < DAYS_OF_WEEK; i++) {
            CheckBox cb = (CheckBox) mRoot.findViewWithTag(String.valueOf(i));
            if (!isFilterPassDay) {
                cb.setEnabled(true);
                cb.setChecked(weeks[i]);
                cb.setTextColor(weeks[i] ? Color.WHITE : Color.BLACK);
            } else {
                // Days up to the current day index keep their stored bit; an unchecked one is
                // re-enabled, while a checked one keeps whatever enabled state it already had.
                if (i <= dayOfWeek) {
                    cb.setChecked(weeks[i]);
                    if (!weeks[i]) {
                        cb.setEnabled(true);
                    }
                } else {
                    // setChecked(false) fires the change listener, which may colour the box black
                    // while it is still enabled, so the grey must be set after setEnabled(false).
                    cb.setChecked(false);
                    cb.setEnabled(false);
                    cb.setTextColor(Color.GRAY);
                }
            }
        }
    }

    public boolean[] getSettleBoolsFromView() {
        boolean[] boo = new boolean[DAYS_OF_WEEK];
        for (int i=0;i<DAYS_OF_WEEK;i++) {
            CheckBox cb = (CheckBox) mRoot.findViewWithTag(String.valueOf(i));
            // A checked but disabled box counts as unselected, so disabled days never reach
            // getWeeks.
            if (cb.isChecked() && cb.isEnabled()) boo[i] = true;
        }
        return boo;
    }

    public interface OnWeeksChangeListener{
        void OnWeeksChange(int weeks);
    }
    public void setOnWeeksChangeListener(OnWeeksChangeListener onWeeksChangeListener) {
        this.onWeeksChangeListener = onWeeksChangeListener;
    }

}
