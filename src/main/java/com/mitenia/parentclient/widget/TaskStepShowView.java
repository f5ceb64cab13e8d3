/*
 * Displays a row with a head icon, a title and a trailing icon, inflated into this frame. Setters
 * change each part, and setSelectText reformats text that contains semicolons.
 */
package com.mitenia.parentclient.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitenia.parentclient.R;

public class TaskStepShowView extends FrameLayout {
    private ImageView selectHeadView;
    private TextView selectTv;
    private ImageView selectMore;


    public TaskStepShowView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public TaskStepShowView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TaskStepShowView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflated without attaching and then added by addView, so the layout's root params are
        // built for this frame.
        View view = LayoutInflater.from(context).inflate(R.layout.task_step_show_view, this, false);
        addView(view);
        selectHeadView = (ImageView) view.findViewById(R.id.selected_iv_one);
        selectTv = (TextView) view.findViewById(R.id.select_title_one);
        selectMore = (ImageView) view.findViewById(R.id.select_more_one);
    }

    /**
     * Setting an image also makes the head icon visible again after setSelectHeadViewHide.
     */
    public void setSelectHeadViewResource(int selectHeadViewResource) {
        selectHeadView.setImageResource(selectHeadViewResource);
        selectHeadView.setVisibility(VISIBLE);
    }

    public void setSelectHeadViewHide() {
        selectHeadView.setVisibility(GONE);
    }

    /**
     * Text with a semicolon is shown as its first two parts joined by " | ", e.g. "Math;Unit 2;x"
     * becomes "Math | Unit 2". If fewer than two parts result, as with "Math;", the earlier text
     * stays. Empty input is passed to setText unchanged.
     */
    public void setSelectText(String selectText) {
        if (!TextUtils.isEmpty(selectText)) {
            if (selectText.contains(";")) {
                String[] parts = selectText.split(";");
                if (parts.length >= 2) {
                    selectText = parts[0] + " | " + parts[1];
                    selectTv.setText(selectText);
                }
            } else {
                selectTv.setText(selectText);
            }
        } else {
            selectTv.setText(selectText);
        }
    }

    public String getSelectText() {
        return selectTv.getText().toString();
    }

    public void setSelectMoreResource(int selectMoreRescource) {
        selectMore.setImageResource(selectMoreRescource);
    }

}
