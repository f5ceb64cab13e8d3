/*
 * Binds RecentAction entries to grid cells, each showing an image, title, subcategory and relative
 * time, with the cell layout and placeholder images chosen by a category string of "recreation" or
 * "study". The second constructor also prepares an empty-state view taken from a footer. When the
 * list is empty at construction, it attaches that view to the grid, fills its image and two lines
 * of text by category and numeric type, and wires its button to open MainActivityNew at a fragment
 * index. getView reads the same category and type fields to pick a layout and an image source, so
 * both are fixed before the grid first asks for a view.
 */
package com.mitenia.parentclient.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.activity.MainActivityNew;
import com.mitenia.parentclient.entry.RecentAction;
import com.mitenia.parentclient.util.ImgLoadSingleton;
import com.mitenia.parentclient.util.Utils;
import com.mitenia.parentclient.widget.GridViewsWithHeaderAndFooter;

import java.util.Date;
import java.util.List;

public class MyGridViewAdapter extends BaseAdapter {
    private LinearLayout noNet;
    private Context context;
    /**
     * Numeric sub-type within the category; it selects the empty-state image and text and, for
     * "study" type 2, which image field getView loads.
     */
    int type = 0;
    private List<RecentAction> mList;
    private RelativeLayout emptyView;//空视
    private TextView tv_up;
    private TextView tv_down;
    private Button btn_dian;
    private ImageLoader imageLoader;
    /**
     * Compared with equals on this field, so a null category throws in the second constructor, in
     * getItemViewType and in getView.
     */
    private String mCategory;
    private GridView gridView;

    /**
     * Stores the data, grid and image loader but leaves emptyView, tv_up, tv_down and btn_dian
     * unset, so no empty state is prepared through this constructor.
     */
    public MyGridViewAdapter(Context context, int type, List<RecentAction> list, GridView gridView, Activity mContet, String mCategory) {
        this.mCategory = mCategory;
        this.context = context;
        imageLoader = ImgLoadSingleton.getInstance(context).getImageLoader();
        this.type = type;
        this.mList = list;
        this.gridView = gridView;
    }

