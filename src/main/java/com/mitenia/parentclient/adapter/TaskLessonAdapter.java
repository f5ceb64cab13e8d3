/*
 * RecyclerView adapter over its own list of DetailModel rows, where a type string chooses how each
 * row's label is built. setType must be called before rows are bound. The content view of every
 * row is tagged with its position and given the shared click listener, so a click handler reads
 * the tag and calls getData to reach the model. setList replaces the rows and appendList adds to
 * them, each followed by a full refresh.
 */
package com.mitenia.parentclient.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.adapter.holder.TaskLessonHolder;
import com.mitenia.parentclient.entry.DetailModel;

import java.util.ArrayList;
import java.util.List;

public class TaskLessonAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<DetailModel> list;
    private View.OnClickListener onClickListener;
    /**
     * Chooses the binder: "text", "word", "kp" or "mathgq".
     */
    private String type;

    public TaskLessonAdapter(Context context) {
        this.context = context;
        // The adapter keeps its own list, so setList copies the caller's data instead of holding
        // it.
        list = new ArrayList<>();
    }

    public void setList(List<DetailModel> data){
        // Null is ignored and keeps the current rows, while an empty list clears them.
        if(data != null){
            list.clear();
            list.addAll(data);
            notifyDataSetChanged();
        }
    }

    public void appendList(List<DetailModel> data){
        if(data != null){
            // Appending still refreshes the whole list rather than only the new range.
            list.addAll(data);
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with a null parent ignores the root layout params from the XML.
        return new TaskLessonHolder(LayoutInflater.from(context).inflate(R.layout.task_lesson_item,null,false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // A switch on a null type throws a NullPointerException. An unmatched type binds nothing,
        // so a recycled row keeps its old content.
        switch (type){
            case "text":
                bindText((TaskLessonHolder) holder,position);
                break;
            case "word":
                bindWord((TaskLessonHolder) holder,position);
                break;
            case "kp":
                bindKp((TaskLessonHolder) holder,position);
                break;
            case "mathgq":
                bindMath((TaskLessonHolder) holder,position);
                break;
        }
    }

    private void bindMath(TaskLessonHolder holder, int position) {
        DetailModel model = list.get(position);
        // Math rows are labelled by the model's gname.
        holder.content.setText(model.getGname());
        if(model.isSelected()){
            holder.content.setBackgroundResource(R.drawable.unit_title_select_bg);
            holder.content.setTextColor(Color.parseColor("#ffffff"));
        }else {
            holder.content.setBackgroundResource(R.drawable.unit_title__bg);
            holder.content.setTextColor(Color.parseColor("#9FA5B8"));
        }
        // The tag holds the position at bind time. The listener is read when binding, so one set
        // later reaches only rows bound after that.
        holder.content.setTag(position);
        holder.content.setOnClickListener(onClickListener);
    }


    private void bindText(TaskLessonHolder holder,int position) {
        DetailModel model = list.get(position);
        if (!TextUtils.isEmpty(model.getPart())) {
            // A two-character part starting with "p" is shown expanded, so "p1" becomes "part1".
            // Other non-empty parts are shown as they are.
            if (model.getPart().length() == 2 && model.getPart().startsWith("p")) {
                holder.content.setText(model.getPart().replace("p", "part"));
            } else {
                holder.content.setText(model.getPart());
            }
        }else {
            // A null or empty part is passed to setText unchanged.
            holder.content.setText(model.getPart());
        }

        // Selected rows get white text on the selected background; others get grey text on the
        // plain background.
        if(model.isSelected()){
            holder.content.setTextColor(Color.parseColor("#ffffff"));
            holder.content.setBackgroundResource(R.drawable.unit_title_select_bg);
        }else {
            holder.content.setTextColor(Color.parseColor("#9FA5B8"));
            holder.content.setBackgroundResource(R.drawable.unit_title__bg);
        }
        holder.content.setTag(position);
        holder.content.setOnClickListener(onClickListener);
    }

    private void bindWord(TaskLessonHolder holder,int position) {
        DetailModel model = list.get(position);
        String title = "";
        // wtype chooses one of three labels. Any other value gives an empty label, which also
        // clears recycled text.
        if ("ext".equals(model.getWtype())) {
            title = "扩展单词";
        }else if ("main".equals(model.getWtype())) {
            title = "重点单词";
        }else if ("sup".equals(model.getWtype())) {
            title = "补充单词";
        }
        holder.content.setText(title);

        if(model.isSelected()){
            holder.content.setBackgroundResource(R.drawable.unit_title_select_bg);
            holder.content.setTextColor(Color.parseColor("#ffffff"));
        }else {
            holder.content.setBackgroundResource(R.drawable.unit_title__bg);
            holder.content.setTextColor(Color.parseColor("#9FA5B8"));
        }
        holder.content.setTag(position);
        holder.content.setOnClickListener(onClickListener);
    }

    private void bindKp(TaskLessonHolder holder,int position) {
        DetailModel model = list.get(position);
        // Knowledge-point rows are labelled by position alone: position 0 shows 知识点1.
        holder.content.setText("知识点" + (position + 1));
        if(model.isSelected()){
            holder.content.setBackgroundResource(R.drawable.unit_title_select_bg);
            holder.content.setTextColor(Color.parseColor("#ffffff"));
        }else {
            holder.content.setBackgroundResource(R.drawable.unit_title__bg);
            holder.content.setTextColor(Color.parseColor("#9FA5B8"));
        }
        holder.content.setTag(position);
        holder.content.setOnClickListener(onClickListener);
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setOnItemClickListener(View.OnClickListener onClickListener){
        this.onClickListener = onClickListener;
    }

    public DetailModel getData(int position){
        // Positions come from the view tags set during binding.
        return list.get(position);
    }

    public void setType(String type){
        // Changing the type does not refresh the list; rows change only when they are rebound.
        this.type = type;
    }
}
