/*
 * Feeds a RecyclerView with a flat list of math task entries, where each entry's type string
 * decides the row kind: "finished" rows, "running" rows, and a section title for any other value.
 * Data only grows through addDatas until clear is called. Every row, including the title's more
 * icon, shares one click listener and carries its position in the view tag. Callers use that tag
 * with getData to read the clicked entry back.
 */
package com.mitenia.parentclient.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.entry.MathTaskItemModel;

import java.util.ArrayList;
import java.util.List;

public class MathTaskAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<MathTaskItemModel> list;
    /**
     * Counts the running rows seen by getItemViewType and restarts at 0 in addDatas.
     */
    private int runningNum = 0 ;
    private View.OnClickListener onClickListener;


    public MathTaskAdapter(Context context) {
        this.context = context;
        this.list = new ArrayList<>();
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // These view type numbers must match getItemViewType: 0 is a title, 1 a finished row and 2
        // a running row.
        if (viewType == 0) {
            return new TitleHolder(LayoutInflater.from(context)
                    .inflate(R.layout.math_task_title, null, false));
        } else if (viewType == 1) {
            return new ItemFinishedHolder(LayoutInflater.from(context)
                    .inflate(R.layout.math_finish_task_item, null, false));
        } else if (viewType == 2) {
            return new ItemRunningHolder(LayoutInflater.from(context)
                    .inflate(R.layout.math_running_task_item, null, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TitleHolder) {
            TitleHolder titleHolder = (TitleHolder) holder;
            titleHolder.title.setText(list.get(position).getTitle());

            // An empty section shows the empty image and hides the more icon; a section with tasks
            // does the reverse.
            if (list.get(position).isNoTask()) {
                titleHolder.ivEmpty.setVisibility(View.VISIBLE);
                titleHolder.ivMore.setVisibility(View.GONE);
            } else {
                titleHolder.ivEmpty.setVisibility(View.GONE);
                titleHolder.ivMore.setVisibility(View.VISIBLE);
            }
            // The tag is an Integer position, so the shared listener can tell which title's more
            // icon was clicked.
            titleHolder.ivMore.setTag(position);
            titleHolder.ivMore.setOnClickListener(onClickListener);
        } else if (holder instanceof ItemRunningHolder) {
            ItemRunningHolder itemHolder = (ItemRunningHolder) holder;

            itemHolder.tvTitle.setText(list.get(position).getName());
            itemHolder.tvSubTitle.setText(list.get(position).getGname());
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(onClickListener);

            if (runningNum > 1) {
                itemHolder.vLine.setVisibility(View.GONE);
            } else {
                itemHolder.vLine.setVisibility(View.GONE);
            }

        } else if (holder instanceof ItemFinishedHolder) {
            ItemFinishedHolder itemHolder = (ItemFinishedHolder) holder;

            itemHolder.tvTitle.setText(list.get(position).getName());
            itemHolder.tvSubTitle.setText(list.get(position).getGname());
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(onClickListener);

        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The literal is compared first, so an entry with a null type falls through to 0 and
        // renders as a title instead of throwing.
        if ("finished".equals(list.get(position).getType())) {
            return 1;
        } else if ("running".equals(list.get(position).getType())) {
            runningNum ++;
            return 2;
        }
        return 0;
    }

    /**
     * A null list is ignored. Otherwise entries are appended after the existing ones rather than
     * replacing them, so callers that reload must call clear first.
     */
    public void addDatas(List<MathTaskItemModel> message) {
        if (message != null) {
            runningNum = 0;
            list.addAll(message);
            notifyDataSetChanged();
        }
    }

    public boolean isEmpty() {
        return list.size() <=0;
    }

    /**
     * The position is the Integer read back from a clicked view's tag; a position outside the list
     * throws.
     */
    public MathTaskItemModel getData(int position) {
        return list.get(position);
    }


    /**
     * Holder for running rows; it also looks up the separator line that the bind step toggles.
     */
    public static class ItemRunningHolder extends RecyclerView.ViewHolder {
        private ImageView ivTaskImg;
        private TextView tvTitle;
        private TextView tvSubTitle;
        private View vLine;

        public ItemRunningHolder(View itemView) {
            super(itemView);
            ivTaskImg = itemView.findViewById(R.id.iv_task_img);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvSubTitle = itemView.findViewById(R.id.tv_sub_title);
            vLine = itemView.findViewById(R.id.v_line);
        }


    }

    public static class ItemFinishedHolder extends RecyclerView.ViewHolder {
        private ImageView ivTaskImg;
        private TextView tvTitle;
        private TextView tvSubTitle;

        public ItemFinishedHolder(View itemView) {
            super(itemView);
            ivTaskImg = itemView.findViewById(R.id.iv_task_img);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvSubTitle = itemView.findViewById(R.id.tv_sub_title);
        }

    }

    /**
     * Section header with a title, a more icon and an empty-state image.
     */
    public static class TitleHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private ImageView ivMore;
        private ImageView ivEmpty;

        public TitleHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            ivEmpty = itemView.findViewById(R.id.iv_empty);
            ivMore = itemView.findViewById(R.id.iv_more);
        }
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * This only empties the backing list; nothing here notifies the adapter, so the caller must
     * trigger the refresh.
     */
    public void clear(){
        list.clear();
    }
}
