/*
 * Lets the user pick one duration from TIME_LIST by tapping one of eight buttons tagged "0" to "7"
 * in the inflated layout. A tap stores the button's index in mCurIndex and restyles all buttons so
 * only that one is selected. It then passes the matching TIME_LIST value to the listener.
 * setSelectedTime restores a selection from a stored value without notifying.
 */
package com.mitenia.parentclient.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.mitenia.parentclient.R;

public class MultipleCheckButton extends LinearLayout {

    public static final String TAG = "MultipleCheckButton";

    /**
     * TIME_LIST entries are built from this, so 2 * UNIT gives 120 and 24 * UNIT gives 1440.
     */
    public static final int UNIT = 60;

    //时间表
    public static final int[] TIME_LIST = {
            0, 1 * 15, 2 * 15, 3 * 15,
            4 * 15, 6 * 15, 2 * UNIT, 24 * UNIT
    };

    /**
     * -1 means nothing is selected; getSelectedTime and notifySelectedChange then both give 0, the
     * same value as index 0.
     */
    int mCurIndex = -1;

    Context mContext;
    View mRoot;

    OnSelectChangeListener mOnSelectChangeListener;

    public MultipleCheckButton(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public MultipleCheckButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mContext = context;
        initView();
    }

    private View initView() {
        LayoutInflater layoutInflater =
                (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRoot = layoutInflater.inflate(R.layout.multi_checkbutton_view, this);
        initOnCheckedChangeListener();
        return mRoot;
    }

    private void initOnCheckedChangeListener() {
        for (int i = 0; i < TIME_LIST.length; i++) {
            Button button =
                    (Button) mRoot.findViewWithTag(String.valueOf(i));
            final int index = i;

            OnClickListener listener = new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the button that is already selected still refreshes and notifies
                    // again with the same value.
                    if (mCurIndex != index) {
                        mCurIndex = index;
                    }
                    refreshView();
                    notifySelectedChange();
                }
            };
            button.setOnClickListener(listener);
        }
    }

    public void refreshView() {
        for (int i = 0; i < TIME_LIST.length; i++) {
            Button button = (Button) mRoot.findViewWithTag(String.valueOf(i));
            if (i == mCurIndex) {
                button.setSelected(true);
            } else {
                button.setSelected(false);
            }

            if (button.isSelected()) {
                button.setTextColor(Color.parseColor("#ffffff"));
            } else {
                button.setTextColor(Color.parseColor("#333333"));
            }
        }
    }

    private void notifySelectedChange() {
        // Starts at 0 so the listener still gets a value when mCurIndex is -1, where indexing
        // TIME_LIST would throw.
        int selectedValue = 0;
        if (mCurIndex >= 0) {
            selectedValue = TIME_LIST[mCurIndex];
        }
        if (mOnSelectChangeListener != null) {
            mOnSelectChangeListener.onSelectChange(selectedValue);
        }
        Log.e(TAG, "onSelectChange : " + selectedValue);
    }

    public void setSelectedTime(int t) {
        // A value not found in TIME_LIST falls back to index 3; for example t = 50 matches nothing
        // and selects 45, while t = 90 selects index 5.
        int index = 3; // 默认选择45分钟
        for (int i = 0; i < TIME_LIST.length; i++) {
            if (t == TIME_LIST[i]) index = i;
        }
        mCurIndex = index;
        // Only the buttons are restyled here; no OnSelectChangeListener call is made.
        refreshView();
    }

    public int getSelectedTime() {
        if (mCurIndex == -1) return 0;
        return TIME_LIST[mCurIndex];
    }

    public void setOnSelectChangeListener(OnSelectChangeListener onSelectChangeListener) {
        this.mOnSelectChangeListener = onSelectChangeListener;
    }

    public interface OnSelectChangeListener{
        void onSelectChange(int selectedTime);
    }

}
