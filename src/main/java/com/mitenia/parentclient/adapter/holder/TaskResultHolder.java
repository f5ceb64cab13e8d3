/*
 * Caches the title and content text views and two image views of a task result row for a
 * RecyclerView adapter to bind.
 */
package com.mitenia.parentclient.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitenia.parentclient.R;

public class TaskResultHolder extends RecyclerView.ViewHolder {

    public TextView title;
    public TextView content;
    public ImageView ivImg;
    /**
     * Despite the tv prefix, this field is an ImageView, matching the cast applied to the tvLabel
     * lookup.
     */
    public ImageView tvLabel;

    public TaskResultHolder(View itemView) {
        super(itemView);
        ivImg = (ImageView) itemView.findViewById(R.id.ivImg);
        tvLabel = (ImageView) itemView.findViewById(R.id.tvLabel);
        title = (TextView) itemView.findViewById(R.id.title);
        content = (TextView) itemView.findViewById(R.id.content);
    }
}
