/*
 * Feeds a list view with recommendation rows, each drawn by one MainPageItem widget that shows up
 * to three images and a title. The backing list holds either MainRecommendInfo entries, loaded by
 * setMainPageData, or RecommendInfo entries, loaded by setPageData, and each setter replaces the
 * whole content and refreshes the view. getView picks its drawing branch by each entry's runtime
 * type. The getName, getSubName, getSubCate, getItems and getFormat lookups likewise return a
 * value only when the entry at that position has the matching type. Taps on a row's widget go to
 * the listener given to setOnItemClickListener, together with that row's position.
 */
package com.mitenia.parentclient.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.entry.MainRecommendInfo;
import com.mitenia.parentclient.entry.RecommendInfo;
import com.mitenia.parentclient.entry.XBaseBean;
import com.mitenia.parentclient.widget.MainPageItem;
import com.mitenia.parentclient.widget.ViewClick;

import java.util.ArrayList;
import java.util.List;

public class MainTab1Adapter extends BaseAdapter {

    private Context mContext;
    /**
     * Assigned only in the constructors; afterwards the setters change its content but never swap
     * the instance.
     */
    private List<XBaseBean> mList;
    private Fragment fragment;
    private AdapterView.OnItemClickListener onItemClickListener;

    public MainTab1Adapter(Context context){
        this.mContext = context;
        mList = new ArrayList<>();
    }

    /**
     * The context comes from the fragment, so the fragment must be attached when this runs;
     * otherwise getContext returns null and the inflation in getView fails.
     */
    public MainTab1Adapter(Fragment fragment){
        this.fragment=fragment;
        this.mContext = fragment.getContext();
        mList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if(convertView == null){
            // With a null root, the layout parameters of the XML root are dropped and the list
            // supplies its own.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.main_page_item_view, null, false);
            viewHolder = new ViewHolder();
            viewHolder.mainPageItem = (MainPageItem) convertView.findViewById(R.id.mainPageItem);
            viewHolder.mainPageItem.setTag(position);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The listener is replaced on every bind, so a recycled view reports the position it
        // currently shows rather than the one it was built for; the AdapterView passed on is null
        // and the id is 0.
        viewHolder.mainPageItem.setMainPageclick(new ViewClick() {
            @Override
            public void setclick(View view) {
                if(onItemClickListener!=null)
                    onItemClickListener.onItemClick(null, view, position, 0);
            }
        });

        //设置数据
        XBaseBean baseBean = mList.get(position);
        // Main-page entries fill as many slots as they have items, then set the title even with no
        // items. Example: with 2 items, left and center are set and setRightImg is not called.
        if(baseBean instanceof MainRecommendInfo){//首页
            MainRecommendInfo recommendInfo = (MainRecommendInfo) baseBean;
            if(recommendInfo.getItems().size()>0){
                viewHolder.mainPageItem.setLeftImg((XBaseBean) recommendInfo.getItems().get(0),position);
            }

            if(recommendInfo.getItems().size()>1){
                viewHolder.mainPageItem.setCenterImg((XBaseBean) recommendInfo.getItems().get(1),position);
            }

            if(recommendInfo.getItems().size()>2){
                viewHolder.mainPageItem.setRightImg((XBaseBean) recommendInfo.getItems().get(2),position);
            }

            viewHolder.mainPageItem.setTitle(recommendInfo.getDesc());
        } else if (baseBean instanceof RecommendInfo){//子页面
            RecommendInfo recommendInfo = (RecommendInfo) baseBean;
            // Sub-page entries change the widget only when they have at least one item; with zero
            // items nothing is set and an error is logged instead.
            if(recommendInfo.getItems().size()>0){
                viewHolder.mainPageItem.setLeftImg((XBaseBean) recommendInfo.getItems().get(0),position);

                if(recommendInfo.getItems().size()>1){
                    viewHolder.mainPageItem.setCenterImg((XBaseBean) recommendInfo.getItems().get(1),position);
                }

                if(recommendInfo.getItems().size()>2){
                    viewHolder.mainPageItem.setRightImg((XBaseBean) recommendInfo.getItems().get(2),position);
                }

                viewHolder.mainPageItem.setTitle(recommendInfo.getDesc());
            } else {
                Log.e("zx", "MainTab1Adapater recommendinfo szie is 0");
            }
        }
        return convertView;
    }

    /**
     * Caches the row's single MainPageItem, so recycled rows skip findViewById.
     */
    public static class ViewHolder{
        public MainPageItem mainPageItem;
    }

    /**
     * subposition indexes the MainRecommendInfo items directly, so an index at or past the item
     * count throws instead of returning the empty default.
     */
    public String getSubName(int position,int subposition){
        String title = "";
        XBaseBean baseBean = mList.get(position);
        if(baseBean instanceof MainRecommendInfo) {
            MainRecommendInfo recommendInfo = (MainRecommendInfo) baseBean;
            title = recommendInfo.getItems().get(subposition).getSubcate();
        }
        return title;
    }

    /**
     * Gives the subcategory of a RecommendInfo row, or an empty string for a main-page row.
     */
    public String getSubCate(int position){
        String title = "";
        XBaseBean baseBean = mList.get(position);
        if(baseBean instanceof RecommendInfo) {
            RecommendInfo recommendInfo = (RecommendInfo) baseBean;
            title = recommendInfo.getSubcate();
        }
        return title;
    }

    public String getName(int position){
        String title = "";
        XBaseBean baseBean = mList.get(position);
        if(baseBean instanceof MainRecommendInfo) {
            MainRecommendInfo recommendInfo = (MainRecommendInfo) baseBean;
            title = recommendInfo.getCate();
        }
        return title;
    }

    /**
     * Returns null, not an empty list, for any row that is not a RecommendInfo, so callers must
     * check for null before iterating.
     */
    public List<RecommendInfo.SubInfo> getItems(int position){
        List<RecommendInfo.SubInfo> list = null;
        XBaseBean baseBean = mList.get(position);
        if(baseBean instanceof RecommendInfo) {
            RecommendInfo recommendInfo = (RecommendInfo) baseBean;
            list = recommendInfo.getItems();
        }
        return list;
    }

    /**
     * Unlike the name lookups, this defaults to null rather than an empty string when the row is
     * not a RecommendInfo.
     */
    public String getFormat(int position){
        String f = null;
        XBaseBean baseBean = mList.get(position);
        if(baseBean instanceof RecommendInfo) {
            RecommendInfo recommendInfo = (RecommendInfo) baseBean;
            f = recommendInfo.getFormat();
        }
        return f;
    }


    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * The list is cleared before adding, so only the new data remains; a null argument makes
     * addAll throw after the list has already been emptied.
     */
    public void setMainPageData(List<MainRecommendInfo> data) {
        mList.clear();
        mList.addAll(data);
        notifyDataSetChanged();
    }

    public void setPageData(List<RecommendInfo> data) {
        mList.clear();
        mList.addAll(data);
        notifyDataSetChanged();
    }
}
