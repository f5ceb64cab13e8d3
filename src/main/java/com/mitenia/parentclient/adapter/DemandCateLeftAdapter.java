/*
 * Draws a category column with one row per entry of DemandMedia.MEDIA_TYPE_ARRAY, using the icon
 * at the same index of MEDIA_CATEGORY_ICONS, so that array needs at least as many entries. The row
 * whose position equals leftSelectedPosition gets the selected background.
 */
package com.mitenia.parentclient.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.entry.DemandMedia;

public class DemandCateLeftAdapter extends BaseAdapter {

    public int rightSelectedPosition;
    /**
     * Set by the caller, it takes effect only when rows are rebound; its default of 0 marks the
     * first row selected at start.
     */
    public int leftSelectedPosition;
    private Context context;

    public DemandCateLeftAdapter(Context context) {
        this.context = context;
    }


    @Override
    public int getCount() {
        return DemandMedia.MEDIA_TYPE_ARRAY.length;
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed; rows are drawn from the static arrays by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ondemand_category_left_item_layout, parent, false);

            holder = new Holder();
            holder.icon = (ImageView) convertView.findViewById(R.id.ondemand_category_left_item_icon);
            holder.text = (TextView) convertView.findViewById(R.id.ondemand_category_left_item_text);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Both branches set the background because a recycled row may still carry the selected
        // background from another position.
        if (position == this.leftSelectedPosition) {
            convertView.setBackgroundResource(R.drawable.ondemand_category_left_selected_bg);
        } else {
            convertView.setBackgroundColor(Color.parseColor("#f8f8f8"));
        }

        holder.icon.setImageResource(DemandMedia.MEDIA_CATEGORY_ICONS[position]);
        holder.text.setText(DemandMedia.MEDIA_TYPE_ARRAY[position]);

        return convertView;
    }

    private class Holder {
        public ImageView icon;
        public TextView text;
    }
}
