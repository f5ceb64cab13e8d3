package com.mitenia.parentclient.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.entry.RecommendInfo;
import com.mitenia.parentclient.entry.XBaseBean;
import com.mitenia.parentclient.widget.MainPageItem;
import com.mitenia.parentclient.widget.ViewClick;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapts a list of recommendation groups to rows made of a MainPageItem that shows three images
 * and a title. setData replaces the adapter's own list with the caller's data and refreshes the
 * view. getView binds the group at each position and routes taps on a row to the listener set
 * through setOnItemClickListener, with that row's position.
 */
public class RecreationTabAdapter extends BaseAdapter {

    private Context mContext;
    private Fragment fragment;
    /**
     * The adapter's own list; setData copies into it, so later changes to the caller's list have
     * no effect.
     */
    private List<RecommendInfo> mList;

    private AdapterView.OnItemClickListener onItemClickListener;
    public RecreationTabAdapter(Context cx)
    {
        mContext = cx;
        mList = new ArrayList<RecommendInfo>();
    }
    /**
     * Takes the context from the fragment.
     */
    public RecreationTabAdapter(Fragment fragment)
    {
        this.fragment = fragment;
        mContext = fragment.getContext();
        mList = new ArrayList<RecommendInfo>();
    }
    @Override
    public int getCount()
    {
        return mList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }
    public void getMid(){}
    /**
     * Holds the row's MainPageItem so recycled rows skip the lookup.
     */
    public static class ViewHolder{
        public MainPageItem mainPageItem;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if(convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.main_page_item_view, null, false);
            holder = new ViewHolder();
            holder.mainPageItem = (MainPageItem) convertView.findViewById(R.id.mainPageItem);
            // The tag is set only when the row is inflated, so a reused row keeps the position it
            // was first built for.
            holder.mainPageItem.setTag(position);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        // The click callback is replaced on every bind, so the captured position always matches
        // the group now shown in the row.
        holder.mainPageItem.setMainPageclick(new  ViewClick() {
            @Override
            public void setclick(View view) {
                if(onItemClickListener != null){
                    // Forwards with a null AdapterView and id 0; listeners should rely only on the
                    // view and position.
                    onItemClickListener.onItemClick(null,view,position,0);
                }
            }
        });

        RecommendInfo info = mList.get(position);
        // Each group must hold at least three items that are XBaseBean instances, filling the
        // left, centre and right images in order.
        holder.mainPageItem.setLeftImg((XBaseBean) info.getItems().get(0), position);
        holder.mainPageItem.setCenterImg((XBaseBean) info.getItems().get(1), position);
        holder.mainPageItem.setRightImg((XBaseBean) info.getItems().get(2), position);
        holder.mainPageItem.setTitle(info.getDesc());
        return convertView;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
        onItemClickListener = listener;
    }
    /**
     * Clears first, then copies, so the adapter holds exactly the new items. notifyDataSetChanged
     * then redraws the list.
     */
    public void setData(List<RecommendInfo> list){
        mList .clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

}
