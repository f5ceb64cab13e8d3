/*
 * Shows each TaskListUnitCourseModel as a unit label plus content text split out of its name.
 * Checked rows get white text on the selected background. Both style branches set all three
 * properties, so each bind overwrites the last.
 */
package com.mitenia.parentclient.adapter;

import android.content.Context;
import android.graphics.Color;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.adapter.base.XBaseAdapter;
import com.mitenia.parentclient.adapter.base.XViewHolder;
import com.mitenia.parentclient.entry.TaskListUnitCourseModel;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class TaskUnitAdapter extends XBaseAdapter<TaskListUnitCourseModel>{
    public TaskUnitAdapter(@NotNull Context context, @NotNull List<? extends TaskListUnitCourseModel> mData) {
        super(context, mData);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.task_unit_item_view;
    }

    @Override
    protected void onBindView(@NotNull XViewHolder holder, @NotNull TaskListUnitCourseModel bean, int position) {

        if(bean.isCheck()){
            holder.getLinearLayout(R.id.flLayout).setBackgroundResource(R.drawable.unit_title_select_bg);
            holder.getTextView(R.id.tvUnit).setTextColor(Color.parseColor("#ffffff"));
            holder.getTextView(R.id.content).setTextColor(Color.parseColor("#ffffff"));
        }else {
            holder.getLinearLayout(R.id.flLayout).setBackgroundResource(R.drawable.unit_title__bg);
            holder.getTextView(R.id.tvUnit).setTextColor(Color.parseColor("#858585"));
            holder.getTextView(R.id.content).setTextColor(Color.parseColor("#ff9fa5b8"));
        }

        String name=  bean.getName();
        // A null name sets neither text, so both views keep what they showed before.
        if(name!=null){
            // With ";", "Unit 1;Colors" gives tvUnit "Unit 1" and content "Colors". "Unit 1;"
            // splits into one part because split drops trailing empty strings, so tvUnit is
            // cleared and content shows the whole name.
            if(name.contains(";")){
                String[] strs = name.split(";");
                if(strs.length>=2){
                    holder.setText(R.id.tvUnit, strs[0]);
                    holder.setText(R.id.content,strs[1]);
                }else {
                    holder.setText(R.id.tvUnit, "");
                    holder.setText(R.id.content,name);
                }
            }else {
                // Without ";", the name is split at the first space. "Unit1 Colors" gives "Unit1"
                // and " Colors", and the leading space stays in content. A name that starts with a
                // space or has no space leaves tvUnit empty and puts the whole name in content.
                int index = name.indexOf(" ");
                if(index>0&&index<name.length()){
                    holder.setText(R.id.tvUnit, name.substring(0,index));
                    holder.setText(R.id.content,name.substring(index));
                }else {
                    holder.setText(R.id.tvUnit, "");
                    holder.setText(R.id.content,name);
                }
            }

        }
    }
}
