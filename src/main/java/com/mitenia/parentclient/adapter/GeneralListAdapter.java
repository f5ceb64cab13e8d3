/*
 * Generic list adapter for a list screen whose rows show the same placeholder image, title and
 * subtitle, plus counters chosen by a type string. Views are reused through a holder stored in the
 * view tag. Row clicks are forwarded to a listener registered with setOnItemClickListener. setData
 * replaces the contents of the list held since construction and refreshes the rows.
 */
package com.mitenia.parentclient.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.util.Utils;

import java.util.List;

public class GeneralListAdapter<T>  extends BaseAdapter {

    private List<T> data;
    private Context mContext;
    /**
     * Chooses which counters a row shows; it is compared with equals in getView, so it must not be
     * null.
     */
    private String type;
    private AdapterView.OnItemClickListener onItemClickListener;

    public GeneralListAdapter(List<T> data, Context context, String type) {
        this.data =  data;
        mContext = context;
        this.type = type;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GenerallViewHolder holder;
        if (convertView==null){
            // Inflated with a null parent, so the layout parameters of the item's root element are
            // not applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.general_list_item_view,null,false);
            holder = new GenerallViewHolder();
            holder.imageView = (ImageView)convertView.findViewById(R.id.image);
            holder.title = (TextView)convertView.findViewById(R.id.title);
            holder.subTitle = (TextView)convertView.findViewById(R.id.subtitle);
            holder.follow = (TextView)convertView.findViewById(R.id.follow);
            holder.playNumIcon = (TextView)convertView.findViewById(R.id.playnum);
            holder.watchNumIcon = (TextView)convertView.findViewById(R.id.watchtime);
            convertView.setTag(holder);
        }else{
            holder = (GenerallViewHolder)convertView.getTag();

        }

        // Image, title and subtitle are fixed text and a fixed drawable; the bound data items are
        // not read here.
        holder.imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.chat_default_avatar));
        holder.title.setText("经典儿歌");
        holder.subTitle.setText("开发宝宝大脑潜能");

        // The first type fills the follow and play counters, and the second fills the play and
        // watch counters; any other type leaves all three as the layout or an earlier bind set
        // them.
        if (type.equals("宝宝爱童谣")){
            Drawable followDraw = mContext.getResources().getDrawable(R.drawable.follow_icon);
            Drawable playDraw = mContext.getResources().getDrawable(R.drawable.playnum_icon);
            Utils.setLeftImgForTextView(holder.follow,"12",followDraw);
            Utils.setLeftImgForTextView(holder.playNumIcon,"123",playDraw);
        }
        if (type.equals("儿歌动画")){
            Drawable playDraw = mContext.getResources().getDrawable(R.drawable.playnum_icon);
            Drawable watchDraw = mContext.getResources().getDrawable(R.drawable.can_watch_time_icon);
            Utils.setLeftImgForTextView(holder.playNumIcon,"123",playDraw);
            Utils.setLeftImgForTextView(holder.watchNumIcon,"231",watchDraw);
        }
          // A new listener is set on each bind so it carries the current position.
          convertView.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  // Passes a null parent view and an id of 0, so the listener should rely only on
                  // the view and position; setOnItemClickListener must have been called before any
                  // row is clicked.
                  onItemClickListener.onItemClick(null,v,position,0);
              }
          });
        return convertView;
    }

    public void setData(List<T> list){
        // Clears the caller's own list first, unless that same list is passed back.
        if (list != data) {
            data.clear();
            data.addAll(list);
        }
        // Refreshes the rows in both cases, so passing the held list back redraws it after changes
        // made from outside.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
        onItemClickListener = listener;
    }

   /**
    * Caches a row's child views in its tag.
    */
   public  static  class GenerallViewHolder{
        ImageView imageView;
        TextView title;
        TextView subTitle;
        TextView follow;
        TextView playNumIcon;
        TextView watchNumIcon;
        ImageView right_arrow;
    }
}
