/*
 * Lists the parent's toys in a switch-toy popup, one row per ToyInfo with a portrait, a toyId-name
 * label, selection marks and a new-message dot. Portraits load through the shared Volley
 * ImageLoader. Each holder keeps its pending request, so a recycled row cancels the previous load
 * before starting its own. The list passed in is used as given, so the caller's later changes show
 * after a data-set refresh.
 */
package com.mitenia.parentclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.entry.ToyInfo;
import com.mitenia.parentclient.util.ImgLoadSingleton;
import com.mitenia.parentclient.util.Pref;

import java.util.List;

public class MainToyAdapter extends BaseAdapter {
    public static final int MAIN_TOY_LIST_ITEN_HEIGHT = 68;
    Context context;
    ImageLoader imageLoader;
    private List<ToyInfo> list;
    private ViewHolder viewHolder;

    public MainToyAdapter(Context context, List<ToyInfo> list) {
        // Keeps the application context so the adapter does not hold on to an activity.
        this.context = context.getApplicationContext();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.mainpage_switch_toy_pop_item, parent, false);
            viewHolder.portrait = (ImageView) convertView.findViewById(R.id.main_switch_toy_icon);
            viewHolder.name = (TextView) convertView.findViewById(R.id.main_switch_toy_name);
            viewHolder.selector = (TextView) convertView.findViewById(R.id.main_switch_toy_selector);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.main_switch_toy_checkbox);
            viewHolder.popNewMessageNotify = (ImageView) convertView.findViewById(R.id.message_notify);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ToyInfo toyInfo = list.get(position);
        // A sex of 0 picks friend_nv and any other value picks friend_nan; the chosen drawable
        // serves as both the placeholder and the error image.
        int portraitResId = R.drawable.friend_nan;
        if(toyInfo.sex == 0)
            portraitResId = R.drawable.friend_nv;
        ImageView imageView = viewHolder.portrait;
        // Cancelling the old request keeps a late response for the previous toy from landing on
        // this recycled ImageView.
        if (viewHolder.portraitRequest != null) {
            viewHolder.portraitRequest.cancelRequest();
            viewHolder.portraitRequest = null;
        }
        if (toyInfo.picurl != null) {
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView, portraitResId, portraitResId);
            // Volley scales the decoded bitmap to at most 2000 by 2000 pixels before handing it to
            // the listener.
            viewHolder.portraitRequest = imageLoader.get(toyInfo.picurl, listener, 2000, 2000);
        } else {
            viewHolder.portrait.setImageResource(portraitResId);
        }
        // The selector text and the checkbox both show only for the toy isSelected reports, and
        // the checkbox is checked whenever it is shown.
        viewHolder.selector.setVisibility(toyInfo.isSelected(context) ? View.VISIBLE : View.INVISIBLE);
        if(toyInfo.isSelected(context))  {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            viewHolder.checkBox.setChecked(true);
        } else {
            viewHolder.checkBox.setVisibility(View.INVISIBLE);
        }
        viewHolder.name.setText(toyInfo.toyId + "-" + toyInfo.name);
        // The dot becomes visible only if the pref flag is set and checkIsMessageNotifable is
        // true. If the flag is set and that check is false, the dot is hidden.
        if(Pref.getNewMessageNotify(context, toyInfo.toyId, MyApp.s_pid+"")) {
            if(MyApp.checkIsMessageNotifable(toyInfo.toyId)) {
                viewHolder.popNewMessageNotify.setVisibility(View.VISIBLE);
            } else {
                viewHolder.popNewMessageNotify.setVisibility(View.GONE);
            }
        } else {
            viewHolder.popNewMessageNotify.setVisibility(View.GONE);
        }
        return convertView;
    }

    private static class ViewHolder {
        public ImageView portrait;
        public TextView name;
        public TextView selector;
        public CheckBox checkBox;
        public ImageView popNewMessageNotify;
        /**
         * The pending portrait load for this row, or null when the row shows a local drawable or
         * its request was cancelled.
         */
        public ImageLoader.ImageContainer portraitRequest;
    }


}
