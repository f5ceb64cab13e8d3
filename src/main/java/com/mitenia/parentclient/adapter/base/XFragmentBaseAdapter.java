/*
 * A RecyclerView adapter that keeps its own copy of a bean list and passes each position's bean to
 * the subclass through onBindView. The constructor and setData both clear the internal ArrayList
 * and copy the given list into it, so later changes to the caller's list are not seen until
 * setData runs again. The subclass supplies the item layout id. An optional click listener is
 * attached to each item view when it is created.
 */
package com.mitenia.parentclient.adapter.base;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitenia.parentclient.adapter.ItemClickListener;
import com.mitenia.parentclient.entry.XBaseBean;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public  abstract  class XFragmentBaseAdapter<T extends XBaseBean,F extends Fragment> extends RecyclerView.Adapter<XViewHolder>  {
    private List<T> mData = new ArrayList<T>();
    private Context context;
    protected abstract void onBindView(RecyclerView.ViewHolder holder, T t) ;
    protected abstract int getItemLayoutId();
    public F fm;
    private WeakReference<F> weak;

    public XFragmentBaseAdapter(Context context, List<T> mData,F fm) {
        this.context = context;
        // The given list must not be null, because ArrayList.addAll throws NullPointerException on
        // null.
        initData(mData);
        weak = new WeakReference<F>(fm);
        this.fm = weak.get();
    }

    private void initData(List<T> datas) {
        mData.clear();
        mData.addAll(datas);
    }

    @Override
    public XViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;

        itemView = LayoutInflater.from(context).inflate(getItemLayoutId(), parent, false);

        // The listener is read only when a view holder is created, so one set later does not reach
        // item views that already exist.
        if(itemClickListener != null){//设置每一个Item的点击事件
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.itemClicked(v);
                }
            });

        }
        return new XViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(XViewHolder holder, int position) {
        onBindView(holder,mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }
    public void setData(List<T> data) {
        mData.clear();
        mData.addAll(data);
        // This replaces the whole list, so every row is rebound, with no per-item change
        // animations.
        notifyDataSetChanged();
    }
    public interface itemClickListener {
        void onItemClick();
    }
    private ItemClickListener itemClickListener;
    public void  setItemClickListener(ItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }


}
