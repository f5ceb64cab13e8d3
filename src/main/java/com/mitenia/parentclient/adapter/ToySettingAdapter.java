/*
 * Lists AppMsg entries with a name and an icon loaded through the shared Volley ImageLoader. Rows
 * are recycled through a ViewHolder that also remembers the pending icon request, so a reused row
 * cancels the previous entry's load before starting its own.
 */
package com.mitenia.parentclient.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.entry.AppMsg;
import com.mitenia.parentclient.util.ImgLoadSingleton;

import java.util.List;

public class ToySettingAdapter extends BaseAdapter {
    private List<AppMsg> list;
    ImageLoader imageLoader;
    Context context;

    public ToySettingAdapter(Context context, List<AppMsg> list) {
        this.context = context;
        this.list = list;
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

        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // 获取组件布局
            convertView = LayoutInflater.from(context).inflate(R.layout.toy_settings_listitem, parent, false);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.toy_settings_icon);
            viewHolder.name = (TextView) convertView.findViewById(R.id.toy_settings_name);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.toy_settings_checkbox);
            // 设置TAG
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final AppMsg appMsg = list.get(position);

        String iconurl = appMsg.iconurl;
        int defaultImage = R.drawable.test_toy_setting_icon0;
        // Cancelling first stops a slower earlier load from replacing this row's icon.
        if (viewHolder.iconRequest != null) {
            viewHolder.iconRequest.cancelRequest();
            viewHolder.iconRequest = null;
        }
        // A null or empty url shows the default icon directly, with no request. Otherwise the
        // default serves as placeholder and error image, and the bitmap is bounded to 2000 by
        // 2000.
        if (!TextUtils.isEmpty(iconurl)) {
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(viewHolder.icon, defaultImage, defaultImage);
            viewHolder.iconRequest = imageLoader.get(iconurl, listener, 2000, 2000);
        } else {
            viewHolder.icon.setImageResource(R.drawable.test_toy_setting_icon0);
        }
        viewHolder.name.setText(appMsg.name);

        return convertView;
    }

    private static class ViewHolder {
        public ImageView icon;
        public TextView name;
        public CheckBox checkBox;
        /**
         * The request currently loading into icon, or null when there is none.
         */
        public ImageLoader.ImageContainer iconRequest;
    }

}
