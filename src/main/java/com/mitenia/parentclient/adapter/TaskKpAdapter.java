/*
 * Binds DetailModel rows into knowledge-point items whose labels come from the row position, not
 * from the model. The model's check flag only chooses between selected and plain styling.
 */
package com.mitenia.parentclient.adapter;

import android.content.Context;
import android.graphics.Color;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.adapter.base.XBaseAdapter;
import com.mitenia.parentclient.adapter.base.XViewHolder;
import com.mitenia.parentclient.entry.DetailModel;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class TaskKpAdapter extends XBaseAdapter<DetailModel> {
    public TaskKpAdapter(@NotNull Context context, @NotNull List<? extends DetailModel> list) {
        super(context, list);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.task_part_item_view;
    }

    @Override
    protected void onBindView(@NotNull XViewHolder holder,
                              @NotNull DetailModel model, int i) {
        // The label comes from the index: position 0 shows 知识点1.
        holder.setText(R.id.unit_title, formatKp(i));
        if(model.isCheck()){
            holder.setTextColor(R.id.unit_title,getContext().getResources().getColor(R.color.white));
            // Selection styles the title view's background rather than the whole row.
            holder.setViewBg(R.id.unit_title,R.drawable.task_part_item_selected_bg);
        }else{
            holder.setTextColor(R.id.unit_title,Color.parseColor("#9fa5b8"));
            holder.setViewBg(R.id.unit_title,R.drawable.task_part_item_bg);
        }
    }

    /**
     * Converts a zero-based position into a one-based label: position 2 gives 知识点3.
     */
    public String formatKp(int position){
        return "知识点" + (position + 1);
    }
}
