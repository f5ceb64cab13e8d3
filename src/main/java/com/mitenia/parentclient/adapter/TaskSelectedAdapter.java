/*
 * Lists the chosen task items as a column of rows. Each row shows a colored dot, an icon and a
 * label picked by the item's opt value, followed by a "model > unit > part" path. The seven
 * constants are both the switch keys and the text shown, so opt must equal one of them exactly for
 * the row to get its dot, icon and label. The vertical_line view is hidden on the last row and
 * shown on all the others.
 */
package com.mitenia.parentclient.adapter;

import android.content.Context;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.adapter.base.XBaseAdapter;
import com.mitenia.parentclient.adapter.base.XViewHolder;
import com.mitenia.parentclient.entry.UnitPartDetailSelectedModel;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class TaskSelectedAdapter extends XBaseAdapter<UnitPartDetailSelectedModel> {

    /**
     * Matched through a switch on String, so characters must match exactly. The same seven labels
     * are mapped to the same icons in TaskResultAdapter.getImageId.
     */
    private static final String TextTypeOne = "精听";
    private static final String TextTypeTwo = "跟读";
    private static final String TextTypeThree = "朗读";
    private static final String TextTypeFour = "对话";
    private static final String TextTypeFive = "学习";
    private static final String TextTypeSix = "练习";
    private static final String TextTypeSeven = "改错";




    public TaskSelectedAdapter(@NotNull Context context, @NotNull List<? extends UnitPartDetailSelectedModel> mData) {
        super(context, mData);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.task_selected_item_view;
    }

    @Override
    protected void onBindView(@NotNull XViewHolder holder, @NotNull UnitPartDetailSelectedModel bean, int position) {

        // Dot colors: orange for One and Five, blue for Two and Seven, red for Three, green for
        // Four and Six. An opt matching no case leaves the dot, the icon and the label as they
        // were.
        switch (bean.getOpt()){
            case TextTypeOne:
                holder.setImageByResource(R.id.select_title_iv1,R.drawable.select_task_dot_orange);
                holder.setImageByResource(R.id.select_title_iv2,R.drawable.jingting_icon);
                holder.setText(R.id.select_title_tv, TextTypeOne);
                break;
            case TextTypeTwo:
                holder.setImageByResource(R.id.select_title_iv1,R.drawable.select_task_dot_blue);
                holder.setImageByResource(R.id.select_title_iv2,R.drawable.gendu_icon);
                holder.setText(R.id.select_title_tv, TextTypeTwo);
                break;
            // This uses langdu_icon, not duihua_icon as TextTypeFour does.
            case TextTypeThree:
                holder.setImageByResource(R.id.select_title_iv1,R.drawable.select_task_dot_red);
                holder.setImageByResource(R.id.select_title_iv2,R.drawable.langdu_icon);
                holder.setText(R.id.select_title_tv, TextTypeThree);
                break;
            case TextTypeFour:
                holder.setImageByResource(R.id.select_title_iv1,R.drawable.select_task_dot_green);
                holder.setImageByResource(R.id.select_title_iv2,R.drawable.duihua_icon);
                holder.setText(R.id.select_title_tv, TextTypeFour);
                break;
            case TextTypeFive:
                holder.setImageByResource(R.id.select_title_iv1,R.drawable.select_task_dot_orange);
                holder.setImageByResource(R.id.select_title_iv2,R.drawable.learn_icon);
                holder.setText(R.id.select_title_tv, TextTypeFive);
                break;
            case TextTypeSix:
                holder.setImageByResource(R.id.select_title_iv1,R.drawable.select_task_dot_green);
                holder.setImageByResource(R.id.select_title_iv2,R.drawable.practice_icon);
                holder.setText(R.id.select_title_tv, TextTypeSix);
                break;
            case TextTypeSeven:
                holder.setImageByResource(R.id.select_title_iv1,R.drawable.select_task_dot_blue);
                holder.setImageByResource(R.id.select_title_iv2,R.drawable.update_error);
                holder.setText(R.id.select_title_tv, TextTypeSeven);
                break;
        }

        // For example, model "A", unit "U1" and part "p1" give "A > U1 > p1". A null field appears
        // as the text "null" through string concatenation.
        holder.setText(R.id.task_detail_tv,bean.getModel()+" > "+bean.getUnit()+" > "+bean.getPart());
        // With 3 items, position 2 hides the line and positions 0 and 1 show it. Both branches set
        // it, so a reused row never keeps the wrong state.
        if(position==(getmData().size()-1)){
            holder.setViewHide(R.id.vertical_line);
        }else {
            holder.setViewShow(R.id.vertical_line);
        }
    }
}
