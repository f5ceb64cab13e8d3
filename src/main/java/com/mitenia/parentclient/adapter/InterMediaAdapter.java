/*
 * Shows InterMedia entries as list rows in one of three media modes and two adapter modes. In edit
 * mode each row's checkbox reflects mCheckStates, a per-position map kept by the selection
 * methods, and removeCheckedItems uses that map to drop entries. getView binds download progress,
 * mode-dependent visibility, a thumbnail from BitmapCache or from VideoThumbnailLoader, and the
 * audio play icon. playMedia opens video entries in a viewer and toggles audio through
 * SimplePlayer, using each entry's isPlaying flag to pick the icon. Share and rename taps pass the
 * row index to MomentPage through mAct.
 */
package com.mitenia.parentclient.adapter;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.activity.MediaPlayerDemo_Video;
import com.mitenia.parentclient.activity.MomentPage;
import com.mitenia.parentclient.entry.InterMedia;
import com.mitenia.parentclient.util.BitmapCache;
import com.mitenia.parentclient.util.Downloader;
import com.mitenia.parentclient.util.SimplePlayer;
import com.mitenia.parentclient.util.Utils;
import com.mitenia.parentclient.widget.CircularProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InterMediaAdapter extends BaseAdapter {
    public static final int ADAPTER_MODE_NORMAL = 0;
    public static final int ADAPTER_MODE_EDIT = 1;
    /**
     * Holds ADAPTER_MODE_NORMAL or ADAPTER_MODE_EDIT. It is set through setAdapterMode, which also
     * rebinds.
     */
    public int mAdapterMode;
    public static final int MEDIA_MODE_AUDIO = 0;
    public static final int MEDIA_MODE_VIDEO = 1;
    public static final int MEDIA_MODE_MOMENT = 2;
    /**
     * Holds one of the MEDIA_MODE values. It picks the row layout and, for video, shifts positions
     * by one. setMediaMode does not rebind, so a change after the first draw needs
     * notifyDataSetChanged.
     */
    public int mMediaMode;
    /**
     * When true, every row shows the divider and the class type tag.
     */
    public boolean isMomentInnewpagetotal;


    /**
     * Set only by the Activity constructor. It enables the rename container, the record date and
     * the rename popup.
     */
    public boolean isMomentInnewpage;
    private Context context;
    List<Integer> mCheckedItemId;
    /**
     * When true, rows show the isSelect checkbox and disable share and rename.
     */
    public boolean isChecked;
    private List<InterMedia> list;
    /**
     * Keyed by list position, not by entry, so any change to the list must be followed by
     * notifiyListChanged to rebuild it. A missing key reads as false.
     */
    public SparseBooleanArray mCheckStates;
    public boolean isMomentIntab;
    /**
     * List index of the row whose share or rename was last tapped, already shifted in video mode.
     */
    public int editSelectedPosition;
    public Fragment mFrag;
    public Activity mAct;


    /**
     * Runs when SimplePlayer finishes a track. It clears every isPlaying flag and rebinds, so each
     * audio row shows the play icon again.
     */
    MediaPlayer.OnCompletionListener onMediaPlayComplete = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            Iterator<InterMedia> it = list.iterator();
            while (it.hasNext()) {
                InterMedia media = it.next();
                media.isPlaying = false;
            }

            notifyDataSetChanged();
        }
    };
    public InterMediaAdapter(Context context, List<InterMedia> list){
        this.context = context;
        this.list = list;

        //增加选择的当前状态

        mCheckStates = new SparseBooleanArray();
        mCheckedItemId = new ArrayList<Integer>();


    }
    /**
     * Only this constructor sets mAct, which the share and rename listeners cast to MomentPage.
     */
    public InterMediaAdapter(Context context, List<InterMedia> list,Activity com){
        this.context = context;
        this.list = list;

        //增加选择的当前状态

        mCheckStates = new SparseBooleanArray();
        mCheckedItemId = new ArrayList<Integer>();
        isMomentInnewpage=true;
        this.mAct=com;


    }
    public InterMediaAdapter(Context context, List<InterMedia> list,Fragment com){
        this.context = context;
        this.list = list;

        //增加选择的当前状态

        mCheckStates = new SparseBooleanArray();
        mCheckedItemId = new ArrayList<Integer>();
        this.mFrag=com;

    }


    public void setAdapterMode(int mode) {
        mAdapterMode = mode;

        notifyDataSetChanged();
    }

    public void setMediaMode(int mediaMode) {
        mMediaMode = mediaMode;
    }

    public boolean isEditMode() {
        return mAdapterMode == ADAPTER_MODE_EDIT;
    }

    public boolean isNormalMode() {
        return mAdapterMode == ADAPTER_MODE_NORMAL;
    }

    /**
     * Does not rebind. An unset key reads false, so the first call on a position checks it.
     */
    public void reverseItemCheckBox(int position) {
        boolean oldCheckState = mCheckStates.get(position);
        mCheckStates.put(position, !oldCheckState);
    }

    public void selectAll() {
        int size = list.size();
        for (int i = 0; i < size; ++i) {
            mCheckStates.put(i, true);
        }

        notifyDataSetChanged();
    }

    public void cancelSelectAll() {
        int size = list.size();
        for (int i = 0; i < size; ++i) {
            mCheckStates.put(i, false);
        }

        notifyDataSetChanged();
    }

    /**
     * get the checked items' positions
     */
    public List<Integer> getCheckedItemPos() {
        // Indices come out in ascending order, read from mCheckStates over the current list size.
        List<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < list.size(); ++i) {
            if (mCheckStates.get(i)) {
                ids.add(i);
            }
        }

        return ids;
    }

    /**
     * Iterates over every list position, so unset check keys read as unchecked.
     */
    public void removeCheckedItems() {
        // Entries are gathered first and removed afterwards, so indices do not shift during the
        // scan. Check states are then rebuilt: after index 1 is removed from [a, b, c], c sits at
        // index 1 and would otherwise inherit b's state.
        List<InterMedia> toBeRemovedChildren = new ArrayList<InterMedia>();
        for (int i = 0; i < list.size(); ++i) {
            if (mCheckStates.get(i)) {
                InterMedia media = list.get(i);
                toBeRemovedChildren.add(media);
            }
        }

        list.removeAll(toBeRemovedChildren);
        notifiyListChanged();
    }

    /**
     * after the old child array has been changed, re-init the adapter
     */
    public void notifiyListChanged() {
        // A fresh array drops keys left over from a longer list, and every remaining index is set
        // to false.
        mCheckStates = new SparseBooleanArray();
        int size = list.size();
        for (int i = 0; i < size; ++i) {
            mCheckStates.put(i, false);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if(MEDIA_MODE_VIDEO == mMediaMode){
            // Video mode hides the first list entry. With four entries the count is three, and
            // getView maps rows 0 to 2 onto entries 1 to 3. getItem does not apply that offset.
            return list.size()-1;
        }
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(MEDIA_MODE_VIDEO == mMediaMode){
            position++;
        }
        if(position == list.size()){
            return null;
        }

        ViewHolder holder;
        if(convertView == null) {
            holder = new ViewHolder();
            if(MEDIA_MODE_AUDIO == mMediaMode){
                convertView = LayoutInflater.from(context).inflate(R.layout.inter_media_list_item, parent, false);
            }else if(MEDIA_MODE_VIDEO == mMediaMode || MEDIA_MODE_MOMENT == mMediaMode){
                convertView = LayoutInflater.from(context).inflate(R.layout.inter_video_list_item, parent, false);
            }
            holder.icon = (ImageView) convertView.findViewById(R.id.inter_media_image);
            holder.videoPlayView = (ImageView) convertView.findViewById(R.id.inter_media_video_play_icon);
            holder.audioPlayView = (ImageView) convertView.findViewById(R.id.inter_media_audio_play_icon);
            holder.title = (TextView) convertView.findViewById(R.id.inter_media_title);
            holder.recordDate = (TextView) convertView.findViewById(R.id.inter_media_recorddate);
            holder.classTypeTag = (TextView) convertView.findViewById(R.id.inter_media_classtype_tag);
            holder.size = (TextView) convertView.findViewById(R.id.inter_media_size);
            holder.newNotifier = (ImageView) convertView.findViewById(R.id.inter_media_newnotifier);

            holder.renameView = (TextView) convertView.findViewById(R.id.inter_media_rename);
            holder.shareView = (TextView) convertView.findViewById(R.id.inter_media_share);
            holder.rl_renameView = (RelativeLayout) convertView.findViewById(R.id.rl_inter_media_rename);
            holder.renamesView = (TextView) convertView.findViewById(R.id.inter_media_renames);
            holder.editCheckBox = (CheckBox) convertView.findViewById(R.id.inter_media_edit_checkbox);
            holder.isSelect = (CheckBox) convertView.findViewById(R.id.inter_media_checkbox);
            holder.line = (TextView) convertView.findViewById(R.id.tv_line);
            holder.circularProgressbar = (CircularProgressBar) convertView.findViewById(R.id.circularProgressbar);


            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        final InterMedia media = list.get(position);
        final int clickedPosition = position;
        // Progress bar visibility comes from Downloader's state for the entry's downloadId, as
        // mapped by setViewDownloadStatus.
        holder.setViewDownloadStatus(Downloader.instance().getDownloadStateById(media.downloadId));
        // In normal mode the rename button is shown again; the other rename views are made visible
        // but never hidden again, so a recycled view keeps any visibility that edit mode set.
        if(mAdapterMode == ADAPTER_MODE_NORMAL){
            holder.renameView.setVisibility(View.VISIBLE);
        	if (isMomentIntab) {
        		holder.renamesView.setVisibility(View.VISIBLE);
        		holder.renamesView.setText(media.classType);
        	}
        	if (isMomentInnewpage) {
        		holder.rl_renameView.setVisibility(View.VISIBLE);
			}
        	
            holder.editCheckBox.setVisibility(View.GONE);
        }else if(mAdapterMode == ADAPTER_MODE_EDIT){
            holder.renameView.setVisibility(View.GONE);
            holder.renamesView.setVisibility(View.GONE);
            holder.editCheckBox.setVisibility(View.VISIBLE);
        }
        if(isChecked){

            holder.isSelect.setVisibility(View.VISIBLE);
            holder.shareView.setEnabled(false);
            holder.renameView.setEnabled(false);
        }else {
            holder.isSelect.setVisibility(View.GONE);
            holder.shareView.setEnabled(true);
            holder.renameView.setEnabled(true);
        }
        // The isSelect checkbox follows the entry's own isSelect flag. This is separate from
        // mCheckStates, which drives editCheckBox below.
        boolean isSelected=list.get(position).isSelect();
        String str=""+isSelected;
        if(str.equals("true")){
            holder.isSelect.setChecked(true);
        }else {
            holder.isSelect.setChecked(false);
        }



        holder.title.setText(media.name);
        if(media.isPlaying){
            holder.audioPlayView.setImageResource(R.drawable.inter_audio_icon_pause7474);
        }else{
            holder.audioPlayView.setImageResource(R.drawable.inter_audio_icon_player);
        }
        if(isMomentInnewpage){
        	holder.recordDate.setVisibility(View.VISIBLE);
        	// datetime is in seconds, and the long literal keeps the multiplication by 1000 from
        	// overflowing int.
        	holder.recordDate.setText(Utils.dateStringFromLong(media.datetime * 1000L));
        }
        
        if (isMomentInnewpagetotal) {
			holder.line.setVisibility(View.VISIBLE);
			holder.classTypeTag.setVisibility(View.VISIBLE);
			holder.classTypeTag.setText(media.classType);
		}
        String classTypeTag = media.classType;
        holder.size.setText("" + media.period + "s");
        holder.newNotifier.setVisibility(media.newNotifier ? View.VISIBLE : View.GONE);

        // Icon and tag are reset before binding so a recycled row does not show the previous
        // entry's image. An empty tag means no thumbnail load targets this view.
        holder.icon.setImageResource(R.drawable.test_inter_video_banner02);
        holder.icon.setTag("");
        if(media.mediaType == 0 || media.mediaType == 2){
            Bitmap bitmap = BitmapCache.getInstance(context).getBitmap(BitmapCache.getUrlInCache(media.filePath));
            if(bitmap != null){
                holder.icon.setImageBitmap(bitmap);
            }else{
                //实现Video的截图首帧显示出来
                if(!TextUtils.isEmpty(media.filePath)){
                    // The tag carries the entry id so VideoThumbnailLoader can check that the view
                    // still shows this entry when the bitmap arrives.
                    holder.icon.setTag(""+media._id);
                    new VideoThumbnailLoader(holder.icon, media).execute();
                }else{
                    holder.icon.setImageResource(R.drawable.test_inter_video_banner02);
                }
            }
            holder.videoPlayView.setVisibility(View.GONE);
            holder.audioPlayView.setVisibility(View.GONE);
        }else if(media.mediaType == 1){
            // Audio rows cycle through the three backgrounds by position, so position 4 gives 4 %
            // 3 = 1, the second drawable.
            holder.icon.setImageResource(AUDIO_ICON_IDS[position % (AUDIO_ICON_IDS.length)]);
            holder.videoPlayView.setVisibility(View.GONE);
            holder.audioPlayView.setVisibility(View.VISIBLE);
        }


        final CheckBox checkBox=holder.editCheckBox;
        // The edit checkbox mirrors mCheckStates. Its click listener does nothing, so the map
        // changes only through this class's selection methods.
        checkBox.setChecked(mCheckStates.get(position));

        checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

            }
        });

        holder.shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clickedPosition is captured at each bind, so the listener records the index of
                // the entry this row showed when it was bound.
                editSelectedPosition = clickedPosition;
                ((MomentPage)mAct).shareMedia();
            }
        });
        holder.renameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rename taps are ignored when isMomentIntab is set. The popup opens only outside
                // video mode and only when isMomentInnewpage is set.
                if(isMomentIntab){
                    return;
                }
                editSelectedPosition = clickedPosition;
                if(mMediaMode != MEDIA_MODE_VIDEO && isMomentInnewpage){

                 ((MomentPage)mAct).showSimpleEditPop();

                }
            }
        });


        return convertView;
    }

    /**
     * Caches a row's views. It is created once per inflated row and kept in the row's tag.
     */
    public static class ViewHolder {
        public ImageView icon;
        public ImageView videoPlayView;
        public ImageView audioPlayView;
        public TextView size;
        public TextView title;
        public TextView recordDate;
        public TextView classTypeTag;
        public TextView renameView;
        public TextView shareView;
        public TextView renamesView;

        public CheckBox isSelect;
        public CheckBox editCheckBox;
        public ImageView newNotifier;
        public RelativeLayout rl_renameView;
        public TextView line;

        public CircularProgressBar circularProgressbar;

        /**
         * The bar is hidden first, then shown only for STATUS_PENDING and STATUS_RUNNING;
         * STATUS_PENDING also resets its progress to 0.
         */
        public void setViewDownloadStatus(int dowlStatus) {


            circularProgressbar.setVisibility(View.GONE);

            switch (dowlStatus) {
                case 0:
                    circularProgressbar.setVisibility(View.GONE);
                    break;

                case DownloadManager.STATUS_PENDING:
                    circularProgressbar.setVisibility(View.VISIBLE);
                    circularProgressbar.setProgress(0);
                    break;

                case DownloadManager.STATUS_RUNNING:
                    circularProgressbar.setVisibility(View.VISIBLE);



                    break;

                case DownloadManager.STATUS_SUCCESSFUL:
                    circularProgressbar.setVisibility(View.GONE);
                    break;

                default:
                    circularProgressbar.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Builds a MINI_KIND frame from the video file off the main thread. It stores the frame in
     * BitmapCache under the key derived from filePath, so later binds of the entry hit the cache.
     */
    public class VideoThumbnailLoader extends AsyncTask<String, String, String> {
        public InterMedia mediaInfo;
        public ImageView mIconView;
        Bitmap bitmap;

        public VideoThumbnailLoader(ImageView iconView, InterMedia mediaInfo){
            this.mediaInfo = mediaInfo;
            mIconView = iconView;
        }
        @Override
        protected String doInBackground(String... params) {
            // createVideoThumbnail returns null when no frame can be read, and nothing is cached
            // then.
            bitmap = ThumbnailUtils.createVideoThumbnail(mediaInfo.filePath, MediaStore.Video.Thumbnails.MINI_KIND);


            if(bitmap != null){
                BitmapCache.getInstance(context).putBitmap(BitmapCache.getUrlInCache(mediaInfo.filePath), bitmap);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            // The tag check skips the bitmap if the view has since been rebound to another entry.
            // On a match the adapter rebinds, which now finds the cached bitmap.
            if(bitmap != null && ((String)mIconView.getTag()).equals("" + mediaInfo._id)){
                mIconView.setImageBitmap(bitmap);
                notifyDataSetChanged();
            }
        }
    }

    public static final int[] AUDIO_ICON_IDS = {
        R.drawable.inter_audio_icon_bg1, R.drawable.inter_audio_icon_bg2,
        R.drawable.inter_audio_icon_bg3
    };


    /**
     * Types 0 and 2 open the file with an ACTION_VIEW intent typed video/3gp. If startActivity
     * throws, as when no app handles it, MediaPlayerDemo_Video is started with the path. Type 1
     * works as a toggle: all isPlaying flags are cleared, then the player stops if this file is
     * already playing, or else starts it and marks only this entry as playing. Other types do
     * nothing.
     */
    public void playMedia(InterMedia media) {
        String mediaFile = media.filePath;

        if (media.mediaType == 0 || media.mediaType == 2) {
            Uri uri = Uri.fromFile(new File(mediaFile));
            Intent it = new Intent(Intent.ACTION_VIEW);
            String type = "video/3gp";
            it.setDataAndType(uri, type);

            try {
                context.startActivity(it);
            } catch (Exception e) {
                //跳转自己的播放
                Intent intent = new Intent(context, MediaPlayerDemo_Video.class);
                intent.putExtra("video_file_path", mediaFile);
                context.startActivity(intent);
            }
        } else if(media.mediaType == 1){
            for(InterMedia md : list){
                md.isPlaying = false;
            }
            if(SimplePlayer.getInstance().isFileCurrentPlaying(media.filePath)){
                SimplePlayer.getInstance().stop();
            }else{
                SimplePlayer.getInstance().startPlay(media.filePath);
                // The completion listener is attached after each start, so the flags reset when
                // playback ends.
                SimplePlayer.getInstance().setOnCompletionListener(onMediaPlayComplete);
                media.isPlaying = true;
            }
            notifyDataSetChanged();
        }


    }
}
