/*
 * Lists shared lessons and binds each row in one of two ways, depending on the robot model stored
 * for the current parent. For the S1 model the entry is treated as a StoryMachineChapterInfo and
 * shown with a Glide-loaded cover, a description and an arrow. For any other model the row shows a
 * text cover on a randomly chosen background, the sharer, the push count and a push button.
 * Pressing push while the robot is online reports the lesson to the fragment's callback and sends
 * a "lesson_push" control command over TcpServiceBridge; while offline it only reports code 1.
 */
package com.mitenia.parentclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.entry.ShareLessonInfo;
import com.mitenia.parentclient.entry.StoryMachineChapterInfo;
import com.mitenia.parentclient.entry.TextbookPushParam;
import com.mitenia.parentclient.fragments.TextbookPushAllFragment;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.util.RobotModel;
import com.mitenia.parentclient.util.glide.GlideRoundTransform;
import com.mitenia.tcp.TcpServiceBridge;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TextbookPushAllAdapter extends BaseAdapter {

    /**
     * Built once in the constructor and reused for every cover load: it centre-crops, rounds the
     * corners through GlideRoundTransform(10), and shows the same default drawable while loading
     * and on error.
     */
    private RequestOptions roundOptions;

    private Context mContext;
    private List<ShareLessonInfo> mData = new ArrayList<>();
    private TextbookPushAllFragment.OnclickItemCallback callback;

    public TextbookPushAllAdapter(Context context, TextbookPushAllFragment.OnclickItemCallback callback) {
        mContext = context;
        this.callback = callback;
        roundOptions = new RequestOptions().centerCrop().transform(new GlideRoundTransform(10)).placeholder(R.drawable.main_default).
                error(R.drawable.main_default);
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
     * Replaces the rows only when the new list is non-empty; null or empty input leaves the
     * current rows.
     */
    public void setData(List<ShareLessonInfo> data) {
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

    /**
     * Like setData, but an empty list is accepted, so this can clear the adapter; only null is
     * ignored.
     */
    public void setDatas(List<ShareLessonInfo> data) {
        if (data != null) {
            if (mData == null) {
                mData = new ArrayList<>();
            } else {
                mData.clear();
            }
            mData.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * Appends to the existing rows without clearing them; null or empty input is ignored.
     */
    public void addData(List<ShareLessonInfo> data) {
        if (data != null && data.size() > 0) {
            if (mData == null) {
                mData = new ArrayList<>();
            }
            mData.addAll(data);
            notifyDataSetChanged();
        }
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {

            holder = new ViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_textbook_push_all, null);
            holder.tv_lesson_cover = convertView.findViewById(R.id.tv_lesson_cover);
            holder.tv_title = convertView.findViewById(R.id.tv_title);
            holder.tv_sharer = convertView.findViewById(R.id.tv_sharer);
            holder.tv_hits = convertView.findViewById(R.id.tv_hits);
            holder.btn_push = convertView.findViewById(R.id.btn_push);
            holder.ivLessonCover = convertView.findViewById(R.id.lesson_cover_iv);
            holder.rightArrow = convertView.findViewById(R.id.default_right_arrow);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The robot model is read from Pref on every bind, so switching the current robot changes
        // how rows draw from the next redraw on.
        ShareLessonInfo data = mData.get(position);
        if (data != null) {
            RobotModel toyModel = RobotModel.getRobotModel(Pref.getCurrentToyidWithPid(MyApp.s_pid));
            if (RobotModel.S1.equals(toyModel)) {
                // In S1 mode every entry must be a StoryMachineChapterInfo, since this cast throws
                // for a plain ShareLessonInfo.
                StoryMachineChapterInfo info = (StoryMachineChapterInfo) data;
                onBindViewForS1(info, holder);
            } else {
                onBindViewNotForS1(data, holder);
            }
        }

        return convertView;
    }

    /**
     * Sends a control command to the robot currently selected for the parent id, passing cmd, the
     * JSON content and the message through unchanged.
     */
    private void sendCmd(final String cmd, final String content, final String msg) {
        TcpServiceBridge.instance().sendControlCmd(MyApp.s_pid,
                Pref.getCurrentToyidWithPid(mContext,MyApp.s_pid), cmd,
                content, msg);
    }

    /**
     * Both bind methods set the visibility of every view they toggle, so a holder last bound in
     * the other mode is redrawn correctly.
     */
    private void onBindViewNotForS1(final ShareLessonInfo data, ViewHolder holder) {
        // 显示随机颜色
        Random random = new Random();
        // nextInt(3) returns 0, 1 or 2, one value per background drawable.
        int i = random.nextInt(3);
        switch (i) {
            case 0:
                holder.tv_lesson_cover.setBackgroundResource(R.drawable.icon_textbook_grade_1);
                break;
            case 1:
                holder.tv_lesson_cover.setBackgroundResource(R.drawable.icon_textbook_grade_2);
                break;
            case 2:
                holder.tv_lesson_cover.setBackgroundResource(R.drawable.icon_textbook_grade_3);
                break;
        }

        holder.tv_lesson_cover.setText(data.getKey2());
        holder.tv_lesson_cover.setVisibility(View.VISIBLE);
        holder.ivLessonCover.setVisibility(View.GONE);
        holder.rightArrow.setVisibility(View.GONE);
        holder.btn_push.setVisibility(View.VISIBLE);
        holder.tv_title.setText(data.getTitle());
        holder.tv_sharer.setVisibility(View.VISIBLE);
        holder.tv_sharer.setText("分享者：" + data.getOwner());
        holder.tv_hits.setVisibility(View.VISIBLE);
        holder.tv_hits.setText("推送次数：" + data.getHits());
        holder.btn_push.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The online flag is read at click time, not at bind time.
                if (MyApp.s_isCurrentToyOnline) {

                    // The callback receives the lesson before the command is sent. The push
                    // parameters carry the lesson's url and both keys with request code 0,
                    // serialized to JSON with Gson.
                    callback.returnData(data);
                    TextbookPushParam param = new TextbookPushParam();
                    param.setUrl(data.getUrl());
                    param.setKey1(data.getKey1());
                    param.setKey2(data.getKey2());
                    param.setRequestCode(0);
                    sendCmd("lesson_push", new Gson().toJson(param), "lesson_push");

                } else {
                    callback.returnCode(1);
                }
            }
        });
    }

    /**
     * Loads the cover image into the ImageView and hides the text cover, hit count and push button
     * that the other mode shows.
     */
    private void onBindViewForS1(final StoryMachineChapterInfo info, ViewHolder holder) {
        //显示封面
        Glide.with(mContext)
                .load(info.getImg())
                .apply(roundOptions)
                .into(holder.ivLessonCover);

        holder.tv_lesson_cover.setVisibility(View.GONE);
        holder.ivLessonCover.setVisibility(View.VISIBLE);
        holder.tv_title.setText(info.getCourse());
        holder.tv_sharer.setVisibility(View.VISIBLE);
        holder.tv_sharer.setText(info.getTdesc());
        holder.tv_hits.setVisibility(View.GONE);
        holder.rightArrow.setVisibility(View.VISIBLE);
        holder.btn_push.setVisibility(View.GONE);
    }


    private class ViewHolder {
        TextView tv_lesson_cover;
        TextView tv_title;
        TextView tv_sharer;
        TextView tv_hits;
        Button btn_push;
        ImageView ivLessonCover;
        ImageView rightArrow;
    }
}
