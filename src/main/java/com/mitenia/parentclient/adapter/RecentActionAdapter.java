/*
 * Binds a list of recent actions to rows that show an icon or photo, a name and a relative time.
 * getView reuses rows through a ViewHolder, and each holder keeps its pending Volley image
 * request. Before the holder's icon is rebound, that request is cancelled, so a slow response for
 * an earlier item cannot land in a recycled row. The mode chosen at construction decides whether
 * the time label is forced visible.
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
import com.mitenia.parentclient.entry.RecentAction;
import com.mitenia.parentclient.util.ImgLoadSingleton;
import com.mitenia.parentclient.util.Utils;

import java.util.List;

public class RecentActionAdapter extends BaseAdapter {
    /**
     * Backing list, used directly rather than copied, so changes to the caller's list show up
     * after the next notify.
     */
    private List<RecentAction> list;
    private Context mContext;
    private int mMode;
    public final static int MODE_MAIN = 0;
    public final static int MODE_SUB = 1;
    private LayoutInflater mInflater;
    ImageLoader imageLoader;
    String mLastFilterFormat;

    public RecentActionAdapter(Context ctx, List<RecentAction> list, int mode) {
        // Stores the application context; the inflater below is obtained from it.
        this.mContext = ctx.getApplicationContext();
        this.list = list;
        this.mMode = mode;
        // Image loading is shared through ImgLoadSingleton, so rows reuse one loader and its
        // cache.
        imageLoader = ImgLoadSingleton.getInstance(ctx).getImageLoader();
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Rows are inflated only when no recycled view is offered; otherwise the holder saved in
        // the tag gives the child views without another findViewById lookup.
        RecentActionAdapter.ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new RecentActionAdapter.ViewHolder();
            view = mInflater.inflate(R.layout.recent_action_item_layout, viewGroup, false);
            viewHolder.mActionTypeIcon = (ImageView) view.findViewById(R.id.recent_action_type_icon_child);
            viewHolder.mActionInfo = (TextView) view.findViewById(R.id.recent_action_info_child);
            viewHolder.mActionTimeSubMode = (TextView) view.findViewById(R.id.recent_action_time_child_submode);
            view.setTag(viewHolder);
        } else {
            viewHolder = (RecentActionAdapter.ViewHolder) view.getTag();
        }
        RecentAction ra = list.get(i);
        int iconId = ra.getIconId();
        String actionPhotoUrl = ra.getPicUrl();
        // Cancels the image request left on a reused row from an earlier position before starting
        // a new one, so its late result cannot overwrite this row's icon.
        if (viewHolder.mImageRequest != null) {
            viewHolder.mImageRequest.cancelRequest();
            viewHolder.mImageRequest = null;
        }
        // With no photo URL the row shows the action's icon resource. With a URL, that same icon
        // serves as both the default and the error image while the photo loads.
        if (TextUtils.isEmpty(actionPhotoUrl)) {
            viewHolder.mActionTypeIcon.setImageResource(iconId);
        } else {
            viewHolder.mImageRequest = imageLoader.get(actionPhotoUrl, ImageLoader.getImageListener(viewHolder.mActionTypeIcon, iconId, iconId));
        }
        viewHolder.mActionInfo.setText(ra.name);
        // timeStamp is multiplied by 1000L to turn seconds into milliseconds with long arithmetic;
        // for example, 1500000000 becomes 1500000000000.
        String timeDiff = Utils.getTimeDiff(ra.timeStamp * 1000L, System.currentTimeMillis());
        if (!TextUtils.isEmpty(timeDiff)) {
            // A non-empty difference gets the suffix 前 appended. An empty one clears the text, so
            // a recycled row keeps no stale time.
            viewHolder.mActionTimeSubMode.setText(timeDiff + "前");
        } else {
            viewHolder.mActionTimeSubMode.setText("");
        }
        // Only MODE_SUB sets the time view visible here; in other modes its visibility stays as
        // the layout or an earlier bind left it.
        if(mMode == MODE_SUB){
            viewHolder.mActionTimeSubMode.setVisibility(View.VISIBLE);

        }
        return view;
    }

    /**
     * Per-row cache of child views, plus the image request currently loading into mActionTypeIcon.
     */
    private static class ViewHolder {
        ImageView mActionTypeIcon;
        TextView mActionInfo;
        TextView mActionTimeSubMode;
        ImageLoader.ImageContainer mImageRequest;
    }
}
