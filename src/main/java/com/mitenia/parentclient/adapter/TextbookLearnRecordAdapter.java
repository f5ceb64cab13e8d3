/*
 * Feeds a ListView with learning-record rows of two kinds: section titles (item_type 0) and lesson
 * records (item_type 1). setData replaces the whole list and triggers a redraw. getView then
 * inflates the layout for the row's type once, caches its child views in a ViewHolder tag, and on
 * every bind fills them from the CompleteInfo at that position. Record rows get their lesson label
 * and date in getView, and their cover icon, study-type display and clamped score from
 * byTypeSetView; title rows get their text from getTitleStr.
 */
package com.mitenia.parentclient.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.entry.CompleteInfo;
import com.mitenia.parentclient.util.DateHelper;
import com.mitenia.parentclient.widget.TextbookLearnRecordLevelView;

import java.util.ArrayList;
import java.util.List;

public class TextbookLearnRecordAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Starts empty, so getCount returns 0 before any setData call.
     */
    private List<CompleteInfo> mData = new ArrayList<>();

    public TextbookLearnRecordAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Two layouts exist, so the list keeps two recycling pools and getItemViewType must return
     * only 0 or 1.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The item_type field doubles as the view type, so any value other than 0 or 1 falls
        // outside the range declared by getViewTypeCount.
        return mData.get(position).getItem_type();
    }

    /**
     * A null or empty list is ignored and the rows already shown stay; otherwise the old rows are
     * cleared before the new ones are copied in, so this replaces rather than appends.
     */
    public void setData(List<CompleteInfo> data) {
        if (data != null && data.size() > 0) {
            if (mData == null) {
                mData = new ArrayList<>();
            } else {
                mData.clear();
            }
            mData.addAll(data);
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CompleteInfo data = mData.get(position);
        ViewHolder holder;

        // Because the adapter reports view types, ListView hands back only a convertView of the
        // same type, so a recycled holder already has the fields this position needs.
        if (convertView == null) {

            holder = new ViewHolder();

            // Only the fields belonging to the inflated layout are filled and the rest of the
            // holder stays null, so a title holder must never reach the record branch and vice
            // versa.
            switch (getItemViewType(position)) {

                case 0: // title
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_textbook_learn_record_title, null);
                    holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                    holder.view_blank = convertView.findViewById(R.id.view_blank);
                    break;
                case 1: // Item
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_textbook_learn_record, null);
                    holder.img_lesson_cover = (ImageView) convertView.findViewById(R.id.img_lesson_cover);
                    holder.tv_lesson_num = (TextView) convertView.findViewById(R.id.tv_lesson_num);
                    holder.tv_study_type = (TextView) convertView.findViewById(R.id.tv_study_type);
                    holder.img_study_type = (ImageView) convertView.findViewById(R.id.img_study_type);
                    holder.line_study_level = (TextbookLearnRecordLevelView) convertView.findViewById(R.id.line_study_level);
                    holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
                    holder.img_lesson_cover = (ImageView) convertView.findViewById(R.id.img_lesson_cover);
                    break;

            }

            convertView.setTag(holder);

        } else
            holder = (ViewHolder) convertView.getTag();

        // A null entry skips binding and leaves the row as it was inflated or recycled.
        if (data != null) {

            if (data.getItem_type() == 0) {

                // The spacer above a title is hidden only for the first row, so the list starts
                // flush and later sections are separated by a gap.
                if (position == 0)
                    holder.view_blank.setVisibility(View.GONE);
                else
                    holder.view_blank.setVisibility(View.VISIBLE);
                holder.tv_title.setText(getTitleStr(data));

            } else if (data.getItem_type() == 1) {

                // A lessonId of 0 means there is no numeric id, so the free-text lesson name is
                // shown; otherwise the id is wrapped, e.g. 3 becomes "第3课".
                if (data.getLessonId() == 0) {
                    holder.tv_lesson_num.setText(data.getLesson());
                } else {
                    holder.tv_lesson_num.setText("第" + data.getLessonId() + "课");
                }

                // A zero stamp falls back to the stored date string; a non-zero stamp is turned
                // into text by DateHelper.getDistanceTime.
                if (data.getDateStamp() == 0) {
                    holder.tv_date.setText(data.getDate());
                } else {
                    holder.tv_date.setText(DateHelper.getDistanceTime(data.getDateStamp()));
                }

                byTypeSetView(data, holder);

            }
        }

        return convertView;
    }

    /**
     * Chooses the cover icon and the study-type display from the record's method string. An empty
     * method or "学习" shows the image indicator and hides the text label. The practice methods hide
     * the image and show the method followed by "练习", e.g. "听力" gives "听力练习". A method that
     * matches no branch changes none of these views.
     */
    private void byTypeSetView(CompleteInfo data, ViewHolder holder) {

        if (TextUtils.isEmpty(data.getMethod()) || data.getMethod().equals("学习")) { // 熟词卡片
            holder.img_lesson_cover.setImageResource(R.drawable.icon_textbook_record_1);
            holder.img_study_type.setVisibility(View.VISIBLE);
            holder.tv_study_type.setVisibility(View.GONE);
            holder.line_study_level.setScore(getScore(data.getScore()));

        } else if (data.getMethod().equals("口语")) {
            holder.img_lesson_cover.setImageResource(R.drawable.icon_textbook_record_2);
            holder.img_study_type.setVisibility(View.GONE);
            holder.tv_study_type.setVisibility(View.VISIBLE);
            holder.tv_study_type.setText(data.getMethod() + "练习");
            holder.line_study_level.setScore(getScore(data.getScore()));

        } else if (data.getMethod().equals("听力")) {
            holder.img_lesson_cover.setImageResource(R.drawable.icon_textbook_record_4);
            holder.img_study_type.setVisibility(View.GONE);
            holder.tv_study_type.setVisibility(View.VISIBLE);
            holder.tv_study_type.setText(data.getMethod() + "练习");
            holder.line_study_level.setScore(getScore(data.getScore()));

        } else if (data.getMethod().equals("拼写")) {
            holder.img_lesson_cover.setImageResource(R.drawable.icon_textbook_record_3);
            holder.img_study_type.setVisibility(View.GONE);
            holder.tv_study_type.setVisibility(View.VISIBLE);
            holder.tv_study_type.setText(data.getMethod() + "练习");
            holder.line_study_level.setScore(getScore(data.getScore()));

        } else if (data.getMethod().equals("中译英")) {
            holder.img_lesson_cover.setImageResource(R.drawable.icon_textbook_record_5);
            holder.img_study_type.setVisibility(View.GONE);
            holder.tv_study_type.setVisibility(View.VISIBLE);
            holder.tv_study_type.setText(data.getMethod() + "练习");
            holder.line_study_level.setScore(getScore(data.getScore()));

        } else if (data.getMethod().equals("问答")) {
            holder.img_lesson_cover.setImageResource(R.drawable.icon_textbook_record_6);
            holder.img_study_type.setVisibility(View.GONE);
            holder.tv_study_type.setVisibility(View.VISIBLE);
            holder.tv_study_type.setText(data.getMethod() + "练习");
            holder.line_study_level.setScore(getScore(data.getScore()));

        } else if (data.getMethod().equals("语文")) {
            // This branch also sets the score, so the level view never shows the recycled row's
            // last score.
            holder.img_lesson_cover.setImageResource(R.drawable.icon_textbook_record_2);
            holder.img_study_type.setVisibility(View.VISIBLE);
            holder.tv_study_type.setVisibility(View.VISIBLE);
            holder.tv_study_type.setText(data.getMethod() + "学习");
            holder.line_study_level.setScore(getScore(data.getScore()));

        }

    }


    /**
     * Builds a title from the category and adds a half marker when the grade names one: grade
     * "三年级上" with category "英语" gives "英语(上)". "上" is tested first, so a grade holding both
     * characters gets "(上)". An empty or null grade returns the category alone.
     */
    private String getTitleStr(CompleteInfo data) {

        if (!TextUtils.isEmpty(data.getGrade())) {
            if (data.getGrade().contains("上")) {
                return data.getCategory() + "(上)";
            } else if (data.getGrade().contains("下")) {
                return data.getCategory() + "(下)";
            }
        }

        return data.getCategory();
    }

    /**
     * Clamps the score before it reaches the level view. A negative score becomes 80, anything
     * above 100 becomes 100, and values from 0 to 100 pass through: -1 gives 80, 130 gives 100, 65
     * stays 65.
     */
    private int getScore(int score) {

        if (score < 0)
            score = 80;
        else if (score > 100)
            score = 100;

        return score;
    }


    /**
     * One holder type serves both layouts: title rows fill only tv_title and view_blank, and
     * record rows fill only the remaining fields.
     */
    private class ViewHolder {
        TextView tv_title;
        View view_blank;

        ImageView img_lesson_cover;//打卡点图标
        TextView tv_lesson_num;//第一课
        TextView tv_study_type;//对话练习
        ImageView img_study_type;//单词卡片的每个打卡点学习到什么程度
        TextbookLearnRecordLevelView line_study_level;//单词卡片的level
        TextView tv_date;//时间
    }
}
