/*
 * Binds finished English (and math) task records into english_task_item_view rows for the
 * XBaseAdapter base. Each task type string picks a row image, a title and a detail line built from
 * its fields, and the last row hides its divider.
 */
package com.mitenia.parentclient.adapter;

import android.content.Context;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.adapter.base.XBaseAdapter;
import com.mitenia.parentclient.adapter.base.XViewHolder;
import com.mitenia.parentclient.entry.EnglishTaskModel;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class EnglishFinishAdapter extends XBaseAdapter<EnglishTaskModel> {

    public EnglishFinishAdapter(@NotNull Context mContext, @NotNull List<? extends EnglishTaskModel> mDatas) {
        super(mContext, mDatas);
    }

    @Override
    protected void onBindView(@NotNull XViewHolder holder, @NotNull EnglishTaskModel dataBean, int position) {
        // Row state is reset on every bind because holders are recycled.
        holder.setViewShow(R.id.record_note_iv);
        holder.itemView.setBackgroundResource(R.drawable.finish_item_bg);
        holder.setViewHideGone(R.id.line);

        //设置任务
        holder.setText(R.id.title_tv, formatTtp(dataBean.getTtp()));
        String detailStr = "";
        String unit = "";
        if (dataBean.getUnitStr() != null) {
            // Only the text before the first semicolon is shown as the unit, for example "Unit
            // 3;Colors" gives "Unit 3".
            unit = dataBean.getUnitStr().split(";")[0];
        }
        // A null getTtp is handled like an unknown type. Unknown types leave the
        // recycled image as it was and an empty detail.
        switch (dataBean.getTtp() == null ? "" : dataBean.getTtp()) {
            case "text":
                holder.setImageByResource(R.id.image_iv, R.drawable.finish_course_task_item_img);
                detailStr = dataBean.getOtp() + " | " + unit + " | " + formatPart(dataBean.getPart());
                break;
            case "word":
                holder.setImageByResource(R.id.image_iv, R.drawable.finish_word_task_item_img);
                detailStr = dataBean.getOtp() + " | " + unit + " | " + formatWord(dataBean.getWtype());
                break;
            case "kp":
                holder.setImageByResource(R.id.image_iv, R.drawable.finish_kp_task_item_img);
                detailStr = dataBean.getOtp() + " | " + dataBean.getKp();
                break;
            case "mathgq":
                // formatTtp has no label for mathgq, so the title set above is replaced with
                // getMname.
                holder.setImageByResource(R.id.image_iv, R.drawable.mathgq_task_item_img);
                holder.setText(R.id.title_tv, dataBean.getMname());
                detailStr = dataBean.getGname();
                break;
        }

        holder.setText(R.id.detail_tv, detailStr);

        // The separator is hidden only on the final row; every other row shows it again after the
        // earlier reset.
        if (position == getItemCount() - 1) {
            holder.setViewHide(R.id.line);
        } else {
            holder.setViewShow(R.id.line);
        }
    }


    /**
     * 格式化单词类型
     */
    public String formatWord(String wtype) {
        // Unknown types give an empty string; wtype must not be null, since a switch on a null
        // String throws NullPointerException.
        String best = "";
        switch (wtype) {
            case "main":
                best = "重点单词";
                break;
            case "ext":
                best = "扩展单词";
                break;
            case "sup":
                best = "补充单词";
                break;
        }
        return best;
    }

    private String formatTtp(String ttp) {
        // A null or unknown task type gives an empty title.
        String best = "";
        if (ttp != null) {
            switch (ttp) {
                case "text":
                    best = "课文任务";
                    break;
                case "word":
                    best = "单词任务";
                    break;
                case "kp":
                    best = "知识点任务";
                    break;
            }
        }
        return best;
    }

    /**
     * 课文段落名：首字符 + "art" + 其余字符
     */
    private String formatPart(String str) {
        // For example "P1" becomes "Part1"; the string must hold at least one character or
        // substring throws.
        return str.substring(0, 1) + "art" + str.substring(1);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.english_task_item_view;
    }
}
