/*
 * Lists DetailModel rows by their gname, giving selected rows a different background. It routes
 * every row click to one shared listener supplied by the caller. The row's tag carries its adapter
 * position as an Integer, so that one listener can tell rows apart.
 */
package com.mitenia.parentclient.adapter;

import android.content.Context;
import android.view.View;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.adapter.base.XBaseAdapter;
import com.mitenia.parentclient.adapter.base.XViewHolder;
import com.mitenia.parentclient.entry.DetailModel;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class TaskPassthroughAdapter extends XBaseAdapter<DetailModel> {
    private View.OnClickListener onClickListener;
    public TaskPassthroughAdapter(@NotNull Context context, @NotNull List<? extends DetailModel> mData) {
        super(context, mData);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.task_unit_item_view;
    }

    @Override
    protected void onBindView(@NotNull XViewHolder holder, @NotNull DetailModel bean, int position) {

        if(bean.isSelected()){
            holder.getTextView(R.id.unit_title).setBackgroundResource(R.drawable.unit_title_select_bg);
        }else {
            holder.getTextView(R.id.unit_title).setBackgroundResource(R.drawable.unit_title__bg);

        }
        holder.setText(R.id.unit_title, bean.getGname());
        // Set on every bind so the tag always matches the position the view currently shows.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(onClickListener);
    }

    /**
     * The listener is attached only at bind time, so rows bound before this call keep the earlier
     * listener, which is null until set.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
