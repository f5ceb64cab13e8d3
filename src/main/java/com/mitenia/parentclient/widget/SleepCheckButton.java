/*
 * A row of timer buttons that act as a single choice; each button is found by its tag, "0" to "7",
 * and maps to the TIME_LIST entry at that index. A click stores the index, repaints every button's
 * selected state and text color, and reports the chosen minutes to the listener. setSelectedTime
 * sets the choice from a value without notifying the listener.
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

/**
 * 睡眠定时
 */

public class SleepCheckButton extends LinearLayout {

    View mRoot;
    Context mContext;
    /**
     * Values reported to the listener, indexed by button tag; setSelectedTime matches its minute
     * argument against them.
     */
    public static final int[] TIME_LIST = new int[]{5, 10, 30, 60, 180, 360, 720, 1440};
    public static final int UNIT = 60;

    /**
     * A value of -1 means nothing is chosen yet, which getSelectedTime and notifySelectedChange
     * report as 0.
     */
    int mCurIndex = -1;


    OnSelectChangeListener mOnSelectChangeListener;

    public static final String TAG = "MultipleCheckButton";

    public interface OnSelectChangeListener{
        void onSelectChange(int time);
    }

    public SleepCheckButton(Context context) {
        super(context);
        mContext = context;
        initView();

    }

    public SleepCheckButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private View initView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRoot = inflater.inflate(R.layout.sleep_checkbutton_view, this);
        initOnCheckedChangeListener();
        return mRoot;
    }

    private void initOnCheckedChangeListener() {
        for (int i = 0; i < TIME_LIST.length; i++) {
            final int fi = i;
            // Every index up to TIME_LIST.length must have a matching tagged button in the layout.
            Button bt = (Button) mRoot.findViewWithTag(String.valueOf(i));
            bt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicking the button already selected keeps it selected and still notifies
                    // the listener.
                    if (mCurIndex != fi) {
                        mCurIndex = fi;
                    }
                    refreshView();
                    notifySelectedChange();
                }
            });

        }
    }

    public void refreshView() {
        for (int i = 0; i < TIME_LIST.length; i ++) {
            Button bt = (Button) mRoot.findViewWithTag(String.valueOf(i));
            bt.setSelected(i == mCurIndex);
            if(bt.isSelected())
                bt.setTextColor(Color.parseColor("#ffffff"));
            else
                bt.setTextColor(Color.parseColor("#333333"));
        }
    }



    private void notifySelectedChange (){
        int resultTime = 0;
        if (mCurIndex >= 0) {
            resultTime = TIME_LIST[mCurIndex];
        }
        if (mOnSelectChangeListener != null) {
            mOnSelectChangeListener.onSelectChange(resultTime);
        }
        Log.e(TAG, "onSelectChange : " + resultTime);
    }

    /**
     * A value not in TIME_LIST falls back to index 0, e.g. 15 selects the 5 button; the listener
     * is not called.
     */
    public void setSelectedTime(int minute) {
        int result = 0;
        for (int i = 0; i < TIME_LIST.length; i ++) {
            if (minute == TIME_LIST[i]) {
                result = i;
            }
        }
        mCurIndex = result;
        refreshView();
    }

    public int getSelectedTime() {
        if (mCurIndex == -1) {
            return 0;
        }
        return TIME_LIST[mCurIndex];
    }

    public void setOnSelectChangeListener(OnSelectChangeListener listener){
        mOnSelectChangeListener = listener;
    }
}
