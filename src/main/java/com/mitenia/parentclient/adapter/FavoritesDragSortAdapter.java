/*
 * Shows favourite media items in a drag-sortable list with a checkbox for choosing several items.
 * Each row shows a thumbnail, the media name, its length as minutes and seconds, and a video or
 * audio icon. Clicking the thumbnail, the row content or the checkbox toggles the checked flag
 * held on the item itself, so selection lives in the data list. A drag controller is expected to
 * call setDragSrcPosition to hide the dragged row and moveItem to reorder the list.
 */
package com.mitenia.parentclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.entry.FavoritesPushMediaInfo;
import com.mitenia.parentclient.util.ImgLoadSingleton;
import com.mitenia.parentclient.util.Utils;
import com.mitenia.parentclient.widget.RoundImageView;

import java.util.List;

public class FavoritesDragSortAdapter<T> extends BaseAdapter {
    protected static final String TAG = FavoritesDragSortAdapter.class.getSimpleName();
    private List<T> datas;
    private int layout;
    private Context context;
    /**
     * Position of the row being dragged; -1 matches no position, so no row is hidden.
     */
    private int dragSrcPosition = -1;

    public FavoritesDragSortAdapter(Context context, int layout, List<T> datas){
        this.context = context;
        this.layout = layout;
        this.datas = datas;
    }


    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so no listener, check
        // state or visibility carries over from another item.
        final View view = LayoutInflater.from(context).inflate(layout, parent, false);
        final CheckBox cboxCheckPush = (CheckBox) view.findViewById(R.id.cbox_check_push);
        RoundImageView icon = (RoundImageView) view.findViewById(R.id.recreation_category_item_icon);
        LinearLayout llItemContent = (LinearLayout) view.findViewById(R.id.line_item_content);
        TextView mMediaName = (TextView) view.findViewById(R.id.media_name);
        TextView mMediaTime = (TextView) view.findViewById(R.id.media_time);
        ImageView mImageShiPin = (ImageView) view.findViewById(R.id.media_shipin);
        ImageView mImageYinYue = (ImageView) view.findViewById(R.id.media_yinyue);

        // Each element is cast to FavoritesPushMediaInfo whatever T is, so the list must hold only
        // that type.
        final FavoritesPushMediaInfo pushMediaInfo = (FavoritesPushMediaInfo) datas.get(position);
        // The position string is passed to the image loader as the tag for this request.
        String tag = position + "";
        ImgLoadSingleton.getInstance(context).loadRemoteImage(icon, pushMediaInfo.getMedia().picurl, tag, R.drawable.demand_default);
        mMediaName.setText(pushMediaInfo.getMedia().name);
        mMediaTime.setText("时长 "+secondToMinute(Utils.getMediaLengthInt(pushMediaInfo.getMedia().length)));
        if ("视频".equals(pushMediaInfo.getMedia().format)) {
            mImageShiPin.setVisibility(View.VISIBLE);
            mImageYinYue.setVisibility(View.GONE);
        } else if ("音频".equals(pushMediaInfo.getMedia().format)) {
            mImageShiPin.setVisibility(View.GONE);
            mImageYinYue.setVisibility(View.VISIBLE);
        }

        //回显是否选中用于多选
        if (pushMediaInfo.is_checked()){
            cboxCheckPush.setChecked(true);
        }else{
            cboxCheckPush.setChecked(false);
        }


        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pushMediaInfo.setIs_checked(!pushMediaInfo.is_checked());
                // The icon and content clicks flip the model and then push the new value to the
                // checkbox, because those views do not toggle the box themselves.
                cboxCheckPush.setChecked(pushMediaInfo.is_checked());
            }
        });

        llItemContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pushMediaInfo.setIs_checked(!pushMediaInfo.is_checked());
                cboxCheckPush.setChecked(pushMediaInfo.is_checked());
            }
        });

        cboxCheckPush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox has already toggled itself on click, so only the model flag is
                // flipped to match.
                pushMediaInfo.setIs_checked(!pushMediaInfo.is_checked());
            }
        });


        if (position == dragSrcPosition) {
            // Hides the dragged row but keeps its space, leaving a gap where the item will land.
            view.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    public static String secondToMinute(int second){
        // Minutes are not wrapped into hours, so 3725 seconds gives 62 and 5, shown as "62:05".
        int minute = second/60;
        int oddSecond = second%60;
        // Seconds are zero-padded: 65 gives "1:05".
        return minute + ":" + (oddSecond < 10 ? "0" : "") + oddSecond;
    }

    public void moveItem(int fromPosition, int toPosition){
        // Moving onto the same position changes nothing but still refreshes the list.
        if(fromPosition == toPosition){
            notifyDataSetChanged();
            return;
        }
        try{
            T item = datas.get(fromPosition);
            datas.remove(fromPosition);
            // Removing first shifts later items down, so toPosition is taken as an index in the
            // list after removal; moving from 1 to 3 in [a,b,c,d,e] gives [a,c,d,b,e]. No refresh
            // is requested for this branch.
            datas.add(toPosition, item);
        }catch (Exception e){
        }
    }

    public void setDragSrcPosition(int dragSrcPosition) {
        this.dragSrcPosition = dragSrcPosition;
    }
}
