/*
 * Binds TaskListUnitCourseModel rows in one of two styles, "math" or "english", chosen once by the
 * type string given to the constructor. That type picks both the row layout and the bind branch,
 * so the two must stay matched. Any other type gives layout id 0 and binds nothing. In both
 * styles, rows with isSelect true get white text and the selected background, and other rows get
 * grey text and the plain background.
 */
package com.mitenia.parentclient.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.adapter.base.XBaseAdapter;
import com.mitenia.parentclient.adapter.base.XViewHolder;
import com.mitenia.parentclient.entry.TaskListUnitCourseModel;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class TaskModelAdapter extends XBaseAdapter<TaskListUnitCourseModel> {

    public static final String MATH_TASK = "math";
    public static final String ENGLISH_TASK = "english";
    /**
     * Set only by the constructor and compared with equals on the constants, so null or any other
     * value matches neither style.
     */
    private String type = "";

    public TaskModelAdapter(@NotNull Context context, @NotNull List<? extends TaskListUnitCourseModel> mData, String type) {
        super(context, mData);
        this.type = type;
    }
    @Override
    protected int getItemLayoutId() {
        if(MATH_TASK.equals(type)){
            return R.layout.task_math_module_item;
        }else if(ENGLISH_TASK.equals(type)){
            return R.layout.task_mode_item_view;
        }
        // Returned for any type other than the two constants, including null.
        return 0;
    }

    @Override
    protected void onBindView(@NotNull XViewHolder holder, @NotNull TaskListUnitCourseModel bean, int position) {
        String name = bean.getName();
        if(MATH_TASK.equals(type)){
            String mname=  bean.getMname();
            holder.getTextView(R.id.module_title).setVisibility(View.VISIBLE);
            // A null mname clears the title, so a recycled row never shows another item's title.
            if(mname!=null){
                holder.setText(R.id.module_title,mname);
            }else {
                holder.setText(R.id.module_title,"");
            }
            // Both branches set the text color and the background, so a row that is bound again
            // never keeps the previous item's selection look.
            if(bean.isSelect()){
                holder.getTextView(R.id.module_title).setTextColor(Color.parseColor("#ffffff"));
                holder.getFramelayout(R.id.flLayout).setBackgroundResource(R.drawable.math_module_item_select_bg);
            }else {
                holder.getTextView(R.id.module_title).setTextColor(Color.parseColor("#ff9fa5b8"));
                holder.getFramelayout(R.id.flLayout).setBackgroundResource(R.drawable.math_module_item_bg);
            }
        }else if(ENGLISH_TASK.equals(type)){
            holder.getTextView(R.id.model_title).setVisibility(View.VISIBLE);
            holder.getTextView(R.id.model_tv).setVisibility(View.VISIBLE);
            if(bean.isSelect()){
                holder.getTextView(R.id.model_title).setTextColor(Color.parseColor("#ffffff"));
                holder.getTextView(R.id.model_tv).setTextColor(Color.parseColor("#ffffff"));
                holder.getLinearLayout(R.id.llLayout).setBackgroundResource(R.drawable.model_item_select_bg);
            }else {
                holder.getTextView(R.id.model_title).setTextColor(Color.parseColor("#ff9fa5b8"));
                // In the English style model_tv stays white whether or not the row is selected;
                // only model_title and the background change.
                holder.getTextView(R.id.model_tv).setTextColor(Color.parseColor("#ffffff"));
                holder.getLinearLayout(R.id.llLayout).setBackgroundResource(R.drawable.model_item_bg);
            }

            // The guard checks getMname(), which the split reads.
            if(bean.getMname()!=null){
                // The mname holds two parts separated by ";". For example, "Unit 1;Hello" puts
                // "Unit 1" in model_tv and "Hello" in model_title. With fewer than two parts
                // neither text is set, so both views keep their current text.
                String[] strs = bean.getMname().split(";");
                if(strs.length>=2){
                    holder.setText(R.id.model_tv, strs[0]);
                    holder.setText(R.id.model_title,strs[1]);
                }

            }

        }

    }

}
