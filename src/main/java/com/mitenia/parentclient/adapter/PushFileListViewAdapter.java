/*
 * Shows media files in two expandable groups, and video rows get thumbnails built off the main
 * thread. The map is keyed by group position, so its keys must be 0 and 1 to match the two titles.
 * getChildView first looks in BitmapCache by path. On a miss it tags the row's image with the
 * media id and starts VideoThumbnailLoader. The loader stores the new thumbnail in the same cache,
 * draws it only if the tag still matches, and then redraws the list so later binds find it in the
 * cache.
 */
package com.mitenia.parentclient.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.entry.Media;
import com.mitenia.parentclient.util.BitmapCache;
import com.mitenia.parentclient.widget.RoundRectImageView;

import java.util.List;
import java.util.Map;

public class PushFileListViewAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Keys are group positions, and each list holds that group's rows in display order.
     */
    private Map<Integer,List<Media>> date;
    /**
     * Group titles indexed by group position, so the map must not hold more than two groups.
     */
    private String[] title = {"视频","音频"};

    //歌曲，视频
    public PushFileListViewAdapter(Context context, Map<Integer,List<Media>> date){
        this.date = date;
        this.context = context.getApplicationContext();
    }

    @Override
    public int getGroupCount() {
        return date.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Positions past the map size report no children instead of looking up a missing key.
        if(groupPosition < date.size()){
            return date.get(groupPosition).size();
        }else {
            return 0;
        }
    }

    @Override
    public List<Media> getGroup(int groupPosition) {
        return date.get(groupPosition);
    }

    @Override
    public Media getChild(int groupPosition, int childPosition) {
        return date.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }


    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if(convertView==null){
            holder = new GroupViewHolder();
            // Inflated with a null parent, so the root layout parameters from the XML are not
            // applied to the row.
            convertView = LayoutInflater.from(context).inflate(R.layout.push_file_add_action, null);
            holder.actionName = (TextView) convertView.findViewById(R.id.push_file_action_name);
            holder.actionIcon = (ImageView) convertView.findViewById(R.id.push_file_open_icon);
            convertView.setTag(holder);
        }else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        holder.actionName.setText(title[groupPosition]);

        // The list rebinds the group view when it expands or collapses, which swaps the icon
        // between the open and closed drawables.
        if(isExpanded){
            holder.actionIcon.setBackgroundResource(R.drawable.push_file_add_open);
        }else {
            holder.actionIcon.setBackgroundResource(R.drawable.push_file_add_close);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if(convertView==null){
            holder = new ChildViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.push_file_add_item, null);
            holder.name = (TextView) convertView.findViewById(R.id.push_item_name);
            holder.size = (TextView) convertView.findViewById(R.id.push_item_size);
            holder.time = (TextView) convertView.findViewById(R.id.push_item_time);
            holder.mediaBg = (RoundRectImageView) convertView.findViewById(R.id.push_file_bg);
            holder.cb = (ImageView) convertView.findViewById(R.id.push_add_cb);
            convertView.setTag(holder);
        }else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        Media mediaInfo = date.get(groupPosition).get(childPosition);

        holder.name.setText(mediaInfo.getDisplayName());
        holder.size.setText(mediaInfo.getSize(mediaInfo.getSize()));
        // The update time is in seconds and is turned into milliseconds, so 1500 becomes
        // 1,500,000. The long literal keeps the multiplication in long arithmetic.
        holder.time.setText(mediaInfo.getTime(mediaInfo.getUpdateTime() * 1000L));

        // The check mark is set as the background and cleared with null otherwise, because a
        // recycled row may still carry it.
        if(mediaInfo.isCheck){
            holder.cb.setBackgroundResource(R.drawable.push_file_check);
        }else {
            holder.cb.setBackgroundDrawable(null);
        }

        holder.mediaBg.setBorderRadius(10);
        // Only group 0 gets video thumbnails; every other group shows the fixed file icon.
        if(groupPosition == 0){
            // The generic video icon goes in first, so a recycled row does not keep another file's
            // picture while this one loads.
            holder.mediaBg.setImageResource(R.drawable.push_file_icon_bg_shipin);
            Bitmap bitmap = BitmapCache.getInstance(context).getBitmap(BitmapCache.getUrlInCache(mediaInfo.getPath()));
            if(bitmap != null){
                holder.mediaBg.setImageBitmap(bitmap);
            }else {
                // A file with no path cannot produce a thumbnail, so a fixed banner image is shown
                // instead.
                if(TextUtils.isEmpty(mediaInfo.getPath())){
                    holder.mediaBg.setImageResource(R.drawable.test_inter_video_banner02);
                }else {
                    // The media id in the tag marks which file this image view now belongs to. The
                    // loader compares against it before drawing.
                    holder.mediaBg.setTag(""+mediaInfo.getId());
                    new VideoThumbnailLoader(holder.mediaBg,mediaInfo,childPosition).execute();
                }
            }
        }else {
            holder.mediaBg.setImageResource(R.drawable.push_file_icon_bg);
        }

        return convertView;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public class GroupViewHolder{
        /** 添加动作图片 **/
        ImageView actionIcon;
        /** 添加动作名称 **/
        TextView actionName;
    }

    public class ChildViewHolder{
        /** 背景 **/
        RoundRectImageView mediaBg;
        /** 文件名称标题 **/
        TextView name;
        /** 文件大小 **/
        TextView size;
        /** 添加时间 **/
        TextView time;
        /** Checkbox **/
        ImageView cb;
    }

    /**
     * Runs createVideoThumbnail on a background thread. The bitmap field carries the result from
     * doInBackground to onPostExecute, which runs on the main thread.
     */
    public class VideoThumbnailLoader extends AsyncTask<String,String,String>{

        public ImageView mIconView;
        public Media mediaInfo;
        public int position;
        Bitmap bitmap;

        public VideoThumbnailLoader(ImageView mIconView,Media mediaInfo,int position){
            this.mediaInfo = mediaInfo;
            this.mIconView = mIconView;
            this.position = position;
        }

        @Override
        protected String doInBackground(String... params) {

            // MICRO_KIND asks for the smallest thumbnail size. A null result leaves the cache
            // untouched, and nothing is drawn afterwards.
            bitmap = ThumbnailUtils.createVideoThumbnail(mediaInfo.getPath(),
                    MediaStore.Images.Thumbnails.MICRO_KIND);
            if(bitmap!=null){
                BitmapCache.getInstance(context).putBitmap(BitmapCache.getUrlInCache(mediaInfo.getPath()), bitmap);
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The tag is compared with the media id that getChildView sets, so the image is set
            // only while the view still belongs to this row.
            if(bitmap!=null && (""+mediaInfo.getId()).equals(mIconView.getTag())){
                mIconView.setImageBitmap(bitmap);
                // The redraw makes rows rebind, and they now find this thumbnail in the cache
                // without starting another task.
                notifyDataSetChanged();
            }
        }
    }

}
