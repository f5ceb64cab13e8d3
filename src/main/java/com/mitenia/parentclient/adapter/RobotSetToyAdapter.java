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
import com.mitenia.parentclient.entry.ToyInfo;
import com.mitenia.parentclient.util.ImgLoadSingleton;

import java.util.List;

/**
 * Lists toys with a portrait, an "id-name" label and a selection marker. getView reuses rows
 * through a ViewHolder and cancels the row's earlier portrait request before it rebinds. The
 * portrait is loaded from the toy's picture URL or falls back to a drawable chosen by the sex
 * field. Selection comes from ToyInfo.isSelected(context), which controls both the selector text
 * and the checkbox.
 */
public class RobotSetToyAdapter extends BaseAdapter {
    public static final int MAIN_TOY_LIST_ITEN_HEIGHT = 68;
    private List<ToyInfo> list;
    private ViewHolder viewHolder;
    Context context;
    ImageLoader imageLoader;

    /**
     * Keeps the caller's list as passed, so changes to it appear after a notify.
     */
    public RobotSetToyAdapter(Context context, List<ToyInfo> datas) {
        this.context = context;
        this.list = datas;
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
    public View getView(int index, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            // Inflates with the parent for layout params but does not attach the view, as adapters
            // must.
            view = LayoutInflater.from(context).inflate(R.layout.switch_pop_item, parent, false);

            viewHolder.portrait = (ImageView) view.findViewById(R.id.main_switch_toy_icon);
            viewHolder.name = (TextView) view.findViewById(R.id.main_switch_toy_name);
            viewHolder.selector = (TextView) view.findViewById(R.id.main_switch_toy_selector);
            viewHolder.checkBox = (CheckBox) view.findViewById(R.id.main_switch_toy_checkbox);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        ToyInfo toy = list.get(index);

        // Chooses the fallback portrait: sex 0 gives friend_nv, and any other value gives
        // friend_nan.
        int resId = R.drawable.friend_nan;
        if (toy.sex == 0) {
            resId = R.drawable.friend_nv;
        }

        ImageView iv = viewHolder.portrait;
        // Drops the portrait request left on a recycled row, so an older toy's image cannot arrive
        // in this row.
        if (viewHolder.portraitRequest != null) {
            viewHolder.portraitRequest.cancelRequest();
            viewHolder.portraitRequest = null;
        }
        // Any non-null URL, including an empty one, starts a load capped at 2000 by 2000 pixels.
        // The fallback drawable is shown while loading and on error.
        if (toy.picurl != null) {
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(iv, resId, resId);
            viewHolder.portraitRequest = imageLoader.get(toy.picurl, listener, 2000, 2000);
        } else {
            viewHolder.portrait.setImageResource(resId);
        }

        if (toy.isSelected(context)) {
            viewHolder.selector.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selector.setVisibility(View.INVISIBLE);
        }

        // A selected toy shows a checked box. For an unselected toy the box is only hidden, and
        // its checked state is left as it was.
        if (toy.isSelected(context)) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            viewHolder.checkBox.setChecked(true);
        } else {
            viewHolder.checkBox.setVisibility(View.INVISIBLE);
        }

        // For example, toyId 12 and name Bear give "12-Bear".
        viewHolder.name.setText(toy.toyId + "-" + toy.name);

        return view;
    }

    /**
     * Per-row child views and the portrait request currently loading into portrait.
     */
    private static class ViewHolder {
        public ImageView portrait;
        public TextView name;
        public TextView selector;
        public CheckBox checkBox;
        public ImageLoader.ImageContainer portraitRequest;
    }
}
