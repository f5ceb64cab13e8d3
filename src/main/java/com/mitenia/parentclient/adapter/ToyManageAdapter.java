/*
 * Shows the parent's robots with portrait, name and id, and lets each row expand into edit and
 * delete controls. The list is held by reference, and each row's menu state lives in its ToyInfo's
 * isShowMenu flag, so it survives view recycling. Toggling that flag calls notifyDataSetChanged to
 * redraw. Portraits load through the shared Volley ImageLoader, and any earlier request on a
 * recycled row is cancelled first. Edit opens ToyInfoPage with the toy as a Parcelable extra, and
 * delete asks for confirmation before calling the TCP service's deleteToy.
 */
package com.mitenia.parentclient.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.activity.ToyInfoPage;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.entry.ToyInfo;
import com.mitenia.parentclient.util.ImgLoadSingleton;

import java.util.List;

public class ToyManageAdapter extends BaseAdapter {
    private List<ToyInfo> list;
    ImageLoader imageLoader;
    Context context;

    public ToyManageAdapter(Context context, List<ToyInfo> list) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.toymanage_list_item_layout, parent, false);
            viewHolder.portrait = (ImageView) convertView.findViewById(R.id.toymanage_portrait);
            viewHolder.name = (TextView) convertView.findViewById(R.id.toymanage_toy_name);
            viewHolder.id = (TextView) convertView.findViewById(R.id.toymanage_toy_nick_name);
            viewHolder.editor = convertView.findViewById(R.id.toymanage_editor);
            viewHolder.delete = convertView.findViewById(R.id.toymanage_toy_delete);
            viewHolder.more = (ImageView) convertView.findViewById(R.id.toymanage_more);
            // 设置TAG
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final ToyInfo toy = list.get(position);

        String picurl = toy.picurl;
        int defaultImage = R.drawable.friend_nan;
        // A sex of 0 picks the female default picture and any other value keeps the male one; the
        // chosen picture serves as both placeholder and error image.
        if (toy.sex == 0) {
            defaultImage = R.drawable.friend_nv;            //女
        }
        // A recycled row may still have a request for the previous toy's portrait in flight;
        // cancelling it stops that image from landing on this row.
        if (viewHolder.portraitRequest != null) {
            viewHolder.portraitRequest.cancelRequest();
            viewHolder.portraitRequest = null;
        }
        if (picurl != null) {
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(viewHolder.portrait,
                    defaultImage, defaultImage);
            // The returned container is kept so the next bind of this view can cancel it; 2000 is
            // the maximum width and height of the decoded bitmap.
            viewHolder.portraitRequest = imageLoader.get(picurl, listener, 2000, 2000);
        } else {
            viewHolder.portrait.setImageResource(defaultImage);
        }
        viewHolder.name.setText(toy.name);
        // The selected robot gets a different label and blue text; the others use dark grey.
        if (toy.isSelected(context)) {
            viewHolder.id.setText("当前机器人:" + toy.toyId);
            viewHolder.id.setTextColor(Color.parseColor("#187be1"));
        } else {
            viewHolder.id.setText("机器人ID:" + toy.toyId);
            viewHolder.id.setTextColor(Color.parseColor("#333333"));
        }

        if (toy.isShowMenu) {
            viewHolder.more.setVisibility(View.GONE);
            viewHolder.editor.setVisibility(View.VISIBLE);
            viewHolder.delete.setVisibility(View.VISIBLE);
        } else {
            viewHolder.more.setVisibility(View.VISIBLE);
            viewHolder.editor.setVisibility(View.GONE);
            viewHolder.delete.setVisibility(View.GONE);
        }

        viewHolder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the flag on the data object rather than on the view, then redraws every
                // row so this one shows its new state.
                toy.isShowMenu = !toy.isShowMenu;
                ToyManageAdapter.this.notifyDataSetChanged();
            }
        });

        viewHolder.editor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ToyInfoPage.class);
                Bundle bundle = new Bundle();
                // The extra key is "toyinfo", and the entry must implement Parcelable for this
                // cast to succeed.
                bundle.putParcelable("toyinfo", (Parcelable) list.get(position));
                intent.putExtras(bundle);
                context.startActivity(intent);
                // The flag is cleared without a redraw, so the row shows collapsed on its next
                // bind.
                toy.isShowMenu = false;
            }
        });

        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(context).
                        setMessage("确定删除机器人？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                // Passes the toy id and the row position as a string; the position
                                // is the one captured when this row was bound.
                                MyApp.getTcpService().deleteToy(list.get(position).toyId, "" + position);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        })
                        .create().show();
            }
        });
        return convertView;
    }

    // 标签静态类
    private static class ViewHolder {
        public ImageView more;
        public ImageView portrait;
        /**
         * The request currently loading into portrait, or null when there is none.
         */
        public ImageLoader.ImageContainer portraitRequest;
        public TextView name;
        public TextView id;
        public View delete;
        public View editor;

    }

}