    /**
     * The empty view and background image are looked up inside footerView; if that layout lacks
     * these ids, the calls made on them below throw.
     */
    public MyGridViewAdapter(Context context, final int type, List<RecentAction> list, GridViewsWithHeaderAndFooter gridView, RelativeLayout footerView, final String mCategory) {
        this.mCategory = mCategory;
        this.context = context;
        imageLoader = ImgLoadSingleton.getInstance(context).getImageLoader();
        this.type = type;
        this.mList = list;
        emptyView = (RelativeLayout) footerView.findViewById(R.id.list_emptyview);
        ImageView iv_bg = (ImageView) footerView.findViewById(R.id.iv_bg);
        // The empty state is configured only when the list is null or empty at this moment; items
        // added later do not run this setup again.
        if (list == null || list.size() == 0) {
            gridView.setEmptyView(emptyView);
            tv_up = (TextView) emptyView.findViewById(R.id.tv_rec_bg_up);
            tv_down = (TextView) emptyView.findViewById(R.id.tv_rec_bg_down);
            btn_dian = (Button) emptyView.findViewById(R.id.btn_rec_bg_dian);
            btn_dian.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens MainActivityNew with fragment_index 2 for "recreation" and 3 for any
                    // other category, including "study".
                    if (mCategory.equals("recreation")) {
                        Intent intent = new Intent(MyGridViewAdapter.this.context, MainActivityNew.class);
                        intent.putExtra("fragment_index", 2);
                        MyGridViewAdapter.this.context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(MyGridViewAdapter.this.context, MainActivityNew.class);
                        intent.putExtra("fragment_index", 3);
                        MyGridViewAdapter.this.context.startActivity(intent);
                    }
                }
            });
            // Each known category sets its own button background and makes the button visible; a
            // category that is neither leaves the button, image and texts as the layout defines
            // them.
            if (mCategory.equals("recreation")) {//休闲娱乐的背景
                btn_dian.setBackgroundResource(R.drawable.icon_qudianbokankan);
                btn_dian.setVisibility(View.VISIBLE);
                // Type picks the image and both lines of text; a type outside 0 to 5 keeps the
                // layout's image and text while the button stays visible.
                switch (type) {
                    case 0: //儿歌
                        iv_bg.setImageResource(R.drawable.icon_erge);
                        tv_up.setText("最近没有小主人学儿歌记录哦，");
                        tv_down.setText("快来给小主人点首儿歌吧!");
                        break;
                    case 1: //国学
                        iv_bg.setImageResource(R.drawable.icon_guoxue);
                        tv_up.setText("最近没有小主人学国学记录哦，");
                        tv_down.setText("快来给小主人点个国学吧!");
                        break;
                    case 2://故事
                        iv_bg.setImageResource(R.drawable.icon_gushi);
                        tv_up.setText("最近没有小主人听故事记录哦，");
                        tv_down.setText("快来给小主人点段故事吧!");
                        break;
                    case 3: //知识
                        iv_bg.setImageResource(R.drawable.icon_zhishi);
                        tv_up.setText("最近没有小主人学知识记录哦，");
                        tv_down.setText("快来给小主人点首知识吧!");
                        break;
                    case 4: //音乐
                        iv_bg.setImageResource(R.drawable.icon_yinyue);
                        tv_up.setText("最近没有小主人听音乐记录哦，");
                        tv_down.setText("快来给小主人点首歌曲吧!");
                        break;
                    case 5: //动画
                        // Type 5 is the only recreation case that hides the button, so its empty
                        // state offers no shortcut.
                        btn_dian.setVisibility(View.GONE);
                        iv_bg.setImageResource(R.drawable.icon_donghua);
                        tv_up.setText("最近没有小主人看动画片记录哦，");
                        tv_down.setText("快来给小主人点部动画片吧!");
                        break;
                    default:
                        break;
                }
            } else if (mCategory.equals("study")) {//学习
                btn_dian.setBackgroundResource(R.drawable.icon_quxuexiba);
                btn_dian.setVisibility(View.VISIBLE);
                // Study handles types 0 to 2 only; any other type keeps the layout's image and
                // text.
                switch (type) {
                    case 0: //数学
                        iv_bg.setImageResource(R.drawable.icon_shuxue);
                        tv_up.setText("最近没有小主人学习数学的记录哦，");
                        tv_down.setText("快来关心一下吧!");
                        break;
                    case 1: //英语
                        iv_bg.setImageResource(R.drawable.icon_yingyu);
                        tv_up.setText("最近没有小主人学习英语的记录哦，");
                        tv_down.setText("快来关心一下吧!");
                        break;
                    case 2://诗词
                        iv_bg.setImageResource(R.drawable.icon_shici);
                        tv_up.setText("最近没有小主人背诵诗词的记录哦，");
                        tv_down.setText("快来关心一下吧!");
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public int getCount() {
        // A null list throws here, while an empty one gives zero cells and lets the grid show its
        // empty view.
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types match the two cell layouts, so the grid only hands back a convertView
        // inflated with the layout this adapter uses.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on the category, so every cell in one adapter has the same type
        // and layout.
        if (mCategory.equals("recreation"))
            return 0;
        else
            return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view = null;
        // A new cell inflates the layout for the category and caches its child views in a
        // ViewHolder tag; a recycled cell reuses that tag and skips the lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            if (mCategory.equals("recreation")) {
                view = View.inflate(parent.getContext(), R.layout.row_grid_rec_item, null);
            } else {
                view = View.inflate(parent.getContext(), R.layout.row_grid_item, null);
            }
            holder.iv = (ImageView) view.findViewById(R.id.imageView);
            holder.tv_title = (TextView) view.findViewById(R.id.title);
            holder.tv_time = (TextView) view.findViewById(R.id.time);
            holder.tv_type = (TextView) view.findViewById(R.id.type);
            holder.mLines = view.findViewById(R.id.lines);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        int iconId = mList.get(position).getIconId();
        String picUrl = mList.get(position).getPicUrl();
        String url = mList.get(position).img;
        holder.tv_type.setText(mList.get(position).subcate);
        // "study" type 2 takes its image from picUrl with the main_default placeholder; every
        // other case uses the img field with main_rec_default. An empty or null URL sets the
        // placeholder directly without a load.
        if (mCategory.equals("study") && type == 2) {
            if (TextUtils.isEmpty(picUrl)) {
                holder.iv.setImageResource(R.drawable.main_default);
            } else {
                // The cache key joins iconId and position, so iconId 7 at position 3 gives "7.3".
                ImgLoadSingleton.getInstance(context).loadRemoteImage(holder.iv, picUrl, iconId + "." + position, R.drawable.main_default);
            }
        } else {
            if (TextUtils.isEmpty(url)) {
                holder.iv.setImageResource(R.drawable.main_rec_default);
            } else {
                ImgLoadSingleton.getInstance(context).loadRemoteImage(holder.iv, url, iconId + "." + position, R.drawable.main_rec_default);
            }
        }
        holder.tv_title.setText(mList.get(position).name);
        // timeStamp is read as seconds: 1,500 becomes 1,500,000 ms, and the 1000L literal makes
        // the product a long.
        holder.tv_time.setText(Utils.getInfoTimeByDate(new Date(mList.get(position).timeStamp * 1000L)));
        return view;
    }

    /**
     * Caches one cell's child views so a recycled cell needs no findViewById calls.
     */
    class ViewHolder {
        private ImageView iv;
        private TextView tv_time;
        private TextView tv_title;
        private TextView tv_type;
        private View mLines;
    }

}
