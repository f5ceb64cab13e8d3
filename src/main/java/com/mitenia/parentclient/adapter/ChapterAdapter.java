/*
 * Binds a list of lesson chapters to rows that show an icon, a numbered label, the chapter text
 * and a progress badge. Icons come from the chapter's image URL through the Volley ImageLoader, or
 * from a fixed set of local drawables when no URL is set.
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

import com.android.volley.toolbox.ImageLoader;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.entry.LessonChapter;
import com.mitenia.parentclient.util.ImgLoadSingleton;

import java.util.List;

public class ChapterAdapter extends BaseAdapter {
    private List<LessonChapter> list;
    Context context;
    ImageLoader imageLoader;

    //章节无图片时的默认图片
    public static int[] TEST_LESSON_CHAPTER_ICONS = {R.drawable.test_lesson_math_chapter1,
            R.drawable.test_lesson_math_chapter1,
            R.drawable.test_lesson_math_chapter1,
            R.drawable.test_lesson_math_chapter1
    };

    public ChapterAdapter(Context context, List<LessonChapter> list) {
        this.context = context;
        this.list = list;
        // The loader comes from ImgLoadSingleton and is reused for every row this adapter draws.
        imageLoader = ImgLoadSingleton.getInstance(context).getImageLoader();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call; convertView is ignored, and the holder tag is set
        // but not read back here.
        ViewHolder holder = new ViewHolder();
        View view = LayoutInflater.from(context).inflate(R.layout.chapter_list_item_layout, parent, false);
        holder.icon = (ImageView) view.findViewById(R.id.chapter_icon);
        holder.name = (TextView) view.findViewById(R.id.chapter_name);
        holder.info = (TextView) view.findViewById(R.id.chapter_info);
        holder.stateIcon = (ImageView) view.findViewById(R.id.chapter_state_icon);
        view.setTag(holder);

        LessonChapter ac = list.get(position);

        String picurl = ac.uimg;
        if (!TextUtils.isEmpty(picurl)) {
            // Resource id 0 is passed for both the placeholder and the error image, and 2000 by
            // 2000 is the maximum decode size handed to Volley.
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.icon, 0, 0);
            imageLoader.get(picurl, listener, 2000, 2000);
        } else {
            // position % 4 keeps the index inside the four-entry array, e.g. position 5 uses entry
            // 1.
            holder.icon.setImageResource(TEST_LESSON_CHAPTER_ICONS[position % 4]);
        }

        // The label number is position plus one, so the first row reads 第1节.
        holder.name.setText("第" + (position + 1) + "节");
        holder.info.setText(ac.uidcn);

        // Only isFinished == 1 counts as completed and any other value shows the learning badge.
        // The badge is removed from the layout unless the chapter is in a task.
        holder.stateIcon.setImageResource(ac.isFinished == 1 ? R.drawable.lesson_chapter_info_state_completed : R.drawable.lesson_chapter_info_state_learning);
        holder.stateIcon.setVisibility(ac.isInTask ? View.VISIBLE : View.GONE);

        return view;
    }

    private static class ViewHolder {
        public ImageView icon;
        public TextView name;
        public TextView info;
        public ImageView stateIcon;
    }

}
