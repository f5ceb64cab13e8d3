/*
 * Lets the user pick one duration from a row of six inflated buttons and reports it in seconds.
 * Buttons are found by tags "0" to "5", matching TIME_LIST positions. A click stores the index,
 * refreshView recolours every button, and notifySelectedChange passes the scaled value to the
 * listener. setSelectedTime selects by minute value without notifying, and getSelectedTime reads
 * back the same scaled value.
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

public class BatchPushVideoView extends LinearLayout {

    private final static String TAG = BatchPushVideoView.class.getCanonicalName();

    private View mRoot;
    private Context mContext;
    /**
     * Values are minutes; the -1 entry is passed on unscaled instead of being multiplied by 60.
     */
    private final static int[] TIME_LIST = new int[] {10, 20, 30, 45, 60, -1};
    /**
     * -200 marks that nothing has been selected yet; getSelectedTime returns 0 while it holds.
     */
    private int mCurIndex = -200;

    public BatchPushVideoView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public BatchPushVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private View initView() {
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRoot = inflater.inflate(R.layout.view_batch_push_video, this);
        initOnCheckedChangeListener();
        return mRoot;
    }

    private void initOnCheckedChangeListener() {
        for (int i = 0; i < TIME_LIST.length; ++i) {
            final int index = i;
            Button v = (Button)mRoot.findViewWithTag(String.valueOf(i));
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCurIndex != index) {
                        mCurIndex = index;
                    }
                    // Refresh and notify run on every click, even when the already selected button
                    // is clicked again.
                    refreshView();
                    notifySelectedChange();
                }
            });
        }
    }

    public void refreshView() {
        for (int i = 0; i < TIME_LIST.length; ++i) {
            Button v = (Button) mRoot.findViewWithTag(String.valueOf(i));
            v.setSelected(i == mCurIndex);
            if (v.isSelected()) {
                v.setTextColor(Color.parseColor("#ffffff"));
            } else {
                v.setTextColor(Color.parseColor("#333333"));
            }
        }
    }

    private void notifySelectedChange() {
        int curSelectedTime = 0;
        // Skips the lookup while no index is set, so the listener receives 0 in that case.
        if (mCurIndex >= 0) {
            curSelectedTime = TIME_LIST[mCurIndex];
        }
        if (mOnSelectChangeListener != null) {
            // For example, index 2 holds 30 minutes and is sent as 1800.
            mOnSelectChangeListener.onSelectChange(curSelectedTime == -1 ? -1 : curSelectedTime * 60);
        }
        Log.v(TAG, "onSelectChange : " + curSelectedTime);
    }

    public void setSelectedTime(int time) {
        // A time not found in TIME_LIST falls back to index 3, so setSelectedTime(25) selects 45.
        int index = 3;  // default 45min
        for (int i = 0; i < TIME_LIST.length; ++i) {
            if (time == TIME_LIST[i]) {
                index = i;
            }
        }
        mCurIndex = index;
        refreshView();
    }

    public int getSelectedTime() {
        if (mCurIndex == -200) {
            return 0;
        }
        return TIME_LIST[mCurIndex] == -1 ? -1 : TIME_LIST[mCurIndex] * 60;
    }

    private OnSelectChangeListener mOnSelectChangeListener;

    public void setOnSelectChangeListener(OnSelectChangeListener listener) {
        mOnSelectChangeListener = listener;
    }

    public interface OnSelectChangeListener{
        void onSelectChange(int time);
    }
}
