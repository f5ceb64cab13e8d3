/*
 * Shows each DetailModel's part as one chip, turning the raw part code into a label through
 * formatPart and styling the chip by isCheck.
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

public class TaskPartAdapter extends XBaseAdapter<DetailModel> {
    public TaskPartAdapter(@NotNull Context context, @NotNull List<? extends DetailModel> mData) {
        super(context, mData);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.task_part_item_view;
    }

    @Override
    protected void onBindView(@NotNull XViewHolder holder, @NotNull DetailModel bean, int position) {
        holder.setText(R.id.unit_title, formatPart(bean.getPart()));
        // Both branches set the text color and the background, so each bind fully overwrites the
        // chip's previous state. A checked chip gets white text from the color resource and the
        // selected background.
        if(bean.isCheck()){
            holder.setTextColor(R.id.unit_title,getContext().getResources().getColor(R.color.white));
            holder.setViewBg(R.id.unit_title,R.drawable.task_part_item_selected_bg);
        }else {
            holder.setTextColor(R.id.unit_title,Color.parseColor("#9fa5b8"));
            holder.setViewBg(R.id.unit_title,R.drawable.task_part_item_bg);
        }
    }

    /**
     * Builds "P" + "art" + the rest of part, e.g. "p1" gives "Part1" and "p10" gives "Part10". A
     * part shorter than two chars is returned as it is, null as "".
     */
    public String formatPart(String part){
        if(part == null || part.length() < 2){
            return part == null ? "" : part;
        }
        // String.toUpperCase here uses the default locale, and only the first character is
        // upper-cased; the remaining characters are kept unchanged after "art".
        return part.substring(0, 1).toUpperCase() + "art" + part.substring(1);
    }
}
