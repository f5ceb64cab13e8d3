package com.torriro.wheel;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;

/**
 * A picker of two numbers side by side, each on a wheel with a unit label: by default hours
 * (0-23) and minutes (0-59). The ranges and units can be changed, e.g. to minutes and seconds.
 * wheelListener highlights the item in the middle of a wheel; callers attach it once the
 * starting items are set.
 */
public class CustomTimePicker extends RelativeLayout {

    private static final int SELECTED_COLOR = Color.parseColor("#00baff");
    private static final int NORMAL_COLOR = Color.parseColor("#8d8a8a");

    private Context mContext;

    public WheelView mLeftPicker;
    public WheelView mRightPicker;
    TextView leftUnitView;
    TextView rightUnitView;

    NumericWheelAdapter leftAdapter;
    NumericWheelAdapter rightAdapter;

    public OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            highlightCurrent(wheel);
        }
    };

    OnWheelClickedListener click = new OnWheelClickedListener() {
        public void onItemClicked(WheelView wheel, int itemIndex) {
            wheel.setCurrentItem(itemIndex, true);
        }
    };

    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
        public void onScrollingStarted(WheelView wheel) {
        }

        public void onScrollingFinished(WheelView wheel) {
            highlightCurrent(wheel);
        }
    };

    public CustomTimePicker(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public CustomTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(com.mitenia.parentclient.R.layout.remont_control_picker_layout, this);
        mLeftPicker = (WheelView) findViewById(com.mitenia.parentclient.R.id.lesson_habit_hourpicker2);
        mRightPicker = (WheelView) findViewById(com.mitenia.parentclient.R.id.lesson_habit_minpicker2);
        leftUnitView = (TextView) findViewById(com.mitenia.parentclient.R.id.lesson_habit_timepicker_left_unit2);
        rightUnitView = (TextView) findViewById(com.mitenia.parentclient.R.id.lesson_habit_timepicker_right_unit2);

        leftAdapter = new NumericWheelAdapter(mContext, 0, 23, "%02d");
        leftAdapter.setItemResource(com.mitenia.parentclient.R.layout.wheel_text_item);
        leftAdapter.setItemTextResource(com.mitenia.parentclient.R.id.text);
        mLeftPicker.setViewAdapter(leftAdapter);
        mLeftPicker.setCyclic(true);
        mLeftPicker.setVisibleItems(3);

        rightAdapter = new NumericWheelAdapter(mContext, 0, 59, "%02d");
        rightAdapter.setItemResource(com.mitenia.parentclient.R.layout.wheel_text_item);
        rightAdapter.setItemTextResource(com.mitenia.parentclient.R.id.text);
        mRightPicker.setViewAdapter(rightAdapter);
        mRightPicker.setCyclic(true);
        mRightPicker.setVisibleItems(3);

        mLeftPicker.addClickingListener(click);
        mRightPicker.addClickingListener(click);
        mLeftPicker.addScrollingListener(scrollListener);
        mRightPicker.addScrollingListener(scrollListener);
    }

    /**
     * Colours and enlarges the text of the item in the middle of wheel, and resets the others.
     */
    private void highlightCurrent(WheelView wheel) {
        NumericWheelAdapter adapter = wheel == mLeftPicker ? leftAdapter : rightAdapter;
        CharSequence current = adapter.getItemText(wheel.getCurrentItem());
        for (int i = 0; i < wheel.getCount(); i++) {
            View view = wheel.getChildAt(i);
            if (view == null) {
                continue;
            }
            View text = view.findViewById(com.mitenia.parentclient.R.id.text);
            if (!(text instanceof TextView)) {
                continue;
            }
            TextView tv = (TextView) text;
            if (current != null && current.toString().equals(tv.getText().toString())) {
                tv.setTextColor(SELECTED_COLOR);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
            } else {
                tv.setTextColor(NORMAL_COLOR);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            }
        }
        wheel.invalidate();
    }

    /**
     * Starts both wheels at the current hour and minute (clamped to their ranges), for a new entry.
     */
    public void initScroll() {
        Calendar calendar = Calendar.getInstance();
        setLeftCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
        setRightCurrentItem(calendar.get(Calendar.MINUTE));
        highlightCurrent(mLeftPicker);
        highlightCurrent(mRightPicker);
    }

    /**
     * Resets both wheels to their first item, before the stored values of an entry are set.
     */
    public void initScroll2() {
        mLeftPicker.setCurrentItem(0);
        mRightPicker.setCurrentItem(0);
        highlightCurrent(mLeftPicker);
        highlightCurrent(mRightPicker);
    }

    /**
     * 设置左边单位
     */
    public void setLeftUnit(String unit) {
        leftUnitView.setText(unit);
    }

    /**
     * 设置左边范围
     */
    public void setLeftRange(int min, int max) {
        leftAdapter.setRange(min, max);
    }

    /**
     * 设置右边单位
     */
    public void setRightUnit(String unit) {
        rightUnitView.setText(unit);
    }

    /**
     * 设置右边范围
     */
    public void setRightRange(int min, int max) {
        rightAdapter.setRange(min, max);
    }

    /**
     * 设置左边当前值
     */
    public void setLeftCurrentItem(int value) {
        mLeftPicker.setCurrentItem(toIndex(leftAdapter, value));
        highlightCurrent(mLeftPicker);
    }

    /**
     * 获取左边当前值
     */
    public int getLeftCurrentItem() {
        return leftAdapter.getMinValue() + mLeftPicker.getCurrentItem();
    }

    /**
     * 设置右边当前值
     */
    public void setRightCurrentItem(int value) {
        mRightPicker.setCurrentItem(toIndex(rightAdapter, value));
        highlightCurrent(mRightPicker);
    }

    /**
     * 获取右边当前值
     */
    public int getRightCurrentItem() {
        return rightAdapter.getMinValue() + mRightPicker.getCurrentItem();
    }

    private static int toIndex(NumericWheelAdapter adapter, int value) {
        int index = value - adapter.getMinValue();
        return Math.max(0, Math.min(adapter.getItemsCount() - 1, index));
    }
}
