/*
 * Reuses the part chip layout to list DetailModel word groups, turning each wtype code into a
 * display label through formatWord and styling the chip by isCheck, the same way TaskPartAdapter
 * does.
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

public class TaskWordAdapter extends XBaseAdapter<DetailModel> {
    public TaskWordAdapter(@NotNull Context context, @NotNull List<? extends DetailModel> mData) {
        super(context, mData);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.task_part_item_view;
    }

    @Override
    protected void onBindView(@NotNull XViewHolder holder, @NotNull DetailModel bean, int position) {

        holder.setText(R.id.unit_title, formatWord(bean.getWtype()));
        if(bean.isCheck()){
            // Both branches set the text color and the background, so a chip bound again never
            // keeps the previous item's checked look.
            holder.setTextColor(R.id.unit_title,getContext().getResources().getColor(R.color.white));
            holder.setViewBg(R.id.unit_title,R.drawable.task_part_item_selected_bg);
        }else {
            holder.setTextColor(R.id.unit_title,Color.parseColor("#9fa5b8"));
            holder.setViewBg(R.id.unit_title,R.drawable.task_part_item_bg);
        }
    }

    /**
     * Maps the three codes "main", "ext" and "sup" to fixed labels. Any other code falls through
     * every case, so the chip's text is set to the empty string.
     */
    public String formatWord(String word){
        String text="";
        switch (word){
            case "main":
                text = "重点单词";
                break;
            case "ext":
                text = "扩展单词";
                break;
            case "sup":
                text = "补充单词";
                break;

        }
        return text;
    }
}
