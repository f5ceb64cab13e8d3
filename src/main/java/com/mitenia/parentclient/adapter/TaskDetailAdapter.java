/*
 * Binds PartDetailModel rows into a task detail item. The description is the title, the model's
 * enable flag sets the row's enabled state, the check flag chooses a selected or plain colour and
 * background, and the model's image resource becomes the icon background.
 */
package com.mitenia.parentclient.adapter;

import android.content.Context;
import android.graphics.Color;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.adapter.base.XBaseAdapter;
import com.mitenia.parentclient.adapter.base.XViewHolder;
import com.mitenia.parentclient.entry.PartDetailModel;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class TaskDetailAdapter extends XBaseAdapter<PartDetailModel> {
    public TaskDetailAdapter(@NotNull Context context, @NotNull List<? extends PartDetailModel> list) {
        super(context, list);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.task_detail_item_view;
    }

    @Override
    protected void onBindView(@NotNull XViewHolder viewHolder,
                              @NotNull PartDetailModel detailModel, int i) {
        viewHolder.setText(R.id.unit_title, detailModel.getDesc());
        // Both states are set explicitly so a recycled row does not keep the previous row's
        // enabled state.
        if (detailModel.isEnable()) {
            viewHolder.itemView.setEnabled(true);
        }else {
            viewHolder.itemView.setEnabled(false);
        }

        // Checked rows get white text on the selected background, and other rows get grey text on
        // the plain one.
        if (detailModel.isCheck()) {
            viewHolder.setTextColor(R.id.unit_title, getContext().getResources().getColor(R.color.white));
            viewHolder.itemView.setBackgroundResource(R.drawable.task_detail_select_bg);
        }else {
            viewHolder.setTextColor(R.id.unit_title, Color.parseColor("#9fa5b8"));
            viewHolder.itemView.setBackgroundResource(R.drawable.task_detail_bg);
        }
        // The icon is drawn as the view's background from the resource id held by the model.
        viewHolder.setViewBg(R.id.item_detail_iv, detailModel.getImgResource());
    }
}
