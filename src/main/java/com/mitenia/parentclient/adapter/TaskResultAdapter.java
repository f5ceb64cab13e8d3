/*
 * RecyclerView adapter that lists DetailModel results in one shared row layout, with the bind
 * style fixed by the type string given to the constructor. "text", "word" and "kp" show the learn
 * mode as the title, the content as the body, and an icon looked up from the learn mode. "mathgq"
 * shows mname and gname and leaves the icon alone. The adapter owns its list: setList replaces its
 * elements and appendList adds to them, and each call is followed by a full refresh.
 */
package com.mitenia.parentclient.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.adapter.holder.TaskResultHolder;
import com.mitenia.parentclient.entry.DetailModel;

import java.util.ArrayList;
import java.util.List;

public class TaskResultAdapter extends RecyclerView.Adapter {
    List<DetailModel> list;
    private Context context;
    private String type;

    public TaskResultAdapter(Context context,String type) {
        this.context = context;
        list = new ArrayList<>();
        this.type = type;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Only one view type exists, so the view-type argument i is ignored and every row uses the
        // same layout.
        return new TaskResultHolder(LayoutInflater.from(context).inflate(R.layout.task_result_item_view, null, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

        // Matching is exact and case-sensitive; a type outside these four cases leaves the row's
        // views as inflated.
        switch (type){
            case "text":
                bindCourseType((TaskResultHolder) viewHolder,i);
                break;
            case "word":
                bindWordsType((TaskResultHolder) viewHolder,i);
                break;
            case "kp":
                bindKpType((TaskResultHolder) viewHolder,i);
                break;
            case "mathgq":
                bindMath((TaskResultHolder) viewHolder,i);
                break;
        }
    }

    /**
     * tvLabel is made visible on every bind, and its image comes from getImageId, so the title
     * text and the icon always follow the same learn-mode string.
     */
    private void bindCourseType(TaskResultHolder viewHolder,int position) {
        DetailModel model = getData(position);
        viewHolder.tvLabel.setVisibility(View.VISIBLE);

        viewHolder.title.setText(model.getLearnMode());
        viewHolder.content.setText(model.getContent());
        viewHolder.tvLabel.setImageResource(getImageId(model.getLearnMode()));
    }

    private void bindWordsType(TaskResultHolder viewHolder,int position){
        DetailModel model = getData(position);
        viewHolder.tvLabel.setVisibility(View.VISIBLE);
        viewHolder.title.setText(model.getLearnMode());
        viewHolder.content.setText(model.getContent());
        viewHolder.tvLabel.setImageResource(getImageId(model.getLearnMode()));
    }

    private void bindKpType( TaskResultHolder viewHolder,int position) {
        DetailModel model = getData(position);
        viewHolder.tvLabel.setVisibility(View.VISIBLE);
        viewHolder.title.setText(model.getLearnMode());
        viewHolder.content.setText(model.getContent());
        viewHolder.tvLabel.setImageResource(getImageId(model.getLearnMode()));
    }

    /**
     * Neither tvLabel's visibility nor its image is set here, so what shows there comes from the
     * inflated layout.
     */
    private void bindMath(TaskResultHolder viewHolder,int position) {

        DetailModel model = getData(position);
        viewHolder.title.setText(model.getMname());
        viewHolder.content.setText(model.getGname());
    }

    /**
     * Maps each of the seven learn-mode labels to its icon; any other label falls through every
     * case and returns 0.
     */
    private int getImageId(String type){
        int res = 0;
        switch (type){
            case "精听":
                res =R.drawable.jingting_icon;
                break;
            case "跟读":
                res = R.drawable.gendu_icon;
                break;
            case "朗读":
                res = R.drawable.langdu_icon;
                break;
            case "对话":
                res = R.drawable.duihua_icon;
                break;
            case "学习":
                res = R.drawable.learn_icon;
                break;
            case "练习":
                res = R.drawable.practice_icon;
                break;
            case "改错":
                res = R.drawable.update_error;
                break;

        }
        return res;
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * A null argument is ignored and the current rows are kept. Otherwise the internal list is
     * cleared and refilled from the argument, so later changes to the caller's list do not reach
     * the adapter until another call.
     */
    public void setList(List<DetailModel> list) {
        if (list == null) return;
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * A null argument is ignored. notifyDataSetChanged rebinds every row, even though only the
     * tail is new.
     */
    public void appendList(List<DetailModel> list) {
        if (list == null) return;
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Throws IndexOutOfBoundsException for any position outside 0 to size-1.
     */
    public DetailModel getData(int position) {
        return list.get(position);
    }


}
