/*
 * Binds English task entries to rows of a list adapter. Each row gets a title from the task type,
 * and an icon and a detail line chosen by the same type. The divider is hidden on the last row.
 * The adapter also declares the item-delete and item-move callbacks, whose bodies are empty.
 */
package com.mitenia.parentclient.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.adapter.base.XBaseAdapter;
import com.mitenia.parentclient.adapter.base.XViewHolder;
import com.mitenia.parentclient.entry.EnglishTaskModel;
import com.mitenia.parentclient.util.ItemTouchHelperAdapter;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class EnglishNoFinishAdapter extends XBaseAdapter<EnglishTaskModel> implements ItemTouchHelperAdapter {

    public EnglishNoFinishAdapter(@NotNull Context context, @NotNull List<? extends EnglishTaskModel> data) {
        super(context, data);
    }

    @Override
    protected void onBindView(@NotNull XViewHolder holder, @NotNull EnglishTaskModel item, int position) {
          // Sets the title from the type first; for "mathgq" it is overwritten below with the item
          // name, because formatTtp has no entry for that type and gives "".
          holder.setText(R.id.title_tv, formatTtp(item.getTtp()));

          String unitName = "";
          if (item.getUnitStr() != null){
              // Only the text before the first ";" is kept, so "Unit 1;Unit 2" gives "Unit 1"; a
              // null string leaves the name empty.
              unitName = item.getUnitStr().split(";")[0];
          }

          String detailText = "";
          // A null type is switched as "", which matches no case, so the detail text stays empty
          // and no icon is set for that row.
          switch (item.getTtp() == null ? "" : item.getTtp()) {
              case "kp":
                  holder.setImageByResource(R.id.image_iv, R.drawable.kp_task_item_img);
                  String kp = item.getKp();
                  if (!TextUtils.isEmpty(item.getName())){
                        // A non-empty name replaces kp with its text before the first full-width
                        // colon, so "A：B" gives "A"; a name without that colon is used whole.
                        kp = item.getName().split("：")[0];
                  }
                  detailText = item.getOtp()+" | "+kp;
                  break;
                case "text":

                    holder.setImageByResource(R.id.image_iv, R.drawable.course_task_item_img);
                    detailText = item.getOtp()+" | "+unitName+" | "+formatPart(item.getPart());
                  break;
                case "word":

                    holder.setImageByResource(R.id.image_iv, R.drawable.word_task_item_img);
                    detailText = item.getOtp()+" | "+unitName+" | "+formatWord(item.getWtype());
                  break;

                case "mathgq":
                    holder.setImageByResource(R.id.image_iv, R.drawable.mathgq_task_item_img);
                    holder.setText(R.id.title_tv, item.getName());
                    detailText = item.getGname();
                    break;
            }

            holder.setText(R.id.detail_tv, detailText);

            // Compares against the current item count so that only the final row loses its
            // divider; the divider is shown or hidden explicitly on every bind.
            if (position==getItemCount()-1) {
                holder.setViewHide(R.id.line);
            }else {
                holder.setViewShow(R.id.line);
            }
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.english_task_item_view;
    }

    @Override
    public void onItemDelete(int position) {

    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {

    }

    private String formatTtp(String ttp){
        String title = "";
        if (ttp != null){
            switch (ttp){
                case "text": title = "课文任务";
                      break;
                case "word": title = "单词任务";
                      break;
                case "kp":   title = "知识点任务";
                      break;
            }
        }

        // Any type other than the three listed, including null, gives an empty title.
        return title;
    }

    public String formatWord(String mtype){
        switch (mtype){
            case "main": mtype = "重点单词";
                break;
            case "ext":  mtype = "扩展单词";
                break;
            case "sup":  mtype = "补充单词";
                break;
        }
        // A value not in the table is returned unchanged, so the raw word type is shown.
        return mtype;
    }

    private String formatPart(String part){
        // Inserts "art" after the first character, so "p1" becomes "part1" and "p12" becomes
        // "part12"; assumes part is not empty.
        return part.substring(0, 1) + "art" + part.substring(1);
    }
}
