/*
 * Presents a full-screen, focusable popup that lists ToyInfo entries, each showing toy id and name
 * and a head image. A check mark appears only on the entry whose id equals the one given at
 * construction. The inner adapter reads directly from the list passed to the constructor, so the
 * popup and the caller share that list. Tapping a row hands its ToyInfo to the ItemClickCallBack
 * and refreshes the list, while tapping the root layout dismisses the popup. A head image comes
 * from a local path, from the shared Volley ImageLoader for http URLs, or from a default drawable
 * chosen by sex.
 */
package com.mitenia.parentclient.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.entry.ToyInfo;
import com.mitenia.parentclient.util.ImgLoadSingleton;
import com.mitenia.parentclient.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class CustomListPopupWindow extends PopupWindow implements
        PopupWindow.OnDismissListener {
    private View rootView;// 需要加载显示的布局
    public static final int MAIN_TOY_LIST_ITEN_HEIGHT = 68;

    private Context mContext;
    private LinearLayout mLl_root;// Popupwindow内容展示根布局
    private DataAdapter mAdapter;
    /**
     * Replaced by the constructor argument, so both the adapter and the click handler work on the
     * caller's list object.
     */
    private List<ToyInfo> mToyInfos = new ArrayList<>();

    private ListView mListView;
    private boolean EditFlag;
    ImageLoader imageLoader;

    /**
     * Stores every argument before initPop runs, because the adapter and the click listener built
     * there read mToyInfos, checkedUId and mItemCallBack.
     */
    public CustomListPopupWindow(Context context, List<ToyInfo> toyInfos, String checkedUId, ItemClickCallBack itemCallBack) {
        super();
        mContext = context;
        this.mToyInfos = toyInfos;
        this.checkedUId = checkedUId;
        mItemCallBack = itemCallBack;
        imageLoader = ImgLoadSingleton.getInstance(mContext).getImageLoader();
        initPop();
    }

    /**
     * Compared with each toy id in getView. Nothing here reassigns it, so the check mark stays on
     * the entry chosen at construction.
     */
    private String checkedUId;

    /**
     * 设置Popupwindow的基本信息及给控件赋值
     */
    private void initPop() {
        rootView = LayoutInflater.from(mContext).inflate(R.layout.list_popupwindow, null);
        mLl_root = (LinearLayout) rootView.findViewById(R.id.ll_root);
        mListView = (ListView) rootView.findViewById(R.id.lv_pop_datas);
        setContentView(rootView);
        // MATCH_PARENT on both sides makes the popup cover the screen, so mLl_root, which
        // dismisses on click, serves as the area around the list.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOnDismissListener(this);

        this.setOutsideTouchable(true);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setContentView(rootView);// 设置包含视图

        mAdapter = new DataAdapter();

        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Without a callback a tap does nothing. The ToyInfo at the tapped position goes
                // to the caller, and the following refresh redraws the rows from the list, which
                // the caller may have changed.
                if (mItemCallBack != null) {
                    ToyInfo toyInfo = mToyInfos.get(position);
                    mItemCallBack.callBack(toyInfo);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

        mLl_root.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    private class DataAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list counts as empty, so the ListView shows no rows.
            if (mToyInfos != null) {
                return mToyInfos.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            if (mToyInfos != null) {
                return mToyInfos.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            // A new row is inflated on every call, so the holder only gathers the views of this
            // one row.
            final ToyInfo toyInfo = mToyInfos.get(position);
            ViewHolder holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.block_poplistview_item, null);
            holder.tv_ischecked = (TextView) convertView.findViewById(R.id.tv_ischecked);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.iv_ischecked = (ImageView) convertView.findViewById(R.id.iv_ischecked);
            holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);

            holder.tv_name.setText(toyInfo.getToyId() + "-" + toyInfo.getName());

            // A sex of 0 picks friend_nv and any other value picks friend_nan. This drawable is
            // shown when picurl is empty, and it is also the placeholder and error image for
            // network loads.
            int resId = R.drawable.friend_nv;
            if (toyInfo.sex == 0) {
                resId = R.drawable.friend_nv;
            } else {
                resId = R.drawable.friend_nan;
            }
            holder.iv_head.setTag(toyInfo.picurl);
            ImageView iv_temp = holder.iv_head;
            if (toyInfo.getPicurl() != null && toyInfo.getPicurl().length() > 0 && toyInfo.getPicurl().length() > 0
                    && holder.iv_head.getTag() != null && holder.iv_head.getTag().equals(toyInfo.picurl)) {
                // Paths that do not start with http are read as local bitmaps through
                // Utils.getBitmap. All other paths go through Volley, whose listener shows resId
                // while loading or on failure, and the request caps the image at 2000 by 2000
                // pixels.
                if(!toyInfo.getPicurl().startsWith("http")) {//本地Bitmap
                    Bitmap uImg = Utils.getBitmap(toyInfo.getPicurl());
                    holder.iv_head.setImageBitmap(uImg);
                }else{//网络图片
                    ImageLoader.ImageListener listener = ImageLoader.getImageListener(iv_temp, resId, resId);
                    imageLoader.get(toyInfo.picurl, listener, 2000, 2000);
                }
            }else {
                holder.iv_head.setImageResource(resId);
            }
            // Both check views are shown only on the entry whose toy id matches checkedUId; every
            // other row hides them.
            if (checkedUId.equals(toyInfo.getToyId())) {
                holder.tv_ischecked.setVisibility(View.VISIBLE);
                holder.iv_ischecked.setVisibility(View.VISIBLE);
            } else {
                holder.tv_ischecked.setVisibility(View.GONE);
                holder.iv_ischecked.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Holds the four views of one inflated row.
         */
        class ViewHolder {
            TextView tv_ischecked, tv_name;
            ImageView iv_head, iv_ischecked;
        }
    }

    /**
     * Converts dp to pixels, rounding to the nearest whole pixel. For example, 10 dp at density
     * 1.5 gives 15.0, plus 0.5 is 15.5, and the cast gives 15.
     */
    private int dp2Px(Context context, float dpVal) {
        return (int) (dpVal * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * item点击监听
     */
    private ItemClickCallBack mItemCallBack;

    /**
     * Receives the ToyInfo of a tapped row; the popup stays open afterwards unless the caller
     * dismisses it.
     */
    public interface ItemClickCallBack {
        void callBack(ToyInfo toyInfo);
    }

    @Override
    public void onDismiss() {
    }
}
