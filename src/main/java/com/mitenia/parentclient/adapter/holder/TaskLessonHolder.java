/*
 * Caches the single content TextView of a task lesson row so a RecyclerView adapter can rebind it
 * without repeated lookups.
 */
package com.mitenia.parentclient.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mitenia.parentclient.R;

public class TaskLessonHolder extends RecyclerView.ViewHolder {
    public TextView content;

    public TaskLessonHolder(View itemView) {
        super(itemView);
        content = (TextView) itemView.findViewById(R.id.content);
    }
}
